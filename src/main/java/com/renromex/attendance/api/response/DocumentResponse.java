/*
 * Holds a document list reply. It has header fields plus a Results list whose entries each give a
 * document name, a staff name and a document date, all as strings. Gson builds the list from the
 * Results key, and getResults returns that same list object.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentResponse {

    @SerializedName("Status")
    private boolean Status;
    @SerializedName("Date")
    private String Date;
    @SerializedName("Message")
    private String Message;
    @SerializedName("Authentication")
    private String Authentication;
    /**
     * Null, not empty, when the Results key is missing, while an empty JSON array gives an empty
     * list.
     */
    @SerializedName("Results")
    private List<Results> Results;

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

    public List<DocumentResponse.Results> getResults() {
        return Results;
    }

    public void setResults(List<DocumentResponse.Results> results) {
        Results = results;
    }

    /**
     * Each element of the Results array maps to one instance, and a field missing from an element
     * stays null.
     */
    public static class Results {

        @SerializedName("documentName")
        private String documentName;

        @SerializedName("staffName")
        private String staffName;

        /**
         * The date stays a raw string, and no parsing or format check happens here.
         */
        @SerializedName("documentDate")
        private String documentDate;

        public String getDocumentName() {
            return documentName;
        }

        public void setDocumentName(String documentName) {
            this.documentName = documentName;
        }

        public String getStaffName() {
            return staffName;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public String getDocumentDate() {
            return documentDate;
        }

        public void setDocumentDate(String documentDate) {
            this.documentDate = documentDate;
        }
    }
}
