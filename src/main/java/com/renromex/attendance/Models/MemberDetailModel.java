/*
 * Carries one member's details: bill, member and attendance ids, name, mobile and search mobile,
 * mail, image reference, class id, service details, and check and clock-in status. Every field is
 * a string that starts empty, so an unset field reads as "" rather than null. The fields are
 * independent, and setters store values exactly as given.
 */
package com.renromex.attendance.Models;

public class MemberDetailModel {

    String Bill_Id = "";
    public String getBill_Id() {
        return Bill_Id;
    }
    public void setBill_Id(String value) {
        this.Bill_Id = value;
    }

    String Member_Id = "";
    public String getMember_Id() {
        return Member_Id;
    }
    public void setMember_Id(String value) {
        this.Member_Id = value;
    }


    String Member_Name = "";
    public String getMember_Name() {
        return Member_Name;
    }
    public void setMember_Name(String value) {
        this.Member_Name = value;
    }

    String Member_Mobile = "";
    public String getMember_Mobile() {
        return Member_Mobile;
    }
    public void setMember_Mobile(String value) {
        this.Member_Mobile = value;
    }

    /**
     * Search_Mobile is kept apart from Member_Mobile. Setting one leaves the other as it was.
     */
    String Search_Mobile = "";
    public String getSearch_Mobile() {
        return Search_Mobile;
    }
    public void setSearch_Mobile(String value) {this.Search_Mobile = value;}

    String Member_Mail = "";
    public String getMember_Mail() {
        return Member_Mail;
    }
    public void setMember_Mail(String value) {this.Member_Mail = value;}

    String Member_Image = "";
    public String getMember_Image() {
        return Member_Image;
    }
    public void setMember_Image(String value) {
        this.Member_Image = value;
    }

    /**
     * Check_Status and clockInStatus are separate fields, and nothing here links them.
     */
    String Check_Status = "";
    public String getCheck_Status() {
        return Check_Status;
    }
    public void setCheck_Status(String value) {
        this.Check_Status = value;
    }

    String Attd_Id = "";
    public String getAttd_Id() {
        return Attd_Id;
    }
    /**
     * The parameter shares the field's name, so the this. qualifier is what makes the assignment
     * reach the field.
     */
    public void setAttd_Id(String Attd_Id) {
        this.Attd_Id = Attd_Id;
    }

    String Class_Id = "";
    public String getClass_Id() {
        return Class_Id;
    }
    public void setClass_Id(String value) {
        this.Class_Id = value;
    }

    String serviceDetails = "";
    public String getServiceDetails() {
        return serviceDetails;
    }
    public void setServiceDetails(String serviceDetails) {
        this.serviceDetails = serviceDetails;
    }

    String clockInStatus = "";
    public String getClockInStatus() {
        return clockInStatus;
    }
    public void setClockInStatus(String clockInStatus) {
        this.clockInStatus = clockInStatus;
    }


}
