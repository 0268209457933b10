/*
 * Holds a reply whose Results list Gson parses into AppointmentFieldResponse.Results.StaffData
 * elements, along with an error text, an authentication string and a dropdownIndex. The accessors
 * only pass these values through.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryCodeResponse {

    @SerializedName("Authentication")
    private String Authentication;

    /**
     * 0 when the key is missing, and the class does not check it against the size of Results.
     */
    @SerializedName("dropdownIndex")
    private int dropdownIndex;

    @SerializedName("Error")
    private String error;

    /**
     * The element type comes from AppointmentFieldResponse, so any change to that nested class's
     * fields changes how these entries parse. Null when the key is absent.
     */
    @SerializedName("Results")
    private List<AppointmentFieldResponse.Results.StaffData> Results;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getDropdownIndex() {
        return dropdownIndex;
    }

    public void setDropdownIndex(int dropdownIndex) {
        this.dropdownIndex = dropdownIndex;
    }

    public String getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(String authentication) {
        Authentication = authentication;
    }


    public List<AppointmentFieldResponse.Results.StaffData> getResults() {
        return Results;
    }

    public void setResults(List<AppointmentFieldResponse.Results.StaffData> results) {
        Results = results;
    }
}
