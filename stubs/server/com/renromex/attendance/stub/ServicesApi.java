// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.BackendStub.EXPIRED;
import static com.renromex.attendance.stub.BackendStub.accepted;
import static com.renromex.attendance.stub.BackendStub.fail;
import static com.renromex.attendance.stub.BackendStub.pair;
import static com.renromex.attendance.stub.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Member services: appointments, documents, freezes, referrals and change requests.
 *
 * <p>Own data: appointmentCategories [{catName}], appointmentTags [{tagId, label}], appointmentTypes
 * [{id, label, sessionRestriction}], appointmentStatuses [{id, label}] (what an edit sets, id = index
 * + 1: 2 reschedules, 4 completes), appointments [{appointmentId, memberId, typeId, category, tagId,
 * status, staffId, staffName, dateTime dd-MM-yyyy HH:mm:ss, message, serviceVariationId, billId ("0"
 * none), details, docName}], documents [{documentId, memberId, documentName, staffId, staffName,
 * documentDate, fileName}], requestTypes [{id, label}], changeRequests [{requestId, memberId, typeId,
 * details, date, status}]. A freeze goes into its bill's freezes list, a referred friend into
 * enquiries, and uploaded files into the stub's storedFiles.
 */
class ServicesApi {
    private static final String DAY = "dd-MM-yyyy";
    private static final String DAY_TIME = "dd-MM-yyyy HH:mm:ss";
    private static final int SCHEDULED = 1, RESCHEDULED = 2, COMPLETED = 4;

    private final BackendStub stub;

    ServicesApi(BackendStub stub) {
        this.stub = stub;
        stub.on("viewAppointment", this::viewAppointment);
        stub.on("getAppointmentCustomization", this::appointmentCustomization);
        stub.on("getAppointmentServiceVariation", this::appointmentServiceVariation);
        stub.on("getAppointmentExpiryDate", this::appointmentExpiryDate);
        stub.on("addAppointment", this::addAppointment);
        stub.on("updateAppointment", this::updateAppointment);
        stub.on("GetDocumentDetails", this::documentDetails);
        stub.on("AddDocumentDetails", this::addDocument);
        stub.on("FreezeBill", this::freezeBill);
        stub.on("FreezeWithExtension", this::freezeWithExtension);
        stub.on("ReferEnquire", this::referEnquire);
        stub.on("Memberrequesttype", this::requestTypes);
        stub.on("Memberchangerequest", this::changeRequest);
    }

    // ---------------------------------------------------------------- appointments

    /**
     * AccessKey, Member_Id, Page_No, Filter (0 all, 1 upcoming, 2 completed) -> Status, Results
     * [{appointmentId, appointmentType (the status), staffName, staffId, appointmentDateAndTime,
     * billBtnStaus, service {expiryDate} of its bill}] by date, appointment (the statuses).
     */
    Object viewAppointment(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        if (stub.member(r.get("Member_Id")) == null) return refuse("Member not found");
        Date now = new Date();
        List<JsonObject> shown = new ArrayList<>();
        for (JsonElement e : stub.list("appointments")) {
            JsonObject a = e.getAsJsonObject();
            int status = a.get("status").getAsInt();
            boolean upcoming = (status == SCHEDULED || status == RESCHEDULED) && !date(DAY_TIME, str(a, "dateTime")).before(now);
            if (!str(a, "memberId").equals(r.get("Member_Id")) || r.get("Filter").equals("1") && !upcoming
                    || r.get("Filter").equals("2") && status != COMPLETED) continue;
            shown.add(a);
        }
        shown.sort(Comparator.comparing(a -> date(DAY_TIME, str(a, "dateTime"))));
        JsonArray results = new JsonArray();
        for (JsonObject a : shown) {
            JsonObject o = new JsonObject();
            o.addProperty("appointmentId", a.get("appointmentId").getAsInt());
            o.addProperty("appointmentType", str(a, "status"));
            o.addProperty("staffName", str(a, "staffName"));
            o.addProperty("staffId", str(a, "staffId"));
            o.addProperty("appointmentDateAndTime", str(a, "dateTime"));
            o.addProperty("billBtnStaus", billFollows(a));
            JsonObject bill = stub.bill(str(a, "billId"));
            if (bill != null) {
                JsonObject service = new JsonObject();
                service.addProperty("expiryDate", str(bill, "expiryDate"));
                o.add("service", service);
            }
            results.add(o);
        }
        JsonObject o = accepted("Appointments");
        o.add("Results", results);
        o.add("appointment", stub.list("appointmentStatuses").deepCopy());
        return o;
    }

    /**
     * AccessKey, memberid, BillId (0 none), Appointment_Status -> Authentication, Message, Results
     * {appointmentCategory, appointmentTag, lblDataSet, staffData, serviceData}, each list but the
     * categories led by a placeholder. serviceData holds the catalog's services (for a new bill), or
     * with a BillId that bill's service with its dates and sessions left. The session keeps the bill
     * for getAppointmentExpiryDate.
     */
    Object appointmentCustomization(BackendStub.Req r) {
        JsonObject session = stub.session(r.get("AccessKey"));
        if (session == null) return refuse(EXPIRED);
        JsonObject member = stub.member(r.get("memberid"));
        if (member == null) return refuse("Member not found");
        JsonObject bill = stub.bill(r.get("BillId"));
        if (bill != null && !str(bill, "memberId").equals(str(member, "memberId"))) return refuse("Bill not found");
        session.addProperty("appointmentBillId", bill == null ? "0" : str(bill, "billId"));

        JsonArray staff = placeholder("id", "", "name", "Select staff");
        for (JsonElement e : stub.list("staff")) {
            JsonObject s = e.getAsJsonObject();
            staff.add(pair("id", str(s, "StaffID"), "name", str(s, "StaffName")));
        }
        JsonArray services = placeholder("serviceId", "", "label", "Select service");
        if (bill != null) {
            JsonObject service = pair("serviceId", str(stub.serviceOfVariation(str(bill, "serviceVariationId")), "serviceId"),
                    "label", str(stub.variation(str(bill, "serviceVariationId")), "serviceVariationName"));
            service.addProperty("startDate", str(bill, "startDate"));
            service.addProperty("expiryDate", str(bill, "expiryDate"));
            service.addProperty("totalSession", String.valueOf(sessionsLeft(bill)));
            service.add("staffData", staff);
            services.add(service);
        } else {
            for (JsonElement e : stub.list("services")) {
                services.add(pair("serviceId", str(e.getAsJsonObject(), "serviceId"), "label", str(e.getAsJsonObject(), "serviceName")));
            }
        }
        JsonArray types = placeholder("id", "0", "label", "Select appointment type");
        types.get(0).getAsJsonObject().addProperty("sessionRestriction", 0);
        types.addAll(stub.list("appointmentTypes").deepCopy());
        JsonArray tags = placeholder("tagId", "0", "label", "Select tag");
        tags.addAll(stub.list("appointmentTags").deepCopy());

        JsonObject results = new JsonObject();
        results.add("appointmentCategory", stub.list("appointmentCategories").deepCopy());
        results.add("appointmentTag", tags);
        results.add("lblDataSet", types);
        results.add("staffData", staff);
        results.add("serviceData", services);
        JsonObject o = accepted("Appointment fields");
        o.add("Results", results);
        return o;
    }

    /** AccessKey, serviceId -> Authentication, Message, Results [{serviceVariationId, label}] led by a placeholder. */
    Object appointmentServiceVariation(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        JsonObject service = stub.service(r.get("serviceId"));
        if (service == null) return refuse("Service not found");
        JsonArray results = placeholder("serviceVariationId", "0", "label", "Select service variation");
        for (JsonElement e : service.getAsJsonArray("variations")) {
            JsonObject v = e.getAsJsonObject();
            results.add(pair("serviceVariationId", str(v, "serviceVariationId"), "label", str(v, "serviceVariationName")));
        }
        JsonObject o = accepted("Service variations");
        o.add("Results", results);
        return o;
    }

    /**
     * AccessKey, Appointment_Type, Service_Id, Date_Time (dd-MM-yyyy HH:mm:ss), Appoint_Mode_Type,
     * Recurring_Repeat_Type (0 daily, 1 weekly, 2 monthly), Week_Days ("Sun,Mon"...) -> Status, Message,
     * Results {dateList (yyyy-MM-dd, comma-joined), expiryDate}: the dates of a recurring appointment
     * from Date_Time's day to the expiry of the session's bill (see appointmentCustomization), at most
     * as many as the bill has sessions left.
     */
    Object appointmentExpiryDate(BackendStub.Req r) {
        JsonObject session = stub.session(r.get("AccessKey"));
        if (session == null) return refuse(EXPIRED);
        JsonObject bill = stub.bill(str(session, "appointmentBillId"));
        if (bill == null || !str(stub.serviceOfVariation(str(bill, "serviceVariationId")), "serviceId").equals(r.get("Service_Id"))) {
            return refuse("Recurring appointments need a running bill of this service");
        }
        Date first = date(DAY_TIME, r.get("Date_Time")) == null ? null : date(DAY, r.get("Date_Time").split(" ")[0]);
        if (first == null) return refuse("Please choose date");
        boolean weekly = r.get("Recurring_Repeat_Type").equals("1"), monthly = r.get("Recurring_Repeat_Type").equals("2");
        List<String> dates = new ArrayList<>();
        for (int step = 0; dates.size() < sessionsLeft(bill); step++) {
            Calendar day = Calendar.getInstance();
            day.setTime(first);
            day.add(monthly ? Calendar.MONTH : Calendar.DATE, step);
            if (day.getTime().after(date(DAY, str(bill, "expiryDate")))) break;
            String weekDay = new SimpleDateFormat("EEE", Locale.US).format(day.getTime());
            if (!weekly || ("," + r.get("Week_Days") + ",").contains("," + weekDay + ",")) {
                dates.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
            }
        }
        if (dates.isEmpty()) return refuse("No date falls within the service");
        JsonObject results = new JsonObject();
        results.addProperty("dateList", String.join(",", dates));
        results.addProperty("expiryDate", str(bill, "expiryDate"));
        JsonObject o = accepted(dates.size() + " appointments till " + str(bill, "expiryDate"));
        o.add("Results", results);
        return o;
    }

    /**
     * AccessKey, Appointment_Type, Date_Time, Appoint_Mode_Type (0 one time, 1 recurring), Date_List,
     * Member_id, Message, Staff_Id, Appointment_Tag, Appointment_Category, Service_Variation_Id, Billid,
     * Add_Bill (1: a bill follows) -> Status, Message, appointmentId (the first one stored when a bill
     * follows, else 0, so the app goes on to billing only then). A recurring appointment is stored once
     * for each date of Date_List at the time of Date_Time.
     */
    Object addAppointment(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        JsonObject member = stub.member(r.get("Member_id"));
        if (member == null) return refuse("Member not found");
        JsonObject staff = stub.staff(r.get("Staff_Id"));
        if (staff == null) return refuse("Please select staff");
        String dateTime = r.get("Date_Time");
        List<String> times = new ArrayList<>();
        if (r.get("Appoint_Mode_Type").equals("1")) {
            String time = dateTime.substring(Math.max(0, dateTime.length() - 8));
            for (String day : r.get("Date_List").split(",")) {
                Date d = date("yyyy-MM-dd HH:mm:ss", day.trim() + " " + time);
                if (d != null) times.add(new SimpleDateFormat(DAY_TIME, Locale.US).format(d));
            }
        } else if (date(DAY_TIME, dateTime) != null) {
            times.add(dateTime);
        }
        if (times.isEmpty()) return refuse("Please choose date");
        String first = null;
        for (String time : times) {
            JsonObject a = new JsonObject();
            a.addProperty("appointmentId", stub.nextId("appointments", "appointmentId"));
            a.addProperty("memberId", str(member, "memberId"));
            a.addProperty("typeId", r.get("Appointment_Type"));
            a.addProperty("category", r.get("Appointment_Category"));
            a.addProperty("tagId", r.get("Appointment_Tag"));
            a.addProperty("status", String.valueOf(SCHEDULED));
            a.addProperty("staffId", str(staff, "StaffID"));
            a.addProperty("staffName", str(staff, "StaffName"));
            a.addProperty("dateTime", time);
            a.addProperty("message", r.get("Message"));
            a.addProperty("serviceVariationId", r.get("Service_Variation_Id"));
            a.addProperty("billId", r.get("Billid"));
            a.addProperty("details", "");
            a.addProperty("docName", "");
            stub.list("appointments").add(a);
            if (first == null) first = str(a, "appointmentId");
        }
        JsonObject o = accepted(times.size() == 1 ? "Appointment saved" : times.size() + " appointments saved");
        o.addProperty("appointmentId", r.get("Add_Bill").equals("1") ? Integer.parseInt(first) : 0);
        return o;
    }

    /**
     * Multipart: AccessKey, Appointment_Id, Appointment_Type (a status), Staff_Name, Staff_Id, Date_Time,
     * Member_Id, Member_Name, Message (the details), optional file -> Status, Message; serviceId and
     * serviceVariantId when the appointment is completed and its service variation has no bill yet.
     */
    Object updateAppointment(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        JsonObject a = stub.find("appointments", "appointmentId", r.get("Appointment_Id"));
        if (a == null || !str(a, "memberId").equals(r.get("Member_Id"))) return refuse("Appointment not found");
        int status;
        try {
            status = Integer.parseInt(r.get("Appointment_Type"));
        } catch (NumberFormatException e) {
            status = 0;
        }
        if (status < 1 || status > stub.list("appointmentStatuses").size()) return refuse("Please select appointment type");
        if (status == RESCHEDULED) {
            if (date(DAY_TIME, r.get("Date_Time")) == null) return refuse("Please choose date");
            a.addProperty("dateTime", r.get("Date_Time"));
        }
        a.addProperty("status", String.valueOf(status));
        a.addProperty("details", r.get("Message"));
        byte[] file = r.files.get("file");
        if (file != null && file.length > 0) {
            String name = "appt" + str(a, "appointmentId") + "_" + r.fileNames.get("file");
            stub.storedFiles.put(name, file);
            a.addProperty("docName", name);
        }
        JsonObject o = accepted("Appointment updated");
        if (status == COMPLETED && billFollows(a)) {
            o.addProperty("serviceId", str(stub.serviceOfVariation(str(a, "serviceVariationId")), "serviceId"));
            o.addProperty("serviceVariantId", str(a, "serviceVariationId"));
        }
        return o;
    }

    /** Whether the appointment uses a service variation that no bill covers yet. */
    private boolean billFollows(JsonObject a) {
        return stub.variation(str(a, "serviceVariationId")) != null && stub.bill(str(a, "billId")) == null;
    }

    // ---------------------------------------------------------------- documents

    /** AccessKey, Member_Id -> Authentication, Results [{documentName, staffName, documentDate}]. */
    Object documentDetails(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        JsonArray results = new JsonArray();
        for (JsonElement e : stub.list("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (!str(d, "memberId").equals(r.get("Member_Id"))) continue;
            JsonObject o = pair("documentName", str(d, "documentName"), "staffName", str(d, "staffName"));
            o.addProperty("documentDate", str(d, "documentDate"));
            results.add(o);
        }
        JsonObject o = accepted("Documents");
        o.add("Results", results);
        return o;
    }

    /** Multipart: AccessKey, Staff_Id, Member_Id, Document_Name, file -> Status, Message; stores the document. */
    Object addDocument(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        if (stub.member(r.get("Member_Id")) == null) return refuse("Member not found");
        JsonObject staff = stub.staff(r.get("Staff_Id"));
        byte[] file = r.files.get("file");
        if (staff == null || r.get("Document_Name").trim().isEmpty() || file == null || file.length == 0) {
            return refuse("Please select staff, enter the document name and choose a file");
        }
        JsonObject d = new JsonObject();
        d.addProperty("documentId", stub.nextId("documents", "documentId"));
        d.addProperty("memberId", r.get("Member_Id"));
        d.addProperty("documentName", r.get("Document_Name").trim());
        d.addProperty("staffId", str(staff, "StaffID"));
        d.addProperty("staffName", str(staff, "StaffName"));
        d.addProperty("documentDate", BackendStub.today());
        d.addProperty("fileName", "doc" + str(d, "documentId") + "_" + r.fileNames.get("file"));
        stub.storedFiles.put(str(d, "fileName"), file);
        stub.list("documents").add(d);
        return accepted("Document added");
    }

    // ---------------------------------------------------------------- freeze

    /**
     * AccessKey, billId, memberId, freezeStartDate, freezeEndDate (dd-MM-yyyy), freezeReason -> Status,
     * Message, freezeId; the freeze goes into the bill's freezes list.
     */
    Object freezeBill(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        JsonObject bill = stub.bill(r.get("billId"));
        if (bill == null || !str(bill, "memberId").equals(r.get("memberId"))) return refuse("Bill not found");
        Date start = date(DAY, r.get("freezeStartDate")), end = date(DAY, r.get("freezeEndDate"));
        if (start == null || end == null || end.before(start) || start.before(date(DAY, str(bill, "startDate")))
                || end.after(date(DAY, str(bill, "expiryDate")))) {
            return refuse("The freeze must lie within the service, " + str(bill, "startDate") + " to " + str(bill, "expiryDate"));
        }
        if (r.get("freezeReason").trim().isEmpty()) return refuse("Please fill all fields");
        int id = 0;
        for (JsonElement b : stub.list("bills")) {
            for (JsonElement f : freezes(b.getAsJsonObject())) id = Math.max(id, f.getAsJsonObject().get("freezeId").getAsInt());
        }
        JsonObject freeze = new JsonObject();
        freeze.addProperty("freezeId", id + 1);
        freeze.addProperty("startDate", r.get("freezeStartDate"));
        freeze.addProperty("endDate", r.get("freezeEndDate"));
        freeze.addProperty("reason", r.get("freezeReason").trim());
        freeze.addProperty("docName", "");
        freezes(bill).add(freeze);
        JsonObject o = accepted("Freeze saved");
        o.addProperty("freezeId", id + 1);
        return o;
    }

    /**
     * AccessKey, billId, memberId, freezeId, billFreezeReason (the day count text), docName (the name
     * appfileupload.aspx gave, "" none) -> Status, Message; attaches the document and moves the bill's
     * expiry on by the frozen days.
     */
    Object freezeWithExtension(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        JsonObject bill = stub.bill(r.get("billId"));
        if (bill == null || !str(bill, "memberId").equals(r.get("memberId"))) return refuse("Bill not found");
        JsonObject freeze = null;
        for (JsonElement f : freezes(bill)) {
            if (str(f.getAsJsonObject(), "freezeId").equals(r.get("freezeId"))) freeze = f.getAsJsonObject();
        }
        if (freeze == null) return refuse("Freeze not found");
        if (!r.get("docName").isEmpty() && !stub.storedFiles.containsKey(r.get("docName"))) return refuse("Document not found");
        freeze.addProperty("docName", r.get("docName"));
        long days = (date(DAY, str(freeze, "endDate")).getTime() - date(DAY, str(freeze, "startDate")).getTime()) / 86400000L + 1;
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(date(DAY, str(bill, "expiryDate")));
        expiry.add(Calendar.DATE, (int) days);
        bill.addProperty("expiryDate", new SimpleDateFormat(DAY, Locale.US).format(expiry.getTime()));
        return accepted("Service frozen for " + days + " days, now expires on " + str(bill, "expiryDate"));
    }

    private static JsonArray freezes(JsonObject bill) {
        if (!bill.has("freezes")) bill.add("freezes", new JsonArray());
        return bill.getAsJsonArray("freezes");
    }

    // ---------------------------------------------------------------- referral and change requests

    /**
     * AccessKey, Member_id, Name1..3, Mobile1..3, mail1..3, ccode1..3 -> Status, Message; each friend
     * with a name and a mobile number is stored as an enquiry (source "Referral").
     */
    Object referEnquire(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        JsonObject member = stub.member(r.get("Member_id"));
        if (member == null) return refuse("Member not found");
        List<Integer> friends = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            if (r.get("Name" + i).trim().isEmpty() || r.get("Mobile" + i).trim().isEmpty()) continue;
            if (stub.memberByMobile(r.get("Mobile" + i), r.get("ccode" + i)) != null) {
                return refuse(r.get("Name" + i) + " is already a member");
            }
            friends.add(i);
        }
        if (friends.isEmpty()) return refuse("Please fill required fields");
        for (int i : friends) {
            JsonObject q = new JsonObject();
            q.addProperty("enquiryId", stub.nextId("enquiries", "enquiryId"));
            q.addProperty("name", r.get("Name" + i).trim());
            q.addProperty("mobile", r.get("Mobile" + i));
            q.addProperty("ccode", r.get("ccode" + i));
            q.addProperty("mail", r.get("mail" + i));
            q.addProperty("gender", "");
            q.addProperty("serviceId", "");
            q.addProperty("comments", "Referred by " + str(member, "name") + " (" + str(member, "memberId") + ")");
            q.addProperty("date", BackendStub.today());
            q.addProperty("source", "Referral");
            q.add("fields", new JsonObject());
            stub.list("enquiries").add(q);
        }
        return accepted("Thank you for referring " + friends.size() + (friends.size() == 1 ? " friend" : " friends"));
    }

    /** AccessKey -> Status, Results [{id, label}]. */
    Object requestTypes(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(EXPIRED);
        JsonObject o = accepted("Request types");
        o.add("Results", stub.list("requestTypes").deepCopy());
        return o;
    }

    /** AccessKey, Member_Id, Type (a request type id), Details -> Status, Message; stores the request. */
    Object changeRequest(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return refuse(EXPIRED);
        if (stub.member(r.get("Member_Id")) == null) return refuse("Member not found");
        if (stub.find("requestTypes", "id", r.get("Type")) == null) return refuse("Please select a request type");
        if (r.get("Details").trim().isEmpty()) return refuse("Please enter the details of the request");
        JsonObject q = new JsonObject();
        q.addProperty("requestId", stub.nextId("changeRequests", "requestId"));
        q.addProperty("memberId", r.get("Member_Id"));
        q.addProperty("typeId", r.get("Type"));
        q.addProperty("details", r.get("Details").trim());
        q.addProperty("date", BackendStub.today());
        q.addProperty("status", "Open");
        stub.list("changeRequests").add(q);
        return accepted("Your request has been sent");
    }

    // ---------------------------------------------------------------- helpers

    /** {Status: false, Message, Authentication: "false", Error}: a refusal in each form these screens read. */
    private static JsonObject refuse(String message) {
        JsonObject o = BackendStub.auth(false, message);
        o.addProperty("Status", false);
        o.addProperty("Message", message);
        return o;
    }

    /** A list whose first item is the placeholder {k1: v1, k2: v2}. */
    private static JsonArray placeholder(String k1, String v1, String k2, String v2) {
        JsonArray a = new JsonArray();
        a.add(pair(k1, v1, k2, v2));
        return a;
    }

    private static int sessionsLeft(JsonObject bill) {
        return bill.get("totalSessions").getAsInt() - bill.get("usedSessions").getAsInt();
    }

    /** The text as a date of the pattern, null when it is not one. */
    private static Date date(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
