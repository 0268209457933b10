/*
 * Holds shared constants: date formats for display, calendar and database strings, and arrays of
 * the field names used in class, member and service-card records. Each format is one static
 * SimpleDateFormat shared by all callers. SimpleDateFormat keeps parse state internally, so using
 * one instance from several threads at the same time needs external locking.
 */
package com.renromex.attendance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class MyCustom {
    /**
     * Day and month names come from the device's default locale, because no Locale is given.
     */
    public static final DateFormat bookingDispFormat = new SimpleDateFormat("dd MMM-yy EEE");
    public static final DateFormat calendarFormat = new SimpleDateFormat("dd-MM-yyyy");
    public static final DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Has the same pattern as calendarFormat, so the two produce identical strings.
     */
    public static final DateFormat dbDateFormat2 = new SimpleDateFormat("dd-MM-yyyy");
    public static final DateFormat dbDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * hh is the 1 to 12 hour and aa adds the AM/PM marker, so this format is never 24-hour.
     */
    public static final DateFormat displayTime = new SimpleDateFormat("hh:mm aa");
    public static final String[] classDetailsNodes = new String[]{"Class_Id", "Class_Name", "Staff_Name", "Start_Time", "End_Time"};
    public static final String[] memberDetailsNodes = new String[]{"Bill_Id", "Member_Id", "Member_Name", "Member_Mobile", "Member_Mail", "Member_Image", "Check_Status", "Attd_Id"};
    public static final String[] memberServiceCardNodes = new String[]{"Studio_ID", "Studio_Name", "Service_Name", "Bill_ID", "Service_Variation_Name", "Duration", "Total_Sessions", "Used_Sessions", "Pending_Sessions", "Status", "rebook", "booktype", "Single_Session", "freze", "Start_Date", "Expiry_date", "Sessions", "Active_Status"};
    public static final DateFormat workoutDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
}
