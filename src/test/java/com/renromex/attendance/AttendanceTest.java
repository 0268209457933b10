/*
 * Drives the front-desk attendance screens end to end under Robolectric against the stub backend
 * that AppTestBase starts before each test and stops after it. Each test seeds or edits the stub's
 * data lists, builds one screen with an intent and clicks through it. It then takes the intent of
 * the next started activity and builds that screen with open, so a flow is followed one screen at
 * a time. Assertions cover visible text and toasts as well as what the stub recorded: its request
 * log, clock records and bills. signIn runs before every test and stores a session key made by the
 * stub.
 */
package com.renromex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renromex.attendance.Models.ClassModel;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.activities.CheckInDetailsActivity;
import com.renromex.attendance.activities.ChooseRole;
import com.renromex.attendance.activities.ClassDetailsActivity;
import com.renromex.attendance.activities.ClockinActivity;
import com.renromex.attendance.activities.ClockoutActivity;
import com.renromex.attendance.activities.HomeActivity;
import com.renromex.attendance.activities.MemberDetailsActivity;
import com.renromex.attendance.activities.ReservedAndBookedMembersActivity;
import com.renromex.attendance.activities.ScanActivity;
import com.renromex.attendance.activities.StaffActivity;
import com.renromex.attendance.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Member and staff check-in and check-out, classes, booked members and the role screen, on a front-desk tablet. */
@Config(qualifiers = "w600dp-h960dp")
public class AttendanceTest extends AppTestBase {

    @Before
    public void signIn() {
        // The key is made by this test's own stub, which is created anew before each test, so no
        // session outlives its test.
        PrefUtils.setPreference(app, "access_key", stub.newSession("desk", "101"));
        PrefUtils.setPreference(app, "business_name", "RenroFit Kothrud");
    }

    /** ScanActivity of this type (0 member, 1 staff) after the code is typed and Go pressed. */
    private ScanActivity scan(int type, String code) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up below.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra("type", type)).setup().get();
        // Only member scans (type 0) wait for the country-code spinner to be filled, because the
        // member code is checked as a mobile number; staff codes skip this wait.
        if (type == 0) waitFor(() -> ((Spinner) scan.findViewById(R.id.spinCountryCode3)).getSelectedItem() != null);
        ((EditText) scan.findViewById(R.id.etCheckInCode)).setText(code);
        // Returns without waiting for the lookup; callers wait for its result through nextStarted
        // or waitFor, or read a toast the click raised.
        scan.findViewById(R.id.btnGo).performClick();
        return scan;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once if the app started a different screen from the one expected, then builds
        // that screen from the same intent so its extras reach it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of a list's rows' views with this id. */
    private List<String> texts(RecyclerView list, int id) {
        // Reads only the rows that are attached as children, not every adapter item, so callers
        // first use row() to wait until enough rows are laid out.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A stored visit of today from 07:15 that is still open. */
    private JsonObject visitToday(String memberId, String billId) {
        // An empty out time marks the visit as still open; a scan of such a member leads to
        // ClockoutActivity instead of ClockinActivity, as memberCheckOutClosesTheVisit shows.
        JsonObject clock = new JsonObject();
        clock.addProperty("memberId", memberId);
        clock.addProperty("billId", billId);
        clock.addProperty("date", BackendStub.today());
        clock.addProperty("in", "07:15:00");
        clock.addProperty("out", "");
        // The record goes straight into the stub's clocks list and is returned, so a test can
        // later see the same object changed when the visit is closed.
        stub.list("clocks").add(clock);
        return clock;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void memberCheckInListsServicesAndClassesAndShowsWhatIsDue() {
        // A birthday of today is what brings the birthday greeting on the details screen at the
        // end.
        stub.member("1001").addProperty("birthday", BackendStub.today());
        ScanActivity scan = scan(0, "9876543210");
        ClockinActivity clockin = open(ClockinActivity.class, nextStarted());
        // Once the member is found, the scan screen finishes itself.
        assertTrue(scan.isFinishing());
        assertEquals("Welcome Rahul Sharma", text(clockin, R.id.tvMemberName));
        RecyclerView services = clockin.findViewById(R.id.serviceList);
        RecyclerView classes = clockin.findViewById(R.id.classesList);
        // Waits until the second service row is laid out before reading the service names.
        row(services, 1);
        assertTrue(texts(services, R.id.servicesRadio).get(1).contains("Yoga 12 sessions"));
        row(classes, 0);
        List<String> names = texts(classes, R.id.servicesRadio);
        assertTrue(names.contains("Morning Yoga") && names.contains("Strength Basics"));

        // The class row is found by its name rather than by a fixed position in the list.
        classes.getChildAt(names.indexOf("Morning Yoga")).findViewById(R.id.servicesRadio).performClick();
        clockin.findViewById(R.id.btnCheckIn).performClick();
        CheckInDetailsActivity details = open(CheckInDetailsActivity.class, nextStarted());
        // The open clock is recorded against bill 5002, and since that bill has an amount pending
        // the app goes to CheckInDetailsActivity rather than home.
        assertEquals("5002", stub.openClock("1001").get("billId").getAsString());
        assertEquals("Pending Amount : 1000", text(details, R.id.tvPendingPayments));
        assertEquals("Happy Birthday Rahul Sharma!", text(details, R.id.tvBirthday));
    }

    @Test
    public void memberCheckInWithNothingDueGoesHomeAndErrorsStayOnScreen() {
        // An empty birthday keeps the greeting out of this flow.
        stub.member("1002").addProperty("birthday", "");
        scan(0, "9876543211");
        ClockinActivity clockin = open(ClockinActivity.class, nextStarted());
        clockin.findViewById(R.id.btnCheckIn).performClick();
        // Check-in with no service selected is refused with a toast, and the screen stays open.
        assertEquals("Please select the service", ShadowToast.getTextOfLatestToast());
        row(clockin.findViewById(R.id.serviceList), 0).findViewById(R.id.servicesRadio).performClick();
        clockin.findViewById(R.id.btnCheckIn).performClick();
        // With nothing pending, check-in leads straight to HomeActivity.
        open(HomeActivity.class, nextStarted());
        assertEquals("5003", stub.openClock("1002").get("billId").getAsString());

        // A five-digit code fails the length check and gives the mobile-number toast.
        scan(0, "98765");
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        // The count is taken before the unknown number is scanned, so the wait below needs at
        // least two new requests at the stub before the "No member" toast is accepted.
        int sent = stub.requests.size();
        ScanActivity unknown = scan(0, "9000000000");
        waitFor(() -> stub.requests.size() > sent + 1 && ShadowToast.getTextOfLatestToast().startsWith("No member"));
        // An unknown member leaves the scan screen open for another try.
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void memberCheckOutClosesTheVisit() {
        // An open visit today on bill 5001 turns the next scan of this member into a check-out.
        JsonObject clock = visitToday("1001", "5001");
        scan(0, "9876543210");
        ClockoutActivity clockout = open(ClockoutActivity.class, nextStarted());
        assertEquals("Rahul Sharma", text(clockout, R.id.tvMemberName));
        assertEquals("Gym", text(clockout, R.id.tvCheckOutServiceName));
        assertEquals("Check-in time: 07:15:00", text(clockout, R.id.tvClockOutTime));
        clockout.findViewById(R.id.btnCheckOut).performClick();
        open(HomeActivity.class, nextStarted());
        // The stub filled the out time of the same record, which closes the visit.
        assertFalse(clock.get("out").getAsString().isEmpty());
        // With the visit closed, a new scan of the same member leads to check-in again.
        scan(0, "9876543210");
        open(ClockinActivity.class, nextStarted());
    }

    @Test
    public void staffClockInThenClockOut() {
        // Type 1 scans a staff code; with no open shift the scan opens StaffActivity.
        scan(1, "12");
        StaffActivity staff = open(StaffActivity.class, nextStarted());
        assertEquals("Welcome Rohan Mehta", text(staff, R.id.tvStaffName));
        staff.findViewById(R.id.btnStaffClock).performClick();
        open(HomeActivity.class, nextStarted());
        scan(1, "12");
        ClockoutActivity clockout = open(ClockoutActivity.class, nextStarted());
        assertEquals("Rohan Mehta", text(clockout, R.id.tvMemberName));
        clockout.findViewById(R.id.btnCheckOut).performClick();
        open(HomeActivity.class, nextStarted());
        // The last request the stub saw shows the check-out went to the staff endpoint rather than
        // the member one.
        assertEquals("StaffClockout", stub.requests.get(stub.requests.size() - 1).get("_endpoint"));
        scan(1, "12");
        // After clocking out, the same code opens StaffActivity again, so the cycle can repeat.
        open(StaffActivity.class, nextStarted());
    }

    @Test
    public void classCheckInFromTodaysClassesSearchesAndChecksInABookedMember() {
        // Built without an intent; the screen loads today's classes from the stub.
        ClassDetailsActivity classes = Robolectric.buildActivity(ClassDetailsActivity.class).setup().get();
        RecyclerView list = classes.findViewById(R.id.recyclerView);
        row(list, 1);
        List<String> names = texts(list, R.id.tvClassName);
        View yoga = list.getChildAt(names.indexOf("Morning Yoga"));
        assertEquals("Neha Kulkarni", ((TextView) yoga.findViewById(R.id.tvStaffName)).getText().toString());
        assertEquals("Check in", ((TextView) yoga.findViewById(R.id.btnEnter)).getText().toString());
        yoga.findViewById(R.id.btnEnter).performClick();
        Intent members = nextStarted();
        // The class row hands its id to the members screen as a string extra.
        assertEquals("1", members.getStringExtra("class_id"));

        MemberDetailsActivity detail = open(MemberDetailsActivity.class, members);
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        row(rows, 1);
        SearchView search = detail.findViewById(R.id.searchView);
        // Each query, a name fragment, a member id and a mobile number, must narrow the list to
        // one and the same row.
        for (String query : new String[]{"pri", "1002", "9876543211"}) {
            search.setQuery(query, true);
            waitFor(() -> rows.getChildCount() == 1);
            assertEquals("Priya Sharma", texts(rows, R.id.tvMemberName).get(0));
        }
        rows.getChildAt(0).findViewById(R.id.btnCheckIn).performClick();
        // Checking a member in from this list goes back to ClassDetailsActivity.
        assertEquals(ClassDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("5003", stub.openClock("1002").get("billId").getAsString());

        // The same intent opened again shows the checked-in member without a check-in button while
        // the other booked member keeps one.
        MemberDetailsActivity again = open(MemberDetailsActivity.class, members);
        RecyclerView after = again.findViewById(R.id.recyclerView);
        row(after, 1);
        int priya = texts(after, R.id.tvMemberName).indexOf("Priya Sharma");
        assertEquals(View.GONE, after.getChildAt(priya).findViewById(R.id.btnCheckIn).getVisibility());
        // With exactly two rows, 1 - priya is the index of the other row: 0 gives 1 and 1 gives 0.
        assertEquals(View.VISIBLE, after.getChildAt(1 - priya).findViewById(R.id.btnCheckIn).getVisibility());
    }

    @Test
    public void classesWithoutBookingsOrFullOpenNoCheckIn() {
        // Index 1 is removed before index 0, so the second removal still hits the element first
        // meant.
        stub.list("classBookings").remove(1);
        stub.list("classBookings").remove(0);
        // A capacity of 1 on the class at index 3, together with the open visit added next, sets
        // up the "Class full" label checked below.
        stub.list("classes").get(3).getAsJsonObject().addProperty("capacity", 1);
        visitToday("1001", "5001");
        ClassDetailsActivity classes = Robolectric.buildActivity(ClassDetailsActivity.class).setup().get();
        RecyclerView list = classes.findViewById(R.id.recyclerView);
        row(list, 1);
        List<String> names = texts(list, R.id.tvClassName);
        View yoga = list.getChildAt(names.indexOf("Morning Yoga"));
        View strength = list.getChildAt(names.indexOf("Strength Basics"));
        // A class with no bookings hides its check-in button altogether.
        assertEquals(View.GONE, yoga.findViewById(R.id.btnEnter).getVisibility());
        assertEquals("Class full", ((TextView) strength.findViewById(R.id.btnEnter)).getText().toString());
        strength.findViewById(R.id.btnEnter).performClick();
        yoga.findViewById(R.id.rootLayout).performClick();
        // The full class's button and the unbooked class's row each give this toast, two toasts in
        // all, and no activity is started.
        assertEquals("Check-in not available", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bookedMembersListAndBookingByMobile() {
        // The class is handed to the screen through the model extra, built here by hand with check
        // status "1".
        ClassModel model = new ClassModel();
        model.setClass_Id("2");
        model.setClass_Name("Power Yoga");
        model.setCheck_Status("1");
        ReservedAndBookedMembersActivity booked = Robolectric.buildActivity(ReservedAndBookedMembersActivity.class,
                new Intent(app, ReservedAndBookedMembersActivity.class).putExtra("model", model)).setup().get();
        RecyclerView list = booked.findViewById(R.id.recyclerView);
        // The row's enter button brings CheckInFragment into the rootLayout container, which the
        // wait below polls for.
        row(list, 0).findViewById(R.id.btnEnter).performClick();
        assertEquals("9876543211", texts(list, R.id.tvMobileNumber).get(0));
        CheckInFragment[] shown = new CheckInFragment[1];
        // Looked up through getFragmentManager, the framework's fragment manager, and polled until
        // the fragment is attached.
        waitFor(() -> (shown[0] = (CheckInFragment) booked.getFragmentManager().findFragmentById(R.id.rootLayout)) != null);
        CheckInFragment fragment = shown[0];
        waitFor(() -> ((Spinner) fragment.getView().findViewById(R.id.spinCountryCode)).getSelectedItem() != null);
        fragment.etAttendanceId.setText("9876543210");
        fragment.btnGo.performClick();
        // A successful booking by mobile removes the fragment and toasts which member went into
        // which class.
        waitFor(() -> booked.getFragmentManager().findFragmentById(R.id.rootLayout) == null);
        assertEquals("Rahul Sharma is booked into Power Yoga", ShadowToast.getTextOfLatestToast());
        // onRefreshComplete is called directly to reload the list, which then holds two booked
        // members, the new one among them.
        booked.onRefreshComplete();
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(list, R.id.tvMemberName).contains("Rahul Sharma"));
    }

    @Test
    public void chooseRoleOpensScanAndSendsOperatingHourOnANewDay() {
        ChooseRole role = Robolectric.buildActivity(ChooseRole.class).setup().get();
        // On a first launch the screen sends exactly one request, OperatingHour.
        waitFor(() -> stub.requests.size() == 1);
        assertEquals("OperatingHour", stub.requests.get(0).get("_endpoint"));
        role.findViewById(R.id.staff).performClick();
        // The staff button opens the scan screen with type 1.
        assertEquals(1, nextStarted().getIntExtra("type", -1));

        // With today stored as the login date, a new ChooseRole goes on to the member scan (type
        // 0) by itself and sends no new request, so the count stays at 1.
        PrefUtils.setPreference(app, "login_date", Utils.sdbToday());
        Robolectric.buildActivity(ChooseRole.class).setup();
        Intent scan = nextStarted();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(0, scan.getIntExtra("type", -1));
        assertEquals(1, stub.requests.size());
    }
}

