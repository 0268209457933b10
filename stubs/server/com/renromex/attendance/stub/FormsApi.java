// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.BackendStub.fail;
import static com.renromex.attendance.stub.BackendStub.ok;

import com.google.gson.JsonObject;

/** Member lookup by mobile, the new-member and enquiry forms, their terms and uploads. */
class FormsApi {
    private final BackendStub stub;

    FormsApi(BackendStub stub) {
        this.stub = stub;
        stub.on("Enquirymobilechecking", this::mobileChecking);
    }

    /**
     * AccessKey, Mobile_No, Type (0 member, 1 enquiry, 2 profile, 3 assessment), ccode -> Status,
     * IsMember, IsEnquiry (whether a member / an enquiry has this number), Message.
     */
    Object mobileChecking(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        boolean member = stub.memberByMobile(r.get("Mobile_No"), r.get("ccode")) != null;
        boolean enquiry = stub.enquiryByMobile(r.get("Mobile_No"), r.get("ccode")) != null;
        JsonObject o = ok(member ? "Member found" : enquiry ? "Enquiry found" : "No member or enquiry has this mobile number");
        o.addProperty("IsMember", member);
        o.addProperty("IsEnquiry", enquiry);
        return o;
    }
}
