/*
 * Reply mapped from JSON by Gson, holding a date, an authentication string and a Results list
 * whose elements are ExpandableGroup objects.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class ServicesResponse {
    @SerializedName("Date")
    private String Date;
    @SerializedName("Authentication")
    private String Authentication;
    /**
     * Gson builds each element as ExpandableGroup, the declared element type, from the JSON
     * objects under Results; the field is null when the key is absent.
     */
    @SerializedName("Results")
    private List<ExpandableGroup> Results;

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

    public List<ExpandableGroup> getResults() {
        return Results;
    }

    public void setResults(List<ExpandableGroup> results) {
        Results = results;
    }

}
