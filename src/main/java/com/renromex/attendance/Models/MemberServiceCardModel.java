/*
 * Describes one service card held by a member. It covers studio, service and variation names, bill
 * id, duration, session counts, status, booking and freeze text, dates, active status, and
 * check-in, clock-out, appointment, freeze and upgrade state, plus an optional list of family
 * members. The first group of string fields defaults to empty strings. The later fields default to
 * null, except freezeCount, which starts at -1, so each group marks "unset" in its own way. The
 * nested UpgradeFields and FamilyMember classes are plain holders that the card itself never
 * reads.
 */
package com.renromex.attendance.Models;

import java.util.ArrayList;

public class MemberServiceCardModel {


    String Studio_ID = "";
    public String getStudio_ID() {
        return Studio_ID;
    }

    public void setStudio_ID(String value) {
        this.Studio_ID = value;
    }

    String Studio_Name = "";
    public String getStudio_Name() {
        return Studio_Name;
    }

    public void setStudio_Name(String value) {
        this.Studio_Name = value;
    }

    String Service_Name = "";
    public String getService_Name() {
        return Service_Name;
    }

    public void setService_Name(String value) {
        this.Service_Name = value;
    }

    String Bill_ID = "";
    public String getBill_ID() {
        return Bill_ID;
    }

    public void setBill_ID(String value) {
        this.Bill_ID = value;
    }

    String Service_Variation_Name = "";
    public String getService_Variation_Name() {
        return Service_Variation_Name;
    }

    public void setService_Variation_Name(String value) {
        this.Service_Variation_Name = value;
    }

    String Duration = "";
    public String getDuration() {
        return Duration;
    }

    public void setDuration(String value) {
        this.Duration = value;
    }

    /**
     * Total, used and pending session counts are stored as separate strings. Nothing here works
     * out pending as total minus used or checks that the three agree, so a caller that changes one
     * must keep the others in step.
     */
    String Total_Sessions = "";
    public String getTotal_Sessions() {
        return Total_Sessions;
    }

    public void setTotal_Sessions(String value) {
        this.Total_Sessions = value;
    }

    String Used_Sessions = "";
    public String getUsed_Sessions() {
        return Used_Sessions;
    }

    public void setUsed_Sessions(String value) {
        this.Used_Sessions = value;
    }

    String Pending_Sessions = "";
    public String getPending_Sessions() {
        return Pending_Sessions;
    }

    public void setPending_Sessions(String value) {
        this.Pending_Sessions = value;
    }

    String Status = "";
    public String getStatus() {
        return Status;
    }

    public void setStatus(String value) {
        this.Status = value;
    }

    /**
     * rebook and booktype are free text, stored as given with no check on their values.
     */
    String rebook = "";
    public String getRebook() {
        return rebook;
    }
    public void setRebook(String rebook) {
        this.rebook = rebook;
    }

    String booktype = "";
    public String getBooktype() {
        return booktype;
    }
    public void setBooktype(String booktype) {
        this.booktype = booktype;
    }

    String Single_Session = "";
    public String getSingle_Session() {
        return Single_Session;
    }

    public void setSingle_Session(String value) {
        this.Single_Session = value;
    }

    /**
     * freze is text kept apart from the Boolean freezeStatus and the int freezeCount. Setting any
     * one of them leaves the other two unchanged.
     */
    String freze = "";
    public String getFreze() {
        return freze;
    }
    public void setFreze(String freze) {
        this.freze = freze;
    }

    /**
     * Start_Date and Expiry_date stay as strings. Nothing parses them or checks that expiry comes
     * after start.
     */
    String Start_Date = "";
    public String getStart_Date() {
        return Start_Date;
    }

    public void setStart_Date(String value) {
        this.Start_Date = value;
    }

    String Expiry_date = "";
    public String getExpiry_date() {
        return Expiry_date;
    }

    public void setExpiry_date(String value) {
        this.Expiry_date = value;
    }

    String Sessions = "";
    public String getSessions() {
        return Sessions;
    }

    public void setSessions(String value) {
        this.Sessions = value;
    }
    /**
     * appt_sts has no getter or setter and neither constructor sets it, so only code in this
     * package can read or change it. It stays empty otherwise.
     */
    String appt_sts = "";

    String Active_Status = "";
    public String getActive_Status() {
        return Active_Status;
    }

    public void setActive_Status(String value) {this.Active_Status = value;}


    /**
     * checkInStatus and checkInText start as null, unlike the empty-string fields above, so
     * callers must check them for null before using their text.
     */
    private String checkInStatus;

    private String checkInText;

    /**
     * This is a Boolean object, so it can be null as well as true or false. Unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean Appointment_Status;

    public void setClockoutStaus(String clockoutStaus) {
        this.clockoutStaus = clockoutStaus;
    }

    private String clockoutStaus;

    public void setFreezeStatus(Boolean freezeStatus) {
        this.freezeStatus = freezeStatus;
    }

    /**
     * Also a nullable Boolean that starts null. Callers must check it before using it as a
     * boolean.
     */
    private Boolean freezeStatus;

    public void setFreezeCount(int freezeCount) {
        this.freezeCount = freezeCount;
    }

    /**
     * Starts at -1, so an unset count differs from a real count of 0.
     */
    private int freezeCount = -1;

    /**
     * Another nullable Boolean that starts null and is set only through setUpgradeStatus.
     */
    private Boolean upgradeStatus;

    public Boolean getFreezeStatus() {
        return freezeStatus;
    }

    public Boolean getAppointment_Status() {
        return Appointment_Status;
    }

    public void setAppointment_Status(Boolean appointment_Status) {
        Appointment_Status = appointment_Status;
    }

    public int getFreezeCount() {
        return freezeCount;
    }

    public Boolean getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(Boolean upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getClockoutStaus() {
        return clockoutStaus;
    }

    /**
     * Holds values for an upgrade invoice: invoice date, service variation id, discount reason and
     * value, and tax type, tax index and tax value. The int fields default to 0, so an unset index
     * looks the same as index 0. discountValue is a string, while taxValue is an int.
     */
    public static class UpgradeFields {
        private String invoiceDate;
        private String serviceVariationId;

        public String getDiscountReason() {
            return discountReason;
        }

        public void setDiscountReason(String discountReason) {
            this.discountReason = discountReason;
        }

        public int getDiscountTypeIndex() {
            return discountTypeIndex;
        }

        public void setDiscountTypeIndex(int discountTypeIndex) {
            this.discountTypeIndex = discountTypeIndex;
        }

        public String getDiscountValue() {
            return discountValue;
        }

        public void setDiscountValue(String discountValue) {
            this.discountValue = discountValue;
        }

        public int getTaxTypeIndex() {
            return taxTypeIndex;
        }

        public void setTaxTypeIndex(int taxTypeIndex) {
            this.taxTypeIndex = taxTypeIndex;
        }

        public int getTaxIndex() {
            return taxIndex;
        }

        public void setTaxIndex(int taxIndex) {
            this.taxIndex = taxIndex;
        }

        public int getTaxValue() {
            return taxValue;
        }

        public void setTaxValue(int taxValue) {
            this.taxValue = taxValue;
        }

        private String discountReason;
        private int discountTypeIndex;
        private String discountValue;
        private int taxTypeIndex;
        private int taxIndex;
        private int taxValue;

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public void setInvoiceDate(String invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public String getServiceVariationId() {
            return serviceVariationId;
        }

        public void setServiceVariationId(String serviceVariationId) {
            this.serviceVariationId = serviceVariationId;
        }
    }

    /**
     * Sets all seventeen card fields in parameter order. Active_Status and appt_sts stay empty,
     * the check-in, clock-out, appointment, freeze, upgrade and family fields stay null, and
     * freezeCount stays -1.
     */
    public MemberServiceCardModel(String studio_ID, String studio_Name, String service_Name, String bill_ID,
                                  String service_Variation_Name, String duration, String total_Sessions,
                                  String used_Sessions, String pending_Sessions, String status, String rebook,
                                  String booktype, String single_Session, String freze, String start_Date,
                                  String expiry_date, String sessions) {
        Studio_ID = studio_ID;
        Studio_Name = studio_Name;
        Service_Name = service_Name;
        Bill_ID = bill_ID;
        Service_Variation_Name = service_Variation_Name;
        Duration = duration;
        Total_Sessions = total_Sessions;
        Used_Sessions = used_Sessions;
        Pending_Sessions = pending_Sessions;
        Status = status;
        this.rebook = rebook;
        this.booktype = booktype;
        Single_Session = single_Session;
        this.freze = freze;
        Start_Date = start_Date;
        Expiry_date = expiry_date;
        Sessions = sessions;
    }

    /**
     * Leaves every string field at its default, empty or null, the Boolean and list fields null,
     * and freezeCount at -1. Callers fill it in through the setters.
     */
    public MemberServiceCardModel() {

    }

    public String getCheckInStatus() {
        return checkInStatus;
    }

    public void setCheckInStatus(String checkInStatus) {
        this.checkInStatus = checkInStatus;
    }

    public String getCheckInText() {
        return checkInText;
    }

    public void setCheckInText(String checkInText) {
        this.checkInText = checkInText;
    }

    /**
     * One family member linked to the card. Every field starts null. toString returns only the
     * name, so a member with no name set gives a null label.
     */
    public static class FamilyMember {
        private String memberId;
        private String memberName;
        private String mobileNumber;
        private String memberMail;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getMemberMail() {
            return memberMail;
        }

        public void setMemberMail(String memberMail) {
            this.memberMail = memberMail;
        }

        @Override
        public String toString() {
            return memberName;
        }
    }

    /**
     * Starts null rather than empty, so callers must check it before iterating. The getter returns
     * the stored list itself, and changes made to that list show up in the card.
     */
    private ArrayList<FamilyMember> familyMemberList;

    public ArrayList<FamilyMember> getFamilyMemberList() {
        return familyMemberList;
    }

    public void setFamilyMemberList(ArrayList<FamilyMember> familyMemberList) {
        this.familyMemberList = familyMemberList;
    }

}
