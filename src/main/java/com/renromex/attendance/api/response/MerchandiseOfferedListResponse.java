/*
 * A page of merchandise given to members, mapped from JSON by Gson: the same status, message,
 * date, authentication and paging fields as the product list, with Results entries that pair a
 * product name and quantity with a product date and a member name.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MerchandiseOfferedListResponse {

    @SerializedName("Status")
    private boolean Status;
    @SerializedName("Message")
    private String Message;
    @SerializedName("Date")
    private String Date;
    @SerializedName("Authentication")
    private String Authentication;

    /**
     * The page count arrives as text while the page number and total count are ints; absent int
     * keys read as 0.
     */
    @SerializedName("Page_Count")
    private String PageCount;
    @SerializedName("Page_Number")
    private int PageNumber;
    @SerializedName("Total_Count")
    private int TotalCount;

    /**
     * Null when the key is absent, so check it before iterating; an empty JSON array gives an
     * empty list instead.
     */
    @SerializedName("Results")
    private List<Results> Results;

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public int getPageNumber() {
        return PageNumber;
    }

    public void setPageNumber(int pageNumber) {
        PageNumber = pageNumber;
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

    public List<Results> getResults() {
        return Results;
    }

    public void setResults(List<Results> Results) {
        this.Results = Results;
    }

    /**
     * Unlike the product list's Results, this entry has no id and does not override toString, so
     * its text form is Object's default.
     */
    public static class Results {
        @SerializedName("productName")
        private String productName;
        /**
         * The date is kept as the raw JSON string; no format is parsed or checked here.
         */
        @SerializedName("productDate")
        private String productDate;
        /**
         * A missing quantity reads as 0, and a fractional JSON value such as 2.5 fails to parse
         * because the field is an int.
         */
        @SerializedName("productQty")
        private int productQty;
        @SerializedName("memberName")
        private String memberName;

        public String getProductDate() {
            return productDate;
        }

        public void setProductDate(String productDate) {
            this.productDate = productDate;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public int getProductQty() {
            return productQty;
        }

        public void setProductQty(int productQty) {
            this.productQty = productQty;
        }
    }
}
