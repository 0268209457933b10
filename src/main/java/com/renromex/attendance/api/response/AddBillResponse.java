/*
 * Holds the reply to an add-bill request as Gson maps it from JSON. Each field is filled from the
 * key named in its @SerializedName annotation, and the getters and setters only read and write
 * those fields, with no logic linking them. The class is Serializable, and every field is a
 * primitive or a String, so a parsed reply can be passed on through Java serialization.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddBillResponse implements Serializable{
    /**
     * Gson leaves a primitive at its Java default when the key is missing, so a reply without
     * Status reads as false, and one without billId or billPaidId reads as 0.
     */
    @SerializedName("Status")
    private boolean Status;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Date")
    private String Date;

    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("billId")
    private int billId;

    @SerializedName("memberId")
    private String memberId;

    @SerializedName("billPaidId")
    private int billPaidId;

    /**
     * The JSON keys Mobile_No and ccode differ from the field names, so only the annotation binds
     * them. Renaming the field is harmless, but changing the annotation text stops the value from
     * being read.
     */
    @SerializedName("Mobile_No")
    private String mobileNo;

    @SerializedName("ccode")
    private String cCode;

    /**
     * Starts as an empty string and keeps it when the reply has no Mail key, because Gson runs the
     * no-argument constructor before it fills fields.
     */
    @SerializedName("Mail")
    private String mail="";

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public int getBillPaidId() {
        return billPaidId;
    }

    public void setBillPaidId(int billPaidId) {
        this.billPaidId = billPaidId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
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

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getCCode() {
        return cCode;
    }

    public void setCCode(String cCode) {
        this.cCode = cCode;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
