// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.BackendStub.auth;
import static com.renromex.attendance.stub.BackendStub.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The member profile and the staff login that guards billing. */
class ProfileApi {
    private final BackendStub stub;

    ProfileApi(BackendStub stub) {
        this.stub = stub;
        stub.on("staffLogin", this::staffLogin);
    }

    /** AccessKey, email, password, staffId, jobId -> Authentication, Message, staffId, staffName. */
    Object staffLogin(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return auth(false, BackendStub.EXPIRED);
        for (JsonElement e : stub.list("staff")) {
            JsonObject staff = e.getAsJsonObject();
            if (str(staff, "email").equalsIgnoreCase(r.get("email")) && str(staff, "password").equals(r.get("password"))) {
                JsonObject o = auth(true, "");
                o.addProperty("Message", "Welcome " + str(staff, "StaffName"));
                o.addProperty("staffId", str(staff, "StaffID"));
                o.addProperty("staffName", str(staff, "StaffName"));
                return o;
            }
        }
        JsonObject o = auth(false, "Invalid e-mail or password");
        o.addProperty("Message", "Invalid e-mail or password");
        return o;
    }
}
