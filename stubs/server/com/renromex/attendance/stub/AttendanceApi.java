// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.BackendStub.fail;
import static com.renromex.attendance.stub.BackendStub.ok;
import static com.renromex.attendance.stub.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Attendance: member and staff clock records, classes and class bookings.
 *
 * <p>data.clocks holds one record a member visit (see BackendStub#openClock).
 */
class AttendanceApi {
    /** Services that expire within this many days are listed at check-in. */
    static final int EXPIRY_NOTICE_DAYS = 7;

    private final BackendStub stub;

    AttendanceApi(BackendStub stub) {
        this.stub = stub;
        stub.on("MemberClock", this::memberClock);
    }

    /**
     * AccessKey, Memberid, Serviceid (the bill id), ClockinStatus ("0" in, "1" out; absent: the
     * other of the member's state) -> Status, Message ("Checked In" / "Checked out"); a check-in also
     * Results {memberBirthday, memberExpiryService [{serviceName, serviceVariationName,
     * serviceExpiry}], pendingBills {pendingMessage, pendingAmount}}.
     */
    Object memberClock(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject member = stub.member(r.get("Memberid"));
        if (member == null) return fail("Member not found");
        String memberId = str(member, "memberId");
        JsonObject open = stub.openClock(memberId);
        String status = r.get("ClockinStatus");
        if (status.isEmpty()) status = open == null ? "0" : "1";
        String now = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        if (status.equals("1")) {
            if (open == null) return fail("The member is not checked in");
            open.addProperty("out", now);
            return ok("Checked out");
        }
        if (open != null) return fail("The member is already checked In");
        JsonObject bill = stub.bill(r.get("Serviceid"));
        if (bill == null || !str(bill, "memberId").equals(memberId)) return fail("Please select a service of this member");
        long daysLeft = daysFromToday(str(bill, "expiryDate"));
        if (daysLeft < 0) return fail("This service expired on " + str(bill, "expiryDate"));
        if (bill.get("usedSessions").getAsInt() >= bill.get("totalSessions").getAsInt()) {
            return fail("All sessions of this service are used");
        }
        bill.addProperty("usedSessions", bill.get("usedSessions").getAsInt() + 1);
        JsonObject clock = new JsonObject();
        clock.addProperty("memberId", memberId);
        clock.addProperty("billId", str(bill, "billId"));
        clock.addProperty("date", BackendStub.today());
        clock.addProperty("in", now);
        clock.addProperty("out", "");
        stub.list("clocks").add(clock);

        JsonObject results = new JsonObject();
        String birthday = str(member, "birthday");
        boolean birthdayToday = birthday.length() >= 5 && BackendStub.today().startsWith(birthday.substring(0, 5));
        results.addProperty("memberBirthday", birthdayToday ? "Happy Birthday " + str(member, "name") + "!" : "");
        JsonArray expiring = new JsonArray();
        double pending = 0;
        for (JsonObject b : stub.billsOf(memberId)) {
            long left = daysFromToday(str(b, "expiryDate"));
            JsonObject variation = stub.variation(str(b, "serviceVariationId"));
            if (left >= 0 && left <= EXPIRY_NOTICE_DAYS && variation != null) {
                JsonObject e = new JsonObject();
                e.addProperty("serviceName", str(stub.serviceOfVariation(str(b, "serviceVariationId")), "serviceName"));
                e.addProperty("serviceVariationName", str(variation, "serviceVariationName"));
                e.addProperty("serviceExpiry", str(b, "expiryDate"));
                expiring.add(e);
            }
            pending += b.get("amount").getAsDouble() - b.get("paid").getAsDouble();
        }
        results.add("memberExpiryService", expiring);
        JsonObject pendingBills = new JsonObject();
        pendingBills.addProperty("pendingMessage", pending > 0 ? "Payment pending" : "");
        pendingBills.addProperty("pendingAmount", pending > 0 ? String.valueOf(Math.round(pending)) : "0");
        results.add("pendingBills", pendingBills);
        JsonObject o = ok("Checked In");
        o.add("Results", results);
        return o;
    }

    /** Days from today to a dd-MM-yyyy date (negative when it is past). */
    static long daysFromToday(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        try {
            long diff = format.parse(date).getTime() - format.parse(BackendStub.today()).getTime();
            return TimeUnit.MILLISECONDS.toDays(diff);
        } catch (ParseException e) {
            return -1;
        }
    }
}
