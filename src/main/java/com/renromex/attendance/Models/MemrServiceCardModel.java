/*
 * Holds a member service card as eighteen string fields with getters and setters, and has only the
 * default constructor. The fields are studio, service and variation names, bill id, duration,
 * session counts, status, rebook and booking type, single session, freze, start and expiry dates,
 * sessions and active status. Each starts as an empty string. It shares these field names with
 * MemberServiceCardModel but has no appt_sts field and no Boolean, freeze count, upgrade or
 * family-member state.
 */
package com.renromex.attendance.Models;

public class MemrServiceCardModel {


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

    String Duration = "";
    public String getDuration() {
        return Duration;
    }

    public void setDuration(String value) {
        this.Duration = value;
    }

    /**
     * Total, used and pending counts are separate strings. Nothing here computes one from the
     * others or checks that they agree.
     */
    String Total_Sessions = "";
    public String getTotal_Sessions() {
        return Total_Sessions;
    }

    public void setTotal_Sessions(String value) {
        this.Total_Sessions = value;
    }

    String Service_Variation_Name = "";
    public String getService_Variation_Name() {
        return Service_Variation_Name;
    }

    public void setService_Variation_Name(String value) {
        this.Service_Variation_Name = value;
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
     * freze is free text with no related flag or count in this class.
     */
    String freze = "";
    public String getFreze() {
        return freze;
    }
    public void setFreze(String freze) {
        this.freze = freze;
    }

    /**
     * The dates stay as strings. Nothing parses them or checks that expiry follows start.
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
     * Active_Status is separate from Status, and nothing keeps them in step.
     */
    String Active_Status = "";
    public String getActive_Status() {
        return Active_Status;
    }

    public void setActive_Status(String value) {this.Active_Status = value;}
}
