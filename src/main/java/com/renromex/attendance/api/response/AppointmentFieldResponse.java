/*
 * Gson model of the appointment customization reply: a status, a message and a Results object
 * holding the lists that fill the appointment form. Appointment types (LblDataSet) and services
 * (ServiceData) each carry their own nested lists, so a chosen type leads to its services and a
 * service to its staff. AppointmentTag, LblDataSet, ServiceData and StaffData override toString,
 * so an adapter that shows items by toString displays their labels.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAppointmentCustomization. Authentication is compared with "True" ignoring case; the
 * first item of each list is a placeholder.
 */
public class AppointmentFieldResponse {

    /**
     * Kept as text rather than a boolean.
     */
    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Results")
    private Results Results;

    public String getAuthentication() {
        return Authentication;
    }

    public String getMessage() {
        return Message;
    }

    /**
     * Null when the reply has no "Results" key, since Gson leaves absent fields unset; the same
     * holds for each list inside.
     */
    public AppointmentFieldResponse.Results getResults() {
        return Results;
    }

    public static class Results {

        @SerializedName("appointmentCategory")
        private List<AppointmentCategory> appointmentCategory;

        @SerializedName("appointmentTag")
        private List<AppointmentTag> appointmentTag;

        @SerializedName("lblDataSet")
        private List<LblDataSet> lblDataSet;

        @SerializedName("staffData")
        private List<StaffData> staffData;

        @SerializedName("serviceData")
        private List<ServiceData> serviceData;

        /**
         * Each list getter returns the parsed list itself, or null when its key is missing.
         */
        public List<AppointmentCategory> getAppointmentCategory() {
            return appointmentCategory;
        }

        public List<AppointmentTag> getAppointmentTag() {
            return appointmentTag;
        }

        public List<LblDataSet> getLblDataSet() {
            return lblDataSet;
        }

        public List<StaffData> getStaffData() {
            return staffData;
        }

        public List<ServiceData> getServiceData() {
            return serviceData;
        }

        public static class AppointmentCategory {
            @SerializedName("catName")
            private String catName;

            public String getCatName() {
                return catName;
            }
        }

        /**
         * A tag shows its label, while tagId is the value carried with it.
         */
        public static class AppointmentTag {
            @SerializedName("tagId")
            private String tagId;

            @SerializedName("label")
            private String label;

            public String getTagId() {
                return tagId;
            }

            @Override
            public String toString() {
                return label;
            }
        }

        /**
         * An appointment type. sessionRestriction 1 limits it to its own serviceData.
         */
        public static class LblDataSet {
            @SerializedName("id")
            private String id;

            @SerializedName("label")
            private String label;

            /**
             * An int, so it reads as 0 when the key is absent.
             */
            @SerializedName("sessionRestriction")
            private int sessionRestriction;

            /**
             * The services this type is limited to when sessionRestriction is 1.
             */
            @SerializedName("serviceData")
            private List<ServiceData> serviceData;

            public String getId() {
                return id;
            }

            public int getSessionRestriction() {
                return sessionRestriction;
            }

            public List<ServiceData> getServiceData() {
                return serviceData;
            }

            @Override
            public String toString() {
                return label;
            }
        }

        public static class ServiceData {
            @SerializedName("serviceId")
            private String serviceId;

            @SerializedName("label")
            private String label;

            @SerializedName("startDate")
            private String startDate;

            @SerializedName("expiryDate")
            private String expiryDate;

            /**
             * Kept as text, not a number, as it arrives in the reply.
             */
            @SerializedName("totalSession")
            private String totalSession;

            /**
             * The staff tied to this service, nested inside it.
             */
            @SerializedName("staffData")
            private List<StaffData> staffData;

            public String getServiceId() {
                return serviceId;
            }

            public String getStartDate() {
                return startDate;
            }

            public String getExpiryDate() {
                return expiryDate;
            }

            public String getTotalSession() {
                return totalSession;
            }

            public List<StaffData> getStaffData() {
                return staffData;
            }

            @Override
            public String toString() {
                return label;
            }
        }

        /**
         * A staff member {id, name}, and also the country-code item of CountryCodeResponse
         * {id = dial code such as "+91", label}. Spinners show the label, or the name when there
         * is no label.
         */
        public static class StaffData {
            @SerializedName("id")
            private String id;

            @SerializedName("name")
            private String name;

            @SerializedName("label")
            private String label;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                // A country-code item that has a label shows that label, and a staff item without
                // one shows its name. When both are null, toString returns null.
                return label != null ? label : name;
            }
        }
    }
}
