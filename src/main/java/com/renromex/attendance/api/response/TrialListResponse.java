/*
 * Gson-mapped reply that holds trials split into two lists, trailAppointment and trailClass, under
 * one Results object, with a status flag and a message. Both lists use the same TrailClass row
 * type, so code that handles one list handles the other. Results and TrailClass are Serializable
 * so that they can travel in a Bundle.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of getTrail. Both lists of Results must not be null; each is passed on as a Serializable
 * extra.
 */
public class TrialListResponse {

    /**
     * A primitive, so a reply without the key reads as false.
     */
    @SerializedName("Status")
    private boolean Status;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Results")
    private Results Results;

    public boolean isStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public TrialListResponse.Results getResults() {
        return Results;
    }

    /**
     * Java serialization writes both List fields along with this object. Gson fills them with
     * ArrayList, so every TrailClass element must be Serializable too, which it is.
     */
    public static class Results implements Serializable {

        @SerializedName("trailAppointment")
        private List<TrailClass> trailAppointment;

        @SerializedName("trailClass")
        private List<TrailClass> trailClass;

        public List<TrailClass> getTrailAppointment() {
            return trailAppointment;
        }

        public List<TrailClass> getTrailClass() {
            return trailClass;
        }

        /**
         * One trial; every id goes back unchanged to startTrail.
         */
        public static class TrailClass implements Serializable {
            @SerializedName("trailId")
            private int trailId;

            @SerializedName("typ")
            private int typ;

            @SerializedName("memberId")
            private int memberId;

            @SerializedName("memberName")
            private String memberName;

            @SerializedName("staffId")
            private int staffId;

            @SerializedName("enquiryId")
            private int enquiryId;

            /**
             * Kept as the raw text the server sends; nothing here parses it, so its format is
             * whatever arrives.
             */
            @SerializedName("trailDate")
            private String trailDate;

            /**
             * The ids are ints: a JSON value with a fraction or beyond int range makes Gson fail
             * with a JsonSyntaxException instead of yielding a row.
             */
            public int getTrailId() {
                return trailId;
            }

            public int getTyp() {
                return typ;
            }

            public int getMemberId() {
                return memberId;
            }

            public String getMemberName() {
                return memberName;
            }

            public int getStaffId() {
                return staffId;
            }

            public int getEnquiryId() {
                return enquiryId;
            }

            public String getTrailDate() {
                return trailDate;
            }
        }
    }
}
