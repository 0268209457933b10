package com.renromex.attendance;

import com.renromex.attendance.Utils.ImageProcessingLabActivity;

/**
 * Values shared between screens. MEMBER_ID, BILL_ID and BILL_PAID_ID start as extra keys;
 * SaveBillActivity puts the saved bill's ids in them.
 */
public class YoConstants {
    public static int FROM = 0;
    public static String MEMBER_ID = "member_id";
    public static String BILL_ID = "bill_id";
    public static String BILL_PAID_ID = "bill_paid_id";
    public static String PHONE_NUMBER = "";
    /** Set by Utils.showLoginDialog once a staff member has logged in; null until then. */
    public static String STAFF_ID_VALUE;
    public static String STAFF_NAME_VALUE;
    /** Upload address; callers add "?fdisksts=N" (1 profile photo, 2 signature, 3 document). */
    public static final String IMAGE_UPLOAD = BuildConfig.DOMAIN + "appfileupload.aspx";
    /** The next page loads when the last visible row is this close to the end. */
    public static final int SCROLL_VISIBLE_ITEMS_THRESHOLD = 5;
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static boolean disableAppointment = false;
    /** The last crop of Utils.ImageProcessingLabActivity; null until OK is pressed there. */
    public static ImageProcessingLabActivity.CroppedImage YO_IMAGE;
}
