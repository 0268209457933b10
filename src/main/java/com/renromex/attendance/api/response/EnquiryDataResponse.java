/*
 * Models an enquiry-data reply: a status, an IsExists flag, header strings and a list of entries.
 * Gson fills each Results element from labelParameter, value, Id and valueType, all kept as
 * strings, so each entry is a parameter paired with its value and a type tag.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EnquiryDataResponse implements Serializable {
    @SerializedName("Status")
    private boolean Status;

    /**
     * IsExists is separate from Status, and a reply missing either key reads that flag as false.
     */
    @SerializedName("IsExists")
    private boolean IsExists;

    @SerializedName("Date")
    private String Date;

    @SerializedName("Authentication")
    private String Authentication;
    @SerializedName("Results")
    private List<Results> Results;

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    /**
     * The getter name isIsExists comes from the field name. Gson reads fields rather than
     * accessors, so renaming the getter does not affect parsing.
     */
    public boolean isIsExists() {
        return IsExists;
    }

    public void setIsExists(boolean isExists) {
        IsExists = isExists;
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

    public List<EnquiryDataResponse.Results> getResults() {
        return Results;
    }

    public void setResults(List<EnquiryDataResponse.Results> results) {
        Results = results;
    }

    public static class Results {

        @SerializedName("labelParameter")
        private String labelParameter;

        @SerializedName("value")
        private String value;

        /**
         * Gson's string handling accepts a JSON number here too, so a numeric Id still arrives as
         * its text.
         */
        @SerializedName("Id")
        private String Id;

        /**
         * valueType is a string tag kept beside value, and nothing here converts value according
         * to it.
         */
        @SerializedName("valueType")
        private String valueType;

        public String getValueType() {
            return valueType;
        }

        public void setValueType(String valueType) {
            this.valueType = valueType;
        }

        public String getLabelParameter() {
            return labelParameter;
        }

        public void setLabelParameter(String labelParameter) {
            this.labelParameter = labelParameter;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }


        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }
    }


}
