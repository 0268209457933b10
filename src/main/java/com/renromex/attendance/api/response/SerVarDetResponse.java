package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

/**
 * Reply of Getservicevariationdetail. Results is a single object, not a list; billing opens only
 * when its serviceVariationName is set.
 */
public class SerVarDetResponse {

    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Results")
    private ExpandableGroup.DataSetValue Results;

    public String getAuthentication() {
        return Authentication;
    }

    public String getMessage() {
        return Message;
    }

    public ExpandableGroup.DataSetValue getResults() {
        return Results;
    }
}
