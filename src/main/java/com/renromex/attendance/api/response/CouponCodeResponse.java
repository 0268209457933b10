/*
 * Models a coupon reply: status and message, ids for the coupon, its use, the member and the
 * service variation, an offer name and the amounts involved. Gson fills every field from its JSON
 * key, and the class computes nothing. discountAmount is therefore whatever the JSON held, not a
 * value derived here from totalAmount, discountType and discountValue. It is Serializable so the
 * parsed object can be handed on.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponCodeResponse implements Serializable {
    @SerializedName("Status")
    private boolean Status;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Date")
    private String Date;

    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("couponId")
    private int couponId;

    private String couponCode;
    @SerializedName("coupuseId")
    private int coupuseId;

    /**
     * memberId is an int here, so a non-numeric memberId in the JSON makes Gson fail the whole
     * parse instead of storing the text.
     */
    @SerializedName("memberId")
    private int memberId;

    @SerializedName("serviceVariationId")
    private int serviceVariationId;

    @SerializedName("couponOfferName")
    private String couponOfferName;

    /**
     * The amounts are doubles, and a missing key leaves 0.0.
     */
    @SerializedName("totalAmount")
    private double totalAmount;


    /**
     * discountType is a plain int code. The class gives its values no meaning and does not check
     * discountValue against it.
     */
    @SerializedName("discountType")
    private int discountType;
    @SerializedName("discountValue")
    private double discountValue;
    /**
     * Stored exactly as received; no arithmetic in this class produces or checks it.
     */
    @SerializedName("discountAmount")
    private double discountAmount;


    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getCoupuseId() {
        return coupuseId;
    }

    public void setCoupuseId(int coupuseId) {
        this.coupuseId = coupuseId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }


    public int getServiceVariationId() {
        return serviceVariationId;
    }

    public void setServiceVariationId(int serviceVariationId) {
        this.serviceVariationId = serviceVariationId;
    }


    public String getCouponOfferName() {
        return couponOfferName;
    }

    public void setCouponOfferName(String couponOfferName) {
        this.couponOfferName = couponOfferName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(double discountValue) {
        this.discountValue = discountValue;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(String authentication) {
        Authentication = authentication;
    }


}
