package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Terms_And_Conditions. terms is HTML and must not be null; signedImage is "" when
 * nothing has been signed.
 */
public class TermsAndConditionsResponse {

    @SerializedName("Authentication")
    private String Authentication;

    @SerializedName("Error")
    private String error;

    @SerializedName("terms")
    private String terms;

    @SerializedName("signedImage")
    private String signedImage;

    @SerializedName("timeStamp")
    private String timeStamp;

    public String getAuthentication() {
        return Authentication;
    }

    public String getError() {
        return error;
    }

    public String getTerms() {
        return terms;
    }

    public String getSignedImage() {
        return signedImage;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
