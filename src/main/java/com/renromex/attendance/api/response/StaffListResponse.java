package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of Stafflist and of getEnquiryService: {id, label} rows, a placeholder first.
 */
public class StaffListResponse {

    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("Results")
    private List<Results> Results;

    public String getAuthentication() {
        return Authentication;
    }

    public List<StaffListResponse.Results> getResults() {
        return Results;
    }

    /**
     * Serializable because AddDocumentActivity keeps the list in its saved state.
     */
    public static class Results implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("label")
        private String label;

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
