/*
 * Reply mapped from JSON by Gson, carrying a status flag, a message, a date, an authentication
 * string and a booking fee.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetBookingAmountResponse implements Serializable {
    @SerializedName("Status")
    private boolean Status;
    @SerializedName("Message")
    private String Message;
    @SerializedName("Date")
    private String Date;
    @SerializedName("Authentication")
    private String Authentication;
    /**
     * Read as a double, so JSON numbers such as 250 or 249.5 map directly; when the key is absent
     * the fee stays 0.0, which looks the same as a real zero fee.
     */
    @SerializedName("fee")
    private double fee;

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean Status) {
        this.Status = Status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(String Authentication) {
        this.Authentication = Authentication;
    }
}
