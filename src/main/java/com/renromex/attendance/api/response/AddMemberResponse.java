/*
 * Holds the reply to an add-member request as Gson maps it from JSON. Each field takes the value
 * of the key in its @SerializedName, and the accessors just read and write it. It is Serializable
 * so the parsed object can be passed on.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddMemberResponse implements Serializable {

    @SerializedName("Error")
    private String Error;

    /**
     * The member id is kept as a string under the key Memberid, and it stays null when the key is
     * missing.
     */
    @SerializedName("Memberid")
    private String Memberid;

    @SerializedName("Date")
    private String Date;

    @SerializedName("Authentication")
    private String Authentication;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public String getMemberid() {
        return Memberid;
    }

    public void setMemberid(String memberid) {
        Memberid = memberid;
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
}
