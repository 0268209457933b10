// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

import static com.renromex.attendance.stub.BackendStub.fail;
import static com.renromex.attendance.stub.BackendStub.ok;
import static com.renromex.attendance.stub.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Attendance: member and staff clock records, classes and class bookings.
 *
 * <p>data.clocks holds one record a member visit (see BackendStub#openClock), data.staffClocks one
 * a staff shift ({staffId, date, in, out}). data.classes is the weekly schedule ({classId,
 * className, serviceId, staffId, days [Mon..Sun], startTime, endTime, capacity}); data.classBookings
 * ({classId, memberId}) are the members booked into a class. A member's services are their bills
 * that have not expired; the app sends a bill id wherever it sends a service id.
 */
class AttendanceApi {
    /** Services that expire within this many days are listed at check-in. */
    static final int EXPIRY_NOTICE_DAYS = 7;

    private final BackendStub stub;

    AttendanceApi(BackendStub stub) {
        this.stub = stub;
        stub.on("MemberClock", this::memberClock);
        stub.on("Member", this::member);
        stub.on("GetStaff", this::getStaff);
        stub.on("StaffClockin", this::staffClockin);
        stub.on("StaffClockout", this::staffClockout);
        stub.on("ClassDisplay", this::classDisplay);
        stub.on("ClassMemberDisplay", this::classMemberDisplay);
        stub.on("AllMemberClassAttendance", this::allMemberClassAttendance);
        stub.on("MemberClassAttendance", this::memberClassAttendance);
        stub.on("OperatingHour", this::operatingHour);
    }

    /**
     * AccessKey, memberMobileNumber, ccode -> Status, MemberName, MemberID, ClockInTime ("" when
     * out), Service and ServiceId (the open visit's service and bill), Results [one a live bill:
     * ServiceExpiryDate, ServiceName, ServiceId (bill id), ServiceVariation, Service, Classes [today's
     * classes of the bill's service: ServiceId (bill id), Class_Name]].
     */
    Object member(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject member = stub.memberByMobile(r.get("memberMobileNumber"), r.get("ccode"));
        if (member == null) return fail("No member is registered with this mobile number");
        String memberId = str(member, "memberId");
        List<JsonObject> today = classesOn(new Date());
        JsonArray results = new JsonArray();
        for (JsonObject bill : stub.billsOf(memberId)) {
            if (daysFromToday(str(bill, "expiryDate")) < 0) continue;
            JsonObject service = stub.serviceOfVariation(str(bill, "serviceVariationId"));
            JsonObject s = new JsonObject();
            s.addProperty("ServiceExpiryDate", str(bill, "expiryDate"));
            s.addProperty("ServiceName", str(service, "serviceName"));
            s.addProperty("ServiceId", str(bill, "billId"));
            s.addProperty("ServiceVariation", str(stub.variation(str(bill, "serviceVariationId")), "serviceVariationName"));
            s.addProperty("Service", str(service, "serviceName"));
            JsonArray classes = new JsonArray();
            for (JsonObject c : today) {
                if (!str(c, "serviceId").equals(str(service, "serviceId"))) continue;
                JsonObject e = new JsonObject();
                e.addProperty("ServiceId", str(bill, "billId"));
                e.addProperty("Class_Name", str(c, "className"));
                classes.add(e);
            }
            s.add("Classes", classes);
            results.add(s);
        }
        JsonObject open = stub.openClock(memberId);
        JsonObject openBill = open == null ? null : stub.bill(str(open, "billId"));
        JsonObject o = ok("Member found");
        o.addProperty("MemberName", str(member, "name"));
        o.addProperty("MemberID", memberId);
        o.addProperty("ClockInTime", open == null ? "" : str(open, "in"));
        o.addProperty("Service", openBill == null ? "" : str(stub.serviceOfVariation(str(openBill, "serviceVariationId")), "serviceName"));
        o.addProperty("ServiceId", open == null ? "" : str(open, "billId"));
        o.add("Results", results);
        return o;
    }

    /** AccessKey, Staffid (the staff's check-in code) -> Status, StaffName, StaffID, ClockInTime ("" when out). */
    Object getStaff(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject staff = stub.staff(r.get("Staffid"));
        if (staff == null) return fail("No staff member has this check-in code");
        JsonObject open = openStaffClock(str(staff, "StaffID"));
        JsonObject o = ok("Staff found");
        o.addProperty("StaffName", str(staff, "StaffName"));
        o.addProperty("StaffID", str(staff, "StaffID"));
        o.addProperty("ClockInTime", open == null ? "" : str(open, "in"));
        return o;
    }

    /** AccessKey, StaffID -> Status, Message; opens a shift. */
    Object staffClockin(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        if (stub.staff(r.get("StaffID")) == null) return fail("No staff member has this check-in code");
        if (openStaffClock(r.get("StaffID")) != null) return fail("You are already checked in");
        JsonObject clock = new JsonObject();
        clock.addProperty("staffId", r.get("StaffID"));
        clock.addProperty("date", BackendStub.today());
        clock.addProperty("in", now());
        clock.addProperty("out", "");
        stub.list("staffClocks").add(clock);
        return ok("Checked In");
    }

    /** AccessKey, StaffID -> Status, Message; closes the open shift. */
    Object staffClockout(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject open = openStaffClock(r.get("StaffID"));
        if (open == null) return fail("You are not checked in");
        open.addProperty("out", now());
        return ok("Checked out");
    }

    /**
     * AccessKey, Start_Date (yyyy-MM-dd) -> Status, Results [the classes of that weekday by start
     * time: Class_Id, Class_Name, Staff_Name, Start_Time, End_Time, Check_Status ("0" nobody booked,
     * "2" full: as many booked members checked in with the class's service that day as it has
     * places, else "1" open)].
     */
    Object classDisplay(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(r.get("Start_Date"));
        } catch (ParseException e) {
            return fail("Please send the date as yyyy-MM-dd");
        }
        String day = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date);
        JsonArray results = new JsonArray();
        for (JsonObject c : classesOn(date)) {
            List<String> booked = bookings(str(c, "classId"));
            int attended = 0;
            for (String memberId : booked) {
                for (JsonElement e : stub.list("clocks")) {
                    JsonObject clock = e.getAsJsonObject();
                    JsonObject bill = stub.bill(str(clock, "billId"));
                    if (str(clock, "memberId").equals(memberId) && str(clock, "date").equals(day) && bill != null
                            && str(c, "serviceId").equals(serviceIdOf(bill))) {
                        attended++;
                        break;
                    }
                }
            }
            JsonObject e = new JsonObject();
            e.addProperty("Class_Id", str(c, "classId"));
            e.addProperty("Class_Name", str(c, "className"));
            e.addProperty("Staff_Name", str(stub.staff(str(c, "staffId")), "StaffName"));
            e.addProperty("Start_Time", str(c, "startTime"));
            e.addProperty("End_Time", str(c, "endTime"));
            e.addProperty("Check_Status", booked.isEmpty() ? "0" : attended >= c.get("capacity").getAsInt() ? "2" : "1");
            results.add(e);
        }
        JsonObject o = ok("Classes");
        o.add("Results", results);
        return o;
    }

    /**
     * AccessKey, Class_Date, Class_Id -> Status, Results [one a booked member: Bill_Id (their live
     * bill of the class's service, "" when none), Member_Id, Member_Name, Search_Mobile,
     * Member_Mobile, Member_Mail, Member_Image, Check_Status ("1" may check in: a bill with sessions
     * left and not in now, else "0"), clockStatus ("1" in, "0" out), Service_Details, Attd_Id].
     */
    Object classMemberDisplay(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject c = classById(r.get("Class_Id"));
        if (c == null) return fail("Class not found");
        String serviceName = str(stub.service(str(c, "serviceId")), "serviceName");
        JsonArray results = new JsonArray();
        for (String memberId : bookings(str(c, "classId"))) {
            JsonObject member = stub.member(memberId);
            JsonObject bill = liveBill(memberId, str(c, "serviceId"));
            boolean in = stub.openClock(memberId) != null;
            int left = bill == null ? 0 : bill.get("totalSessions").getAsInt() - bill.get("usedSessions").getAsInt();
            JsonObject e = new JsonObject();
            e.addProperty("Bill_Id", bill == null ? "" : str(bill, "billId"));
            e.addProperty("Member_Id", memberId);
            e.addProperty("Member_Name", str(member, "name"));
            e.addProperty("Search_Mobile", str(member, "mobile"));
            e.addProperty("Member_Mobile", str(member, "ccode") + " " + str(member, "mobile"));
            e.addProperty("Member_Mail", str(member, "mail"));
            e.addProperty("Member_Image", str(member, "image"));
            e.addProperty("Check_Status", left > 0 && !in ? "1" : "0");
            e.addProperty("clockStatus", in ? "1" : "0");
            e.addProperty("Service_Details", bill == null ? "No active " + serviceName + " service"
                    : str(stub.variation(str(bill, "serviceVariationId")), "serviceVariationName") + ", expires "
                    + str(bill, "expiryDate") + ", " + left + " sessions left");
            e.addProperty("Attd_Id", str(member, "attendanceId"));
            results.add(e);
        }
        JsonObject o = ok("Class members");
        o.add("Results", results);
        return o;
    }

    /** AccessKey, Class_id -> Status, Results [the booked members: memberName, memberMail, memberMobile]. */
    Object allMemberClassAttendance(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        if (classById(r.get("Class_id")) == null) return fail("Class not found");
        JsonArray results = new JsonArray();
        for (String memberId : bookings(r.get("Class_id"))) {
            JsonObject member = stub.member(memberId);
            JsonObject e = new JsonObject();
            e.addProperty("memberName", str(member, "name"));
            e.addProperty("memberMail", str(member, "mail"));
            e.addProperty("memberMobile", str(member, "mobile"));
            results.add(e);
        }
        JsonObject o = ok("Booked members");
        o.add("Results", results);
        return o;
    }

    /**
     * AccessKey, Class_id, memberMobile, ccode -> Status, Message; books the member into the class
     * when they hold a live bill of its service and a place is free.
     */
    Object memberClassAttendance(BackendStub.Req r) {
        if (stub.session(r.get("AccessKey")) == null) return fail(BackendStub.EXPIRED);
        JsonObject c = classById(r.get("Class_id"));
        if (c == null) return fail("Class not found");
        JsonObject member = stub.memberByMobile(r.get("memberMobile"), r.get("ccode"));
        if (member == null) return fail("No member is registered with this mobile number");
        List<String> booked = bookings(str(c, "classId"));
        if (booked.contains(str(member, "memberId"))) return fail(str(member, "name") + " is already booked");
        if (liveBill(str(member, "memberId"), str(c, "serviceId")) == null) {
            return fail(str(member, "name") + " has no active " + str(stub.service(str(c, "serviceId")), "serviceName") + " service");
        }
        if (booked.size() >= c.get("capacity").getAsInt()) return fail("The class is full");
        JsonObject booking = new JsonObject();
        booking.addProperty("classId", str(c, "classId"));
        booking.addProperty("memberId", str(member, "memberId"));
        stub.list("classBookings").add(booking);
        return ok(str(member, "name") + " is booked into " + str(c, "className"));
    }

    /** AccessKey -> Status, Message; records that the session's branch opened today (data.operatingDays). */
    Object operatingHour(BackendStub.Req r) {
        JsonObject session = stub.session(r.get("AccessKey"));
        if (session == null) return fail(BackendStub.EXPIRED);
        for (JsonElement e : stub.list("operatingDays")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "BranchID").equals(str(session, "BranchID")) && str(d, "date").equals(BackendStub.today())) {
                return ok("Already open since " + str(d, "time"));
            }
        }
        JsonObject day = new JsonObject();
        day.addProperty("BranchID", str(session, "BranchID"));
        day.addProperty("date", BackendStub.today());
        day.addProperty("time", now());
        stub.list("operatingDays").add(day);
        return ok("Open since " + now());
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
        String now = now();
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

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    private JsonObject openStaffClock(String staffId) {
        for (JsonElement e : stub.list("staffClocks")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "staffId").equals(staffId) && str(c, "out").isEmpty()) return c;
        }
        return null;
    }

    private JsonObject classById(String classId) {
        for (JsonElement e : stub.list("classes")) {
            if (str(e.getAsJsonObject(), "classId").equals(classId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The classes held on that date's weekday, by start time. */
    private List<JsonObject> classesOn(Date date) {
        String day = new SimpleDateFormat("EEE", Locale.US).format(date);
        List<JsonObject> classes = new ArrayList<>();
        for (JsonElement e : stub.list("classes")) {
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("days")) {
                if (d.getAsString().equals(day)) classes.add(e.getAsJsonObject());
            }
        }
        classes.sort(Comparator.comparing(c -> str(c, "startTime")));
        return classes;
    }

    /** The ids of the members booked into a class. */
    private List<String> bookings(String classId) {
        List<String> members = new ArrayList<>();
        for (JsonElement e : stub.list("classBookings")) {
            if (str(e.getAsJsonObject(), "classId").equals(classId)) members.add(str(e.getAsJsonObject(), "memberId"));
        }
        return members;
    }

    private String serviceIdOf(JsonObject bill) {
        return str(stub.serviceOfVariation(str(bill, "serviceVariationId")), "serviceId");
    }

    /** The member's first bill of this service that has not expired, or null. */
    private JsonObject liveBill(String memberId, String serviceId) {
        for (JsonObject bill : stub.billsOf(memberId)) {
            if (daysFromToday(str(bill, "expiryDate")) >= 0 && serviceIdOf(bill).equals(serviceId)) return bill;
        }
        return null;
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
