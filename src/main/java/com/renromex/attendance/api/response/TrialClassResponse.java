package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TrailClass: the classes of a date as form options {id, name, startTime, endTime}.
 * Results must not be null.
 */
public class TrialClassResponse {

    @SerializedName("Results")
    private List<FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue> Results;

    public List<FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue> getResults() {
        return Results;
    }
}
