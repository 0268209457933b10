/*
 * Carries a version-check reply parsed by Gson: an enable flag, an error text and two version
 * numbers. The fields are public and also have accessors, so code can read them either way.
 */
package com.renromex.attendance.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckVersionResponse implements Serializable {

    @SerializedName("Authentication")
    public String authentication;

    /**
     * Defaults to true, so a reply without an Enable key counts as enabled, and only an explicit
     * false turns it off.
     */
    @SerializedName("Enable")
    public boolean enable= true;

    @SerializedName("Error")
    public String error;

    @SerializedName("requiredVersion")
    public int requiredVersion;

    /**
     * The JSON key is updateVersion while the field and its accessors say updatedVersion, so the
     * annotation alone binds them. A missing key gives 0.
     */
    @SerializedName("updateVersion")
    public int updatedVersion;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getRequiredVersion() {
        return requiredVersion;
    }

    public void setRequiredVersion(int requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    public int getUpdatedVersion() {
        return updatedVersion;
    }

    public void setUpdatedVersion(int updatedVersion) {
        this.updatedVersion = updatedVersion;
    }
}
