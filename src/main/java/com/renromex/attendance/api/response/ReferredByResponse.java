package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of Memberreferedby. Results must not be null.
 */
public class ReferredByResponse {

    @SerializedName("Results")
    private List<Results> Results;

    public List<ReferredByResponse.Results> getResults() {
        return Results;
    }

    /**
     * Serializable because the chosen row goes back as the "referredBy" result extra.
     */
    public static class Results implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
