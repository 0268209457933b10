/*
 * Models a JSON reply that carries a status, a message and header strings, together with a nested
 * Results object holding a date list and an expiry date. Gson fills both levels through the
 * @SerializedName keys. The outer accessors expose the header fields and the Results instance,
 * whose own accessors hold the two date strings.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

public class AppointmentExpDateResponse {
    @SerializedName("Status")
    private boolean Status;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Date")
    private String Date;

    @SerializedName("Authentication")
    private String Authentication;

    /**
     * Null when the reply has no Results key, so getResults() has to be checked before any date is
     * read from it.
     */
    @SerializedName("Results")
    private Results Results;

    /**
     * The explicit 0 matches the int default, and it is what a reply without appointmentId yields.
     */
    @SerializedName("appointmentId")
    private int appointmentId=0;

    public AppointmentExpDateResponse.Results getResults() {
        return Results;
    }

    public void setResults(AppointmentExpDateResponse.Results results) {
        Results = results;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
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

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    /**
     * Each reply holds at most one Results object, and a field missing from it stays null.
     */
    public static class Results {

        /**
         * dateList is a single string rather than a list, and this class does not split it into
         * dates.
         */
        @SerializedName("dateList")
        private String dateList;

        @SerializedName("expiryDate")
        private String expiryDate;

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getDateList() {
            return dateList;
        }

        public void setDateList(String dateList) {
            this.dateList = dateList;
        }
    }
}
