/*
 * Holds one member's name, mobile number and e-mail as plain strings, each with a getter and a
 * setter. Nothing is checked or converted, so a field stays null until its setter is called, and
 * any string is kept as given.
 */
package com.renromex.attendance.Models;

/**
 * A member booked into a class, as listed by ReservedAndBookedMembersActivity.
 */
public class MemberListModel {
    private String memberName;
    private String memberMobile;
    private String memberMail;

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    public String getMemberMail() {
        return memberMail;
    }

    public void setMemberMail(String memberMail) {
        this.memberMail = memberMail;
    }
}
