/*
 * Describes one class session: id, name, staff name, start and end time, and a check status, all
 * strings that start empty. It implements java.io.Serializable, so it can be passed whole, for
 * example as a Serializable extra in an Intent. Any field added later must also be serializable.
 */
package com.renromex.attendance.Models;

public class ClassModel implements java.io.Serializable {
    String Class_Id = "";
    public String getClass_Id() {
        return Class_Id;
    }
    public void setClass_Id(String value) {
        this.Class_Id = value;
    }

    String Class_Name = "";
    public String getClass_Name() {
        return Class_Name;
    }
    public void setClass_Name(String value) {
        this.Class_Name = value;
    }

    String Staff_Name = "";
    public String getStaff_Name() {
        return Staff_Name;
    }
    public void setStaff_Name(String value) {
        this.Staff_Name = value;
    }

    String Start_Time = "";
    public String getStart_Time() {
        return Start_Time;
    }
    public void setStart_Time(String value) {
        this.Start_Time = value;
    }

    String End_Time = "";
    public String getEnd_Time() {
        return End_Time;
    }
    public void setEnd_Time(String value) {
        this.End_Time = value;
    }

    /**
     * Check_Status is free text. Its values depend on whoever sets it, and nothing here restricts
     * them.
     */
    String Check_Status = "";
    public String getCheck_Status() {
        return Check_Status;
    }
    public void setCheck_Status(String value) {
        this.Check_Status = value;
    }
}
