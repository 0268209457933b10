/*
 * Gson-mapped login reply with authentication text, a message, and the staff id and name, all kept
 * as strings. Any key absent from the JSON leaves its getter returning null rather than "", so
 * code that stores the id and name must allow for null.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of staffLogin. The staff id and name end up in YoConstants.STAFF_ID_VALUE and
 * STAFF_NAME_VALUE.
 */
public class StaffLoginResponse {

    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("Message")
    private String Message;

    @SerializedName("staffId")
    private String staffId;

    @SerializedName("staffName")
    private String staffName;

    public String getAuthentication() {
        return Authentication;
    }

    public String getMessage() {
        return Message;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }
}
