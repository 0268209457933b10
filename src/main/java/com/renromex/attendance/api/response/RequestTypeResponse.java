/*
 * Gson-mapped list of request types, each an int id and a label. Because toString gives the label,
 * an adapter over Results shows the labels while the id is read from the chosen row.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of Memberrequesttype. Results must not be null.
 */
public class RequestTypeResponse {

    @SerializedName("Results")
    private List<Results> Results;

    public List<RequestTypeResponse.Results> getResults() {
        return Results;
    }

    public static class Results {
        @SerializedName("id")
        private int id;

        @SerializedName("label")
        private String label;

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
