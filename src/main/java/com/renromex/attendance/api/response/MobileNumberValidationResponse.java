/*
 * Reply to a mobile number check, mapped from JSON by Gson. It bundles a status flag, message,
 * date and authentication string with the lookup results: whether the number exists and belongs to
 * a member or an enquiry, member and staff ids, bill references, a freeze id, a date range and an
 * error text. Every field is a String, an int or a boolean, so Java serialization can write the
 * whole object through its Serializable interface.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MobileNumberValidationResponse implements Serializable {
    @SerializedName("Status")
    private boolean Status;
    @SerializedName("Message")
    private String Message;
    @SerializedName("Date")
    private String Date;
    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("endDate")
    private String endDate;

    /**
     * billId (key billId) and billIdBook (key Bill_ID) are separate fields; Gson matches keys
     * exactly and case-sensitively, so each JSON key fills only its own field.
     */
    @SerializedName("billId")
    private String billId;

    /**
     * freezeId is an int, so an absent key reads as 0.
     */
    @SerializedName("freezeId")
    private int freezeId;

    /**
     * IsExists, IsMember and IsEnquiry are all primitive booleans that read as false when absent,
     * so a reply without them reads as a number that is not found and is neither a member nor an
     * enquiry.
     */
    @SerializedName("IsExists")
    private boolean isExists;

    @SerializedName("BillRef_ID")
    private String billRefID;

    @SerializedName("Bill_ID")
    private String billIdBook;

    @SerializedName("Error")
    private String error;

    @SerializedName("staffId")
    private String staffId;

    @SerializedName("IsMember")
    private boolean isMember;

    @SerializedName("IsEnquiry")
    private boolean isEnquiry;

    /**
     * The String id from MemberEid and the int id from Memberid come from different keys and are
     * kept apart.
     */
    @SerializedName("MemberEid")
    private String memberEId;

    /**
     * The key is spelled Memberid with a lower-case i; a reply that uses MemberId leaves memberId
     * at 0.
     */
    @SerializedName("Memberid")
    private int memberId;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMemberEId() {
        return memberEId;
    }

    public void setMemberEId(String memberEId) {
        this.memberEId = memberEId;
    }

    public boolean isEnquiry() {
        return isEnquiry;
    }

    public void setEnquiry(boolean enquiry) {
        isEnquiry = enquiry;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getBillIdBook() {
        return billIdBook;
    }

    public void setBillIdBook(String billIdBook) {
        this.billIdBook = billIdBook;
    }

    public String getBillRefID() {
        return billRefID;
    }

    public void setBillRefID(String billRefID) {
        this.billRefID = billRefID;
    }

    public boolean isExists() {
        return isExists;
    }

    public void setExists(boolean exists) {
        isExists = exists;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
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

    public int getFreezeId() {
        return freezeId;
    }

    public void setFreezeId(int freezeId) {
        this.freezeId = freezeId;
    }
}
