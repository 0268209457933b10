/*
 * Gson-mapped reply that carries a status flag, the booked appointments in Results and the list of
 * appointment types. Every nested row maps the JSON keys named in @SerializedName onto private
 * fields that are read only through getters. Nothing here sets a value, so all values come from
 * Gson, and a key absent from the JSON leaves its field null, false or 0.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of viewAppointment. Serializable all the way down, since the activity keeps it in its
 * saved state and passes Results and the Appointment list as extras.
 */
public class AppointmentResponse implements Serializable {

    /**
     * A primitive, so an absent key reads as false rather than null.
     */
    @SerializedName("Status")
    private boolean Status;

    @SerializedName("Results")
    private List<Results> Results;

    /**
     * The appointment types; type N sits at index N-1.
     */
    @SerializedName("appointment")
    private List<Appointment> appointment;

    public boolean isStatus() {
        return Status;
    }

    public List<AppointmentResponse.Results> getResults() {
        return Results;
    }

    public List<Appointment> getAppointment() {
        return appointment;
    }

    public static class Results implements Serializable {

        @SerializedName("appointmentId")
        private int appointmentId;

        /**
         * Numeric text.
         */
        @SerializedName("appointmentType")
        private String appointmentType;

        @SerializedName("staffName")
        private String staffName;

        @SerializedName("staffId")
        private String staffId;

        @SerializedName("appointmentDateAndTime")
        private String appointmentDateAndTime;

        @SerializedName("billBtnStaus")
        private boolean billBtnStaus;

        @SerializedName("service")
        private Service service;

        public int getAppointmentId() {
            return appointmentId;
        }

        /**
         * Comes back as text, so to show its label a caller parses it and reads getAppointment()
         * one index lower: "3" gives index 2. A value that is not numeric fails that parse.
         */
        public String getAppointmentType() {
            return appointmentType;
        }

        public String getStaffName() {
            return staffName;
        }

        public String getStaffId() {
            return staffId;
        }

        public String getAppointmentDateAndTime() {
            return appointmentDateAndTime;
        }

        public boolean getBillBtnStaus() {
            return billBtnStaus;
        }

        public Service getService() {
            return service;
        }

        /**
         * Must stay Serializable: each Results row holds one as a field, and Java serialization of
         * a row would throw NotSerializableException otherwise.
         */
        public static class Service implements Serializable {
            @SerializedName("expiryDate")
            private String expiryDate;

            public String getExpiryDate() {
                return expiryDate;
            }
        }
    }

    /**
     * An appointment type {id, label}, shown in a spinner by its label.
     */
    public static class Appointment implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("label")
        private String label;

        public int getId() {
            return id;
        }

        /**
         * A spinner's ArrayAdapter shows each item's toString(), so the label is what the user
         * sees and the id stays behind on the chosen row.
         */
        @Override
        public String toString() {
            return label;
        }
    }
}
