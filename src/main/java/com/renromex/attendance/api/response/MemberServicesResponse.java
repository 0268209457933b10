/*
 * Describes one service held by a member, mapped from JSON by Gson: its id, name, variation,
 * expiry date and service text, plus the classes linked to it, each with its own service id and
 * class name.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MemberServicesResponse {

    @SerializedName("ServiceExpiryDate")
    private String ServiceExpiryDate;
    @SerializedName("ServiceName")
    private String ServiceName;
    @SerializedName("ServiceId")
    private String ServiceId;
    @SerializedName("ServiceVariation")
    private String ServiceVariation;
    @SerializedName("Service")
    private String Service;

    /**
     * Set to an empty list so that getClasses returns an empty list, not null, when the JSON has
     * no Classes key, because Gson builds the object through the no-argument constructor;
     * setClasses can still replace it with null.
     */
    @SerializedName("Classes")
    private List<Classes> Classes = new ArrayList<>();

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    public String getService() {
        return Service;
    }

    public void setService(String service) {
        Service = service;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public String getServiceVariation() {
        return ServiceVariation;
    }

    public void setServiceVariation(String serviceVariation) {
        ServiceVariation = serviceVariation;
    }

    public String getServiceExpiryDate() {
        return ServiceExpiryDate;
    }

    public void setServiceExpiryDate(String serviceExpiryDate) {
        ServiceExpiryDate = serviceExpiryDate;
    }

    public List<Classes> getClasses() {
        return Classes;
    }

    public void setClasses(List<Classes> classes) {
        Classes = classes;
    }

    public static class Classes {

        @SerializedName("ServiceId")
        private String ServiceId;
        /**
         * The Java name ClassName maps to the JSON key Class_Name, and the key with its underscore
         * must match exactly for the field to be filled.
         */
        @SerializedName("Class_Name")
        private String ClassName;

        public String getServiceId() {
            return ServiceId;
        }

        public void setServiceId(String serviceId) {
            ServiceId = serviceId;
        }

        public String getClassName() {
            return ClassName;
        }

        public void setClassName(String className) {
            ClassName = className;
        }
    }
}
