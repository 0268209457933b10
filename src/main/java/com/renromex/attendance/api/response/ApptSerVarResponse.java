/*
 * Gson-mapped reply of service variations: authentication and message text plus a list of rows,
 * each an id kept as text and a label. Unlike AppointmentResponse it is not Serializable, so it
 * cannot be put into a Bundle as it is.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAppointmentServiceVariation.
 */
public class ApptSerVarResponse {

    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Results")
    private List<ResultsItem> Results;

    public String getAuthentication() {
        return Authentication;
    }

    public String getMessage() {
        return Message;
    }

    public List<ResultsItem> getResults() {
        return Results;
    }

    public static class ResultsItem {
        /**
         * Numeric text; the caller parses it with Integer.valueOf.
         */
        @SerializedName("serviceVariationId")
        private String serviceVariationId;

        @SerializedName("label")
        private String label;

        /**
         * A null or non-numeric value makes the caller's Integer.valueOf throw
         * NumberFormatException.
         */
        public String getServiceVariationId() {
            return serviceVariationId;
        }

        /**
         * Gives the label so an adapter lists it; the id is read back from the selected row.
         */
        @Override
        public String toString() {
            return label;
        }
    }
}
