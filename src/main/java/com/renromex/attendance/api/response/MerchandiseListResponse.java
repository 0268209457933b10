/*
 * A page of merchandise products mapped from JSON by Gson: a status flag, message, date and
 * authentication string, paging figures, and a Results list whose entries carry a product's name,
 * id, amount, category, brand and quantity.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MerchandiseListResponse {

    /**
     * Status is a primitive boolean, so an absent key reads as false, the same as an explicit
     * failure.
     */
    @SerializedName("Status")
    private boolean Status;
    @SerializedName("Message")
    private String Message;
    @SerializedName("Date")
    private String Date;
    @SerializedName("Authentication")
    private String Authentication;

    /**
     * PageCount is a String while PageNumber and TotalCount are ints, so a JSON number such as 5
     * is stored here as the text "5"; parse it before comparing or computing with it.
     */
    @SerializedName("Page_Count")
    private String PageCount;
    /**
     * These primitive ints read as 0 when their keys are absent, so page 0 or a total of 0 can
     * also come from a response that left them out.
     */
    @SerializedName("Page_Number")
    private int PageNumber;
    @SerializedName("Total_Count")
    private int TotalCount;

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

    public static class Results {
        @SerializedName("productName")
        private String productName;
        @SerializedName("productId")
        private String productId;
        /**
         * Gson reads this as an int: 120 and 120.0 both give 120, but a fractional value such as
         * 120.5 makes parsing fail with an exception instead of rounding.
         */
        @SerializedName("productAmount")
        private int productAmount;

        @SerializedName("productCategory")
        private String productCategory;

        @SerializedName("productBrand")
        private String productBrand;

        @SerializedName("productQty")
        private int productQty;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getProductAmount() {
            return productAmount;
        }

        public void setProductAmount(int productAmount) {
            this.productAmount = productAmount;
        }

        public String getProductCategory() {
            return productCategory;
        }

        public void setProductCategory(String productCategory) {
            this.productCategory = productCategory;
        }

        public String getProductBrand() {
            return productBrand;
        }

        public void setProductBrand(String productBrand) {
            this.productBrand = productBrand;
        }

        public int getProductQty() {
            return productQty;
        }

        public void setProductQty(int productQty) {
            this.productQty = productQty;
        }

        /**
         * Returns only productId, so anything that turns a product into text through toString
         * shows its id, and the result is null when the JSON had no productId.
         */
        @Override
        public String toString() {
            return productId;
        }
    }
}
