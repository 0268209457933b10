/*
 * Shares fixed SimpleDateFormat patterns and wraps formatting and parsing with them. Each helper
 * takes a format from the caller, either one of these or any other. The parse helpers turn a
 * ParseException into an empty string or null instead of throwing.
 */
package com.renromex.attendance.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Each format takes the default locale and time zone at the moment the class is initialized.
     */
    public static final SimpleDateFormat FRMT_YY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat FRMT_DD_MM_YY = new SimpleDateFormat("dd-MM-yyyy");
    public static final SimpleDateFormat FRMT_MM_DD_YY = new SimpleDateFormat("MM-dd-yyyy");
    /**
     * hh with aa is a 12-hour clock with an AM/PM marker, while HH in the next pattern is a
     * 24-hour clock.
     */
    public static final SimpleDateFormat FRMT_HH_MM_AA = new SimpleDateFormat("hh:mm aa");
    public static final SimpleDateFormat FRMT_HH_MM_SS = new SimpleDateFormat("HH:mm:ss");

    public static final SimpleDateFormat FRMT_YY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat FRMT_DD_MM_YY_HH_MM_SS = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public static final SimpleDateFormat FRMT_DD_MM_YY_EEE = new SimpleDateFormat("dd MMM-yy EEE");

    public static String getDateInFormat(SimpleDateFormat frmt, Date d) {
        return frmt.format(d);
    }

    public static String getCurrentDateFormat(SimpleDateFormat frmt) {
        Date d = new Date();
        return frmt.format(d);
    }

    /**
     * Parses datetime with frmtToConvert and formats the result with frmtToParse.
     * Returns an empty string if parsing fails.
     */
    public static String getParsedDateFrmt(SimpleDateFormat frmtToParse, SimpleDateFormat frmtToConvert, String datetime) {
        // To turn dd-MM-yyyy text into yyyy-MM-dd text, pass FRMT_YY_MM_DD as the first argument
        // and FRMT_DD_MM_YY as the second.
        Date date = null;
        try {
            // Parsing is lenient by default, so an out-of-range field such as month 13 rolls over
            // instead of failing; only a ParseException becomes the empty result.
            date = frmtToConvert.parse(datetime);
        } catch (ParseException e) {
            return "";
        }
        return frmtToParse.format(date);
    }

    /**
     * Returns null for unparseable text, so callers must check the result before using the Date.
     */
    public static Date getDateInFormat_Date(SimpleDateFormat frmtToParse, String datetime) {
        Date date = null;
        try {
            date = frmtToParse.parse(datetime);
        } catch (ParseException e) {
            return null;
        }
        return date;
    }


}
