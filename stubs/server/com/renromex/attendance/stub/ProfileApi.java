// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.AttendanceApi.daysFromToday;
import static com.renromex.attendance.stub.BackendStub.auth;
import static com.renromex.attendance.stub.BackendStub.fail;
import static com.renromex.attendance.stub.BackendStub.ok;
import static com.renromex.attendance.stub.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/**
 * The member profile and the staff login that guards billing.
 *
 * <p>data.freezeAllowances [{serviceVariationId, days}] gives the freeze days a bill of that
 * variation may use; bills of other variations cannot be frozen. data.sentInvoices records each
 * sendInvoice.
 */
class ProfileApi {
    /** Service cards a page of MemberServiceCard. */
    static final int PAGE_SIZE = 10;

    private final BackendStub stub;

    ProfileApi(BackendStub stub) {
        this.stub = stub;
        stub.on("staffLogin", this::staffLogin);
        stub.on("MemberServiceCard", this::memberServiceCard);
        stub.on("sendInvoice", this::sendInvoice);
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

    /**
     * AccessKey, Mobile_No, Member_Id ("0": the member with that mobile), Page_No (from 1), Filter
     * ("" all) -> Status, the member's header, familyMember (the member, then the family) and one
     * card a bill, newest first, PAGE_SIZE a page; Total_Count counts all the cards.
     */
    Object memberServiceCard(BackendStub.Req r) {
        JsonObject session = stub.session(r.get("AccessKey"));
        if (session == null) return fail(BackendStub.EXPIRED);
        String id = r.get("Member_Id");
        JsonObject member = id.isEmpty() || id.equals("0") ? stub.memberByMobile(r.get("Mobile_No"), "") : stub.member(id);
        if (member == null) return fail("No member has this mobile number");
        String memberId = str(member, "memberId");
        List<JsonObject> bills = stub.billsOf(memberId);
        Collections.reverse(bills);
        JsonObject branch = stub.branch(str(session, "BranchID"));
        JsonObject open = stub.openClock(memberId);

        JsonObject o = ok("Service cards");
        o.addProperty("Total_Count", bills.size());
        o.addProperty("Name", str(member, "name"));
        o.addProperty("Mobile", str(member, "mobile"));
        o.addProperty("Mail", str(member, "mail"));
        o.add("Loyality_Points", member.get("loyaltyPoints"));
        o.addProperty("Image", stub.url() + "images/" + (str(member, "image").isEmpty() ? "member.png" : str(member, "image")));
        o.addProperty("MemberId", Long.parseLong(memberId));
        o.addProperty("Bill_ID", bills.isEmpty() ? 0 : Long.parseLong(str(bills.get(0), "billId")));
        o.addProperty("Attendance_Id", str(member, "attendanceId"));
        o.addProperty("Member_Status", str(member, "status"));
        JsonArray family = new JsonArray();
        family.add(familyMember(member));
        for (JsonElement f : member.getAsJsonArray("family")) {
            JsonObject relative = stub.member(f.getAsString());
            if (relative != null) family.add(familyMember(relative));
        }
        o.add("familyMember", family);

        int page = Math.max(1, Integer.parseInt("0" + r.get("Page_No")));
        JsonArray cards = new JsonArray();
        boolean bookable = false;
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(bills.size(), page * PAGE_SIZE); i++) {
            JsonObject card = card(bills.get(i), branch, open);
            bookable |= card.get("Appointment_Status").getAsBoolean();
            cards.add(card);
        }
        o.addProperty("Appointment_Status", bookable);
        o.add("Results", cards);
        return o;
    }

    private static JsonObject familyMember(JsonObject member) {
        JsonObject f = new JsonObject();
        f.addProperty("memberId", Long.parseLong(str(member, "memberId")));
        f.addProperty("memberName", str(member, "name"));
        f.addProperty("mobileNo", str(member, "mobile"));
        f.addProperty("memberMail", str(member, "mail"));
        return f;
    }

    /**
     * A bill's card. Check In is offered (checkinStatus "0") on a started, unexpired, unfrozen bill
     * with sessions left, and on the bill the member is clocked in on; clockStatus is the
     * ClockinStatus the button sends: "1" (out) while the member is clocked in, else "0" (in).
     */
    private JsonObject card(JsonObject bill, JsonObject branch, JsonObject open) {
        String variationId = str(bill, "serviceVariationId");
        JsonObject variation = stub.variation(variationId);
        int total = bill.get("totalSessions").getAsInt();
        int used = bill.get("usedSessions").getAsInt();
        String start = str(bill, "startDate");
        String expiry = str(bill, "expiryDate");

        JsonObject frozen = null;
        JsonObject coming = null;
        long frozenDays = 0;
        JsonArray freezes = bill.has("freezes") ? bill.getAsJsonArray("freezes") : new JsonArray();
        for (JsonElement e : freezes) {
            JsonObject f = e.getAsJsonObject();
            long from = daysFromToday(str(f, "startDate"));
            long to = daysFromToday(str(f, "endDate"));
            frozenDays += to - from + 1;
            if (from <= 0 && to >= 0) frozen = f;
            else if (from > 0) coming = f;
        }
        long allowance = -1;
        for (JsonElement e : stub.list("freezeAllowances")) {
            if (str(e.getAsJsonObject(), "serviceVariationId").equals(variationId)) allowance = e.getAsJsonObject().get("days").getAsLong();
        }

        boolean inHere = open != null && str(open, "billId").equals(str(bill, "billId"));
        String status;
        String text;
        if (inHere) {
            status = "Active";
            text = "Checked in at " + str(open, "in");
        } else if (frozen != null) {
            status = "Frozen";
            text = "Frozen till " + str(frozen, "endDate");
        } else if (daysFromToday(expiry) < 0) {
            status = "Expired";
            text = "Expired on " + expiry;
        } else if (daysFromToday(start) > 0) {
            status = "Upcoming";
            text = "Starts on " + start;
        } else if (used >= total) {
            status = "Completed";
            text = "All sessions used";
        } else {
            status = "Active";
            text = coming == null ? "Active" : "Active, frozen from " + str(coming, "startDate") + " to " + str(coming, "endDate");
        }
        boolean usable = status.equals("Active");
        long freezeLeft = allowance - frozenDays;

        JsonObject c = new JsonObject();
        c.addProperty("Studio_ID", branch == null ? "" : str(branch, "BussinesId"));
        c.addProperty("Studio_Name", branch == null ? "" : str(branch, "BussinessName"));
        c.addProperty("Service_Name", str(stub.serviceOfVariation(variationId), "serviceName"));
        c.addProperty("Bill_ID", Long.parseLong(str(bill, "billId")));
        c.addProperty("Service_Variation_Name", variation == null ? "" : str(variation, "serviceVariationName"));
        c.addProperty("Duration", variation == null ? "" : str(variation, "duration") + " months");
        c.addProperty("Total_Sessions", String.valueOf(total));
        c.addProperty("Used_Sessions", String.valueOf(used));
        c.addProperty("Pending_Sessions", String.valueOf(Math.max(0, total - used)));
        c.addProperty("Status", status);
        c.addProperty("Start_Date", start);
        c.addProperty("Expiry_date", expiry);
        c.addProperty("checkinStatus", usable ? "0" : "1");
        c.addProperty("clockStatus", open != null ? "1" : "0");
        c.addProperty("checkinText", text);
        c.addProperty("freze", String.valueOf(freezes.size()));
        c.addProperty("frezeStatus", allowance >= 0 && freezeLeft > 0 && daysFromToday(expiry) >= 0);
        c.addProperty("frezeCount", Math.max(0, freezeLeft));
        c.addProperty("Appointment_Status", usable);
        return c;
    }

    /**
     * AccessKey, invoiceType (the chosen types joined by commas: 1 proforma, 2 GST, 3 receipt),
     * memberId, billId, billPaidId -> Status, Message; each invoice sent is kept in data.sentInvoices.
     */
    Object sendInvoice(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject bill = stub.bill(r.get("billId"));
        if (bill == null || !str(bill, "memberId").equals(r.get("memberId"))) return fail("No such bill of this member");
        if (r.get("invoiceType").isEmpty()) return fail("Please select an invoice type");
        JsonObject member = stub.member(r.get("memberId"));
        JsonObject invoice = new JsonObject();
        invoice.addProperty("memberId", r.get("memberId"));
        invoice.addProperty("billId", r.get("billId"));
        invoice.addProperty("billPaidId", r.get("billPaidId"));
        invoice.addProperty("invoiceType", r.get("invoiceType"));
        invoice.addProperty("mail", str(member, "mail"));
        invoice.addProperty("date", BackendStub.today());
        stub.list("sentInvoices").add(invoice);
        return ok("Invoice sent to " + str(member, "mail"));
    }
}
