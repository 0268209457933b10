// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.BackendStub.accepted;
import static com.renromex.attendance.stub.BackendStub.auth;
import static com.renromex.attendance.stub.BackendStub.fail;
import static com.renromex.attendance.stub.BackendStub.ok;
import static com.renromex.attendance.stub.BackendStub.pair;
import static com.renromex.attendance.stub.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Enquiries (Enquire Now, Add Enquiry) and trials.
 *
 * <p>Enquiries go into data.enquiries (source "EnquireNow" / "AddEnquiry"; the Add Enquiry form also
 * keeps leadSource and leadSourceDetail). Own data: leadSources [{ID, Name}] (the app picks each
 * one's detail input by ID), socialChannels [name], trials [{trailId, typ (1 appointment, 2 class),
 * memberId, enquiryId ("0" when not for one), staffId, trailDate, started ("" until startTrail)}].
 * The enquiry services are the shared services catalog.
 */
class EnquiryApi {
    static final int APPOINTMENT = 1;
    static final int CLASS = 2;

    private final BackendStub stub;

    EnquiryApi(BackendStub stub) {
        this.stub = stub;
        stub.on("getEnquiryService", this::enquiryServices);
        stub.on("EnquireNow", this::enquireNow);
        stub.on("CheckMobile", this::checkMobile);
        stub.on("Service", this::services);
        stub.on("Leadsource", this::leadSources);
        stub.on("Social", this::social);
        stub.on("AddEnquiry", this::addEnquiry);
        stub.on("getTrail", this::trials);
        stub.on("startTrail", this::startTrial);
    }

    /** AccessKey -> Authentication, Error, Results[{id, label}]: a placeholder {id "0"} first, then each service. */
    Object enquiryServices(BackendStub.Req r) {
        JsonObject o = auth(stub.session(r.get("AccessKey")) != null, BackendStub.EXPIRED);
        JsonArray results = new JsonArray();
        results.add(pair("id", "0", "label", "Select service"));
        for (JsonElement s : stub.list("services")) {
            results.add(pair("id", str(s.getAsJsonObject(), "serviceId"), "label", str(s.getAsJsonObject(), "serviceName")));
        }
        o.add("Results", results);
        return o;
    }

    /** AccessKey, Name, ccode, Mail, Comments, Mobile, Services_ID -> Status, Message, Error; stores the enquiry. */
    Object enquireNow(BackendStub.Req r) {
        String refused = refused(r, r.get("Mobile"), r.get("ccode"));
        if (refused != null) return fail(refused);
        if (stub.service(r.get("Services_ID")) == null) return fail("Please select a service");
        JsonObject q = enquiry(r.get("Name"), r.get("Mobile"), r.get("ccode"), r.get("Mail"), "", r.get("Services_ID"));
        q.addProperty("comments", r.get("Comments"));
        q.addProperty("source", "EnquireNow");
        return ok("Thank you " + r.get("Name") + ", we will get in touch with you soon");
    }

    /** AccessKey, mobile, ccode -> Status true when neither a member nor an enquiry has the number, else its message. */
    Object checkMobile(BackendStub.Req r) {
        String refused = refused(r, r.get("mobile"), r.get("ccode"));
        return refused != null ? fail(refused) : ok("New enquiry");
    }

    /** AccessKey -> Status, Results[{ID, Service}]. */
    Object services(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonArray results = new JsonArray();
        for (JsonElement s : stub.list("services")) {
            results.add(pair("ID", str(s.getAsJsonObject(), "serviceId"), "Service", str(s.getAsJsonObject(), "serviceName")));
        }
        return withResults(results);
    }

    /** AccessKey -> Status, Results[{ID, Name}]. */
    Object leadSources(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        return withResults(stub.list("leadSources").deepCopy());
    }

    /** AccessKey -> Status, Results[channel name]. */
    Object social(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        return withResults(stub.list("socialChannels").deepCopy());
    }

    /**
     * AccessKey, name, mobile, gender, mail, Enquiry_Date (yyyy-MM-dd), Leadsourceother, Leadsource,
     * service, location, ccode, Trail_Staff ("0" or "" for none), Trail_Datetime -> Status, Message;
     * stores the enquiry, and a trial appointment with that staff member when one is chosen.
     */
    Object addEnquiry(BackendStub.Req r) throws ParseException {
        String refused = refused(r, r.get("mobile"), r.get("ccode"));
        if (refused != null) return fail(refused);
        if (r.get("name").isEmpty()) return fail("Please enter the name");
        if (stub.service(r.get("service")) == null) return fail("Please select a service");
        if (stub.find("leadSources", "ID", r.get("Leadsource")) == null) return fail("Please select a lead source");
        String trialStaff = r.get("Trail_Staff").equals("0") ? "" : r.get("Trail_Staff");
        if (!trialStaff.isEmpty() && (stub.staff(trialStaff) == null || r.get("Trail_Datetime").isEmpty())) {
            return fail("Please select the trial staff and its date and time");
        }
        JsonObject q = enquiry(r.get("name"), r.get("mobile"), r.get("ccode"), r.get("mail"), r.get("gender"), r.get("service"));
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(r.get("Enquiry_Date"));
        q.addProperty("date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date));
        q.addProperty("source", "AddEnquiry");
        q.addProperty("leadSource", r.get("Leadsource"));
        q.addProperty("leadSourceDetail", r.get("Leadsourceother"));
        if (!trialStaff.isEmpty()) {
            JsonObject t = new JsonObject();
            t.addProperty("trailId", stub.nextId("trials", "trailId"));
            t.addProperty("typ", APPOINTMENT);
            t.addProperty("memberId", "0");
            t.addProperty("enquiryId", str(q, "enquiryId"));
            t.addProperty("staffId", trialStaff);
            t.addProperty("trailDate", r.get("Trail_Datetime"));
            t.addProperty("started", "");
            stub.list("trials").add(t);
        }
        return ok("Enquiry added");
    }

    /**
     * AccessKey, mobileNo, ccode -> Status, Message, Results{trailAppointment, trailClass}: the trials
     * not yet started of the member and the enquiry with this number.
     */
    Object trials(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return noTrials(BackendStub.EXPIRED);
        JsonObject member = stub.memberByMobile(r.get("mobileNo"), r.get("ccode"));
        JsonObject enquiry = stub.enquiryByMobile(r.get("mobileNo"), r.get("ccode"));
        if (member == null && enquiry == null) return noTrials("No member or enquiry has this mobile number");
        JsonArray appointments = new JsonArray();
        JsonArray classes = new JsonArray();
        for (JsonElement e : stub.list("trials")) {
            JsonObject t = e.getAsJsonObject();
            boolean mine = member != null && str(t, "memberId").equals(str(member, "memberId"))
                    || enquiry != null && str(t, "enquiryId").equals(str(enquiry, "enquiryId"));
            if (!mine || !str(t, "started").isEmpty()) continue;
            JsonObject row = new JsonObject();
            row.addProperty("trailId", t.get("trailId").getAsInt());
            row.addProperty("typ", t.get("typ").getAsInt());
            row.addProperty("memberId", t.get("memberId").getAsInt());
            row.addProperty("memberName", str(personOf(t), "name"));
            row.addProperty("staffId", t.get("staffId").getAsInt());
            row.addProperty("enquiryId", t.get("enquiryId").getAsInt());
            row.addProperty("trailDate", str(t, "trailDate"));
            (t.get("typ").getAsInt() == CLASS ? classes : appointments).add(row);
        }
        JsonObject results = new JsonObject();
        results.add("trailAppointment", appointments);
        results.add("trailClass", classes);
        JsonObject o = ok(appointments.size() + classes.size() + " trials");
        o.add("Results", results);
        return o;
    }

    /** AccessKey, trailId, typ, memberId, memberName, staffId, enquiryId -> Status, Message; marks the trial started. */
    Object startTrial(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        for (JsonElement e : stub.list("trials")) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "trailId").equals(r.get("trailId")) || !str(t, "typ").equals(r.get("typ"))) continue;
            if (!str(t, "memberId").equals(r.get("memberId")) || !str(t, "enquiryId").equals(r.get("enquiryId"))) break;
            if (!str(t, "started").isEmpty()) return fail("This trial was started on " + str(t, "started"));
            t.addProperty("started", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()));
            return ok("Trial started for " + str(personOf(t), "name"));
        }
        return fail("Trial not found");
    }

    /** Why this number may not be taken as a new enquiry (session expired, member, enquiry), or null. */
    private String refused(BackendStub.Req r, String mobile, String ccode) {
        if (stub.session(r.get("AccessKey")) == null) return BackendStub.EXPIRED;
        if (stub.memberByMobile(mobile, ccode) != null) return "This mobile number is already registered as a member";
        if (stub.enquiryByMobile(mobile, ccode) != null) return "An enquiry with this mobile number already exists";
        return null;
    }

    /** Adds a new enquiry record to data.enquiries and returns it. */
    private JsonObject enquiry(String name, String mobile, String ccode, String mail, String gender, String serviceId) {
        JsonObject q = new JsonObject();
        q.addProperty("enquiryId", stub.nextId("enquiries", "enquiryId"));
        q.addProperty("name", name);
        q.addProperty("mobile", mobile);
        q.addProperty("ccode", ccode);
        q.addProperty("mail", mail);
        q.addProperty("gender", gender);
        q.addProperty("serviceId", serviceId);
        q.addProperty("comments", "");
        q.addProperty("date", BackendStub.today());
        q.add("fields", new JsonObject());
        stub.list("enquiries").add(q);
        return q;
    }

    /** The member or enquiry a trial is for. */
    private JsonObject personOf(JsonObject trial) {
        JsonObject member = stub.member(str(trial, "memberId"));
        return member != null ? member : stub.find("enquiries", "enquiryId", str(trial, "enquiryId"));
    }

    /** A failure without the Results list: getTrail's caller reads Results as one object. */
    private static JsonObject noTrials(String message) {
        JsonObject o = fail(message);
        o.remove("Results");
        return o;
    }

    private static JsonObject withResults(JsonArray results) {
        JsonObject o = accepted("");
        o.add("Results", results);
        return o;
    }
}
