/*
 * Drives the member-service screens under Robolectric against the backend kept in stub, and checks
 * both what each screen shows and what that backend records. Each test opens a screen with
 * Robolectric.buildActivity and taps its views. It then reads stub.data, stub.requests or
 * stub.storedFiles to confirm what was saved. The helpers share main-looper and ShadowDialog
 * state: pick needs a picker as the latest dialog, answer and crop consume the screen's next
 * started activity for result, and select first waits for progress dialogs to close. Results of
 * child screens go back to the parent through receiveResult, so parent lists reload and can be
 * checked again.
 */
package com.renromex.attendance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renromex.attendance.Utils.ImageProcessingLabActivity;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.activities.AddAppointmentActivity;
import com.renromex.attendance.activities.AddDocumentActivity;
import com.renromex.attendance.activities.AppointmentActivity;
import com.renromex.attendance.activities.AppointmentEditActivity;
import com.renromex.attendance.activities.ClockoutActivity;
import com.renromex.attendance.activities.DocumentActivity;
import com.renromex.attendance.activities.FeedBackActivity;
import com.renromex.attendance.activities.FreezeActivity;
import com.renromex.attendance.activities.MemberActivity;
import com.renromex.attendance.activities.ReferralActivity;
import com.renromex.attendance.activities.RequestActivity;
import com.renromex.attendance.activities.SaveBillActivity;
import com.renromex.attendance.activities.ViewProfileActivity;
import com.renromex.attendance.activities.WebAppInterfacee;
import com.renromex.attendance.interfaces.WebAppInterface;
import com.renromex.attendance.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/** Appointments, documents, freeze, referral, change requests and the member web pages. */
public class ServicesTest extends AppTestBase {
    /**
     * Access key of the session made for each test; the web page test expects this exact value
     * inside the loaded URLs.
     */
    private String key;

    /**
     * Runs before every test: it makes a desk session for business 101 and stores its key and the
     * business id as preferences, so each screen builds its requests from them.
     */
    @Before
    public void signedInAtTheDesk() {
        key = stub.newSession("desk", "101");
        PrefUtils.setPreference(app, "access_key", key);
        PrefUtils.setPreference(app, "business_id", "101");
        // YO_IMAGE is static and so outlives any activity; clearing it keeps a picture set by an
        // earlier test from reaching this one.
        YoConstants.YO_IMAGE = null;
        // Granted up front so the pickers and the camera start without a permission request; the
        // last web test withdraws the camera grant itself to reach the refusal path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---------------------------------------------------------------- helpers

    private void select(Spinner spinner, String item) {
        // As a user would, waits for the progress dialogs to go: a late reply may refill the list.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())
                && spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        // The wait above also needs more than one entry, so a list holding a single item is
        // treated as not yet filled. The first item whose toString equals the label exactly is
        // chosen, and settle then lets layout run so the selection listener fires.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        // A label that is missing fails the test with its name, rather than leaving the spinner on
        // its old choice and failing later for an unclear reason.
        throw new AssertionError(item + " not offered");
    }

    /** Lets a few frames pass, as between a user's taps: spinners report their selection on layout. */
    private static void settle() {
        // Moves the paused main looper's clock on by 100 ms and runs every task due by then,
        // including posted layout passes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A day from today, with the picker's date parts and as dd-MM-yyyy. */
    private static Calendar day(int fromToday) {
        // Keeps the current time of day and moves only the date. Calendar.add rolls over month and
        // year ends, so one day after the last day of a month is the first day of the next.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return c;
    }

    private static String ddMMyyyy(Calendar c) {
        // Locale.US keeps the digits Western whatever the default locale is, so the text matches
        // the stored dd-MM-yyyy strings: zero-padded day and month, then a four-digit year.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    /** Sets the open date picker (and the time picker it chains to, when hour >= 0) and confirms. */
    private void pick(Calendar date, int hour, int minute) {
        // Passing null skips the date picker and only confirms a time picker that is already open.
        if (date != null) {
            // Assumes the tap before this call opened a date picker; a ClassCastException here
            // means it did not.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the screen's date listener run and, when it chains one, open the time
            // picker that the next branch takes as the latest dialog.
            shadowOf(getMainLooper()).idle();
        }
        // A negative hour, as in the freeze test, means the field takes a date only.
        if (hour >= 0) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, minute);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The last idle runs the listeners that write the chosen value into the field before the
        // caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Only the day of this value is compared, through ddMMyyyy, so the time part of the picker's
     * maximum does not matter.
     */
    private static Calendar maxOfLatestPicker() {
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate());
        return max;
    }

    private static String text(View parent, int id) {
        // The cast also works for EditText and Button, since both extend TextView; tests read edit
        // fields and the update button's label this way.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int shown(RecyclerView list) {
        // Counts the adapter's items, not the views laid out, and gives 0 while the screen has not
        // yet set an adapter, so waitFor can poll it right after the screen opens.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Reads only the child views attached now, so rows outside the laid-out area are missing. It
     * suits short lists, where shown gives the full count.
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    /**
     * Takes the last element, which is the record appended most recently; an empty array makes
     * get(-1) throw.
     */
    private JsonObject last(String list) {
        JsonArray a = stub.data.getAsJsonArray(list);
        return a.get(a.size() - 1).getAsJsonObject();
    }

    /**
     * Matches on the string form of appointmentId. It gives null when no appointment has that id,
     * so chained calls on the result would throw.
     */
    private JsonObject appointment(String id) {
        for (JsonElement e : stub.data.getAsJsonArray("appointments")) {
            if (e.getAsJsonObject().get("appointmentId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Gives the earliest recorded request to that endpoint, so a repeated call is not seen here.
     * It gives null while none has arrived, which is what the waitFor conditions poll for.
     */
    private Map<String, String> request(String endpoint) {
        for (Map<String, String> r : stub.requests) if (r.get("_endpoint").equals(endpoint)) return r;
        return null;
    }

    /** A small file in the app's cache folder, as a picker would hand it back. */
    private Uri file(String name, boolean picture) throws IOException {
        // Written into the app's cache folder so the screen can open it through the file Uri, as
        // it would open a picked file.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (picture) {
                // A black 80 by 60 JPEG written by ImageIO, enough for the crop screen to load.
                ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } else {
                // The text bytes written here are what later assertions compare against the stored
                // upload.
                out.write("a freeze note".getBytes());
            }
        }
        return Uri.fromFile(f);
    }

    /** Answers the activity's last started picker with the file. */
    private void answer(Activity screen, Uri picked) {
        // getNextStartedActivityForResult removes the entry from the shadow's queue, so each call
        // answers one started picker, and a second call needs a second start.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK with the Uri as the intent's data to the screen's onActivityResult.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Picks Document in the screen's chooser, answers it with this file and waits for its name. */
    private void chooseDocument(Activity screen, String name) throws IOException {
        // Item 0 of the chooser dialog is the document option; item 1, used in the document test,
        // opens the camera.
        screen.findViewById(R.id.layChooseFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        answer(screen, file(name, false));
        // Waits rather than asserting at once, because the label can change only after further
        // work on the main looper.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.tvChooseFile).equals(name));
    }

    /** Takes the crop screen that the activity opened, confirms it and hands its result back. */
    private void crop(Activity screen) {
        // A one-element array lets the lambda hand the found intent out of the wait.
        Intent[] opened = new Intent[1];
        // Peeking first keeps waitFor polling while nothing has started, and the intent is taken
        // off the queue only once it is there.
        waitFor(() -> (opened[0] = shadowOf(screen).peekNextStartedActivityForResult() == null ? null
                : shadowOf(screen).getNextStartedActivityForResult().intent) != null);
        assertEquals(ImageProcessingLabActivity.class.getName(), opened[0].getComponent().getClassName());
        // The crop screen is built from the same intent and its OK button is pressed before the
        // result goes back to the waiting screen.
        Robolectric.buildActivity(ImageProcessingLabActivity.class, opened[0]).setup().get().findViewById(R.id.btnCropOk).performClick();
        // The result has no data, so the waiting screen must find the cropped picture somewhere
        // other than the result intent.
        shadowOf(screen).receiveResult(opened[0], Activity.RESULT_OK, null);
    }

    // ---------------------------------------------------------------- appointments

    private AppointmentActivity appointments() {
        // appointmentStatus 1 reaches the add form, which later sends it as Appointment_Status.
        Intent open = new Intent(app, AppointmentActivity.class).putExtra(YoConstants.MEMBER_ID, 1001)
                .putExtra("mobileNumber", "9876543210").putExtra("memberName", "Rahul Sharma").putExtra("appointmentStatus", 1);
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.dataList);
        // The seeded member has three appointments; other tests click rows 0 to 2 by position, so
        // this wait must finish before they touch the list.
        waitFor(() -> shown(list) == 3);
        return screen;
    }

    /**
     * Covers the list filter, the one-time add form with its checks, a failed save that leaves the
     * form open, and the saved record showing in the refreshed list.
     */
    @Test
    public void appointmentListFiltersAndAOneTimeAppointmentIsAddedWithStaffAndMessage() {
        AppointmentActivity screen = appointments();
        RecyclerView list = screen.findViewById(R.id.dataList);
        assertEquals("05-12-2026 18:00:00", text(list.getChildAt(0), R.id.tvDateTime));
        assertEquals("Service expires 30-11-2030", text(list.getChildAt(0), R.id.tvExpiry));
        // Completed leaves one of the three appointments and All brings back all three; each
        // change reloads, so the count is awaited.
        select(screen.findViewById(R.id.spinFilter), "Completed");
        waitFor(() -> shown(list) == 1);
        select(screen.findViewById(R.id.spinFilter), "All");
        waitFor(() -> shown(list) == 3);

        // A reply without service data leaves the unrestricted type an empty service list.
        BackendStub.Handler fields = stub.handlers.get("getAppointmentCustomization");
        // Wraps the handler in place: it builds the usual reply and then removes serviceData from
        // Results, while every other part of the reply stays as before.
        stub.on("getAppointmentCustomization", q -> {
            JsonObject reply = (JsonObject) fields.handle(q);
            reply.getAsJsonObject("Results").remove("serviceData");
            return reply;
        });
        screen.findViewById(R.id.fab).performClick();
        // The form is built from the intent the list screen started, so it gets the same extras as
        // in the app.
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddAppointmentActivity form = Robolectric.buildActivity(AddAppointmentActivity.class, add).setup().get();
        waitFor(() -> form.findViewById(R.id.layApptCat).getVisibility() == View.VISIBLE);
        // Settling after the category row shows lets the spinners lay out and report their first
        // selection before any tap.
        settle();
        form.findViewById(R.id.complementry).performClick();
        select(form.findViewById(R.id.spinAppointments), "Diet consultation");
        // With serviceData removed, the service spinner for this type has no entries.
        assertEquals(0, ((Spinner) form.findViewById(R.id.spinService)).getCount());
        form.findViewById(R.id.etDateTime).performClick();
        Calendar tomorrow = day(1);
        pick(tomorrow, 10, 30);
        // The checks come in a fixed order: staff is required before the message is checked.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select staff", ShadowToast.getTextOfLatestToast());
        select(form.findViewById(R.id.spinStaff), "Neha Kulkarni");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter message", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etMessage)).setText("Knee pain review");
        assertEquals("1", request("getAppointmentCustomization").get("Appointment_Status"));
        // Points the server property at an address where the request fails. The toast names the
        // address, and the form stays open so the same input can be saved again.
        System.setProperty("attendance.server", "http://127.0.0.1:1/");
        form.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        assertFalse(form.isFinishing());
        // Restoring the server lets the same form retry its save and finish.
        System.setProperty("attendance.server", stub.url());
        form.findViewById(R.id.btnSave).performClick();
        waitFor(form::isFinishing);

        JsonObject saved = last("appointments");
        String at = saved.get("dateTime").getAsString();
        // Only the first 16 characters, date and hours:minutes, are compared, since the stored
        // value also has seconds.
        assertEquals(ddMMyyyy(tomorrow) + " 10:30", at.substring(0, 16));
        // Member, type, category, staff id and message are joined with spaces so a single
        // comparison checks all five fields.
        assertEquals("1001 1 1 13 Knee pain review", saved.get("memberId").getAsString() + " " + saved.get("typeId").getAsString()
                + " " + saved.get("category").getAsString() + " " + saved.get("staffId").getAsString() + " " + saved.get("message").getAsString());
        // Returning RESULT_OK to the list screen makes it reload; it then shows four rows, one of
        // them with the stored time exactly.
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> shown(list) == 4);
        assertTrue(rows(list, R.id.tvDateTime).contains(at));
    }

    /**
     * A form opened without a bill id or appointment status, where Add Bill saves the appointment
     * first and then starts billing for the chosen service variation.
     */
    @Test
    public void addBillAfterTheStaffLoginSavesTheAppointmentAndAsksBillingForTheVariation() {
        Intent add = new Intent(app, AddAppointmentActivity.class).putExtra(YoConstants.MEMBER_ID, 1001)
                .putExtra("memberName", "Rahul Sharma");
        AddAppointmentActivity form = Robolectric.buildActivity(AddAppointmentActivity.class, add).setup().get();
        waitFor(() -> form.findViewById(R.id.layApptCat).getVisibility() == View.VISIBLE);
        settle();
        form.findViewById(R.id.service).performClick();
        form.findViewById(R.id.btnAddBill).performClick();
        // Add Bill with no service chosen is stopped by the form before any request goes out.
        assertEquals("Please select service", ShadowToast.getTextOfLatestToast());
        select(form.findViewById(R.id.spinService), "Gym");
        select(form.findViewById(R.id.spinServicevariation), "Gym 1 month");
        form.findViewById(R.id.etDateTime).performClick();
        pick(day(2), 7, 0);
        select(form.findViewById(R.id.spinStaff), "Rohan Mehta");
        ((EditText) form.findViewById(R.id.etMessage)).setText("Trial week");
        form.findViewById(R.id.btnAddBill).performClick();
        // The save goes out only after the staff login step, so the wait for the billing request
        // follows it.
        staffLogin();
        waitFor(() -> request("Getservicevariationdetail") != null);

        assertEquals("1", request("addAppointment").get("Add_Bill"));
        JsonObject saved = last("appointments");
        // The new appointment keeps its variation id and has bill id 0 until billing is done.
        assertEquals("11 0", saved.get("serviceVariationId").getAsString() + " " + saved.get("billId").getAsString());
        Map<String, String> billing = request("Getservicevariationdetail");
        assertEquals("1001 1 11", billing.get("memberId") + " " + billing.get("serviceId") + " " + billing.get("serviceVariationId"));
        Intent bill = nextStarted();
        assertEquals(SaveBillActivity.class.getName(), bill.getComponent().getClassName());
        // The billing screen gets the new appointment's id as apptId, which ties the coming bill
        // to it.
        assertEquals(saved.get("appointmentId").getAsInt(), bill.getIntExtra("apptId", 0));
    }

    /**
     * Repeats from the first picked day through the service expiry: with the expiry five days
     * ahead and the first day tomorrow, days 1 to 5 each get a 07:30 entry, five in all.
     */
    @Test
    public void aRecurringAppointmentFromAServiceCardIsStoredOnEachDayTillTheServiceExpires() {
        // The bill's stored expiry is moved to five days ahead, and the card's extras give the
        // same day, so the screen and the backend use the same end.
        stub.bill("5002").addProperty("expiryDate", ddMMyyyy(day(5)));
        Intent card = new Intent(app, AddAppointmentActivity.class).putExtra(YoConstants.MEMBER_ID, 1001)
                .putExtra("memberName", "Rahul Sharma").putExtra(YoConstants.BILL_ID, 5002).putExtra("appointmentStatus", 1)
                .putExtra("start_date", "01-12-2026").putExtra("service_exp_date", ddMMyyyy(day(5)));
        AddAppointmentActivity form = Robolectric.buildActivity(AddAppointmentActivity.class, card).setup().get();
        select(form.findViewById(R.id.spinService), "Yoga 12 sessions");
        select(form.findViewById(R.id.spinServicevariation), "Yoga 12 sessions");
        form.findViewById(R.id.recurring).performClick();
        // Recurring starts on daily; the test switches to monthly and back, so the daily choice at
        // save time is a new selection, not the default.
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.daily)).isChecked());
        form.findViewById(R.id.monthly).performClick();
        form.findViewById(R.id.etDateTime).performClick();
        pick(day(1), 7, 30);
        TextView expiry = form.findViewById(R.id.tvServiceExpiry);
        // The expiry label appears only once a date has been picked.
        waitFor(() -> expiry.getVisibility() == View.VISIBLE);
        form.findViewById(R.id.daily).performClick();
        assertEquals(ddMMyyyy(day(5)), expiry.getText().toString());
        select(form.findViewById(R.id.spinStaff), "Asha Patil");
        form.findViewById(R.id.btnSave).performClick();
        waitFor(form::isFinishing);

        // Collects the stored times of bill 5002 in stored order; the equality below also requires
        // that no other stored appointment carries that bill.
        List<String> times = new ArrayList<>();
        for (JsonElement e : stub.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("billId").getAsString().equals("5002")) times.add(a.get("dateTime").getAsString().substring(0, 16));
        }
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 5; i++) expected.add(ddMMyyyy(day(i)) + " 07:30");
        assertEquals(expected, times);
    }

    /**
     * Edits the second appointment: Rescheduled shows the date field, a cancelled picker closes
     * its dialog, and the saved change comes with an uploaded document.
     */
    @Test
    public void editReschedulesWithADocumentAndTheListShowsTheChange() throws IOException {
        AppointmentActivity screen = appointments();
        RecyclerView list = screen.findViewById(R.id.dataList);
        // Row 1 is appointment 301 in the seeded data, as the lookup after saving shows.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        AppointmentEditActivity edit = Robolectric.buildActivity(AppointmentEditActivity.class, open).setup().get();
        Spinner type = edit.findViewById(R.id.spinAppointments);
        assertEquals("Scheduled", type.getSelectedItem().toString());
        select(type, "Rescheduled");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tilDateTime).getVisibility());
        edit.findViewById(R.id.btnUpdate).performClick();
        // Update is refused while the new date and details are still empty.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.etDateTime).performClick();
        Calendar later = day(3);
        pick(later, 9, 15);
        ((EditText) edit.findViewById(R.id.etDetails)).setText("Moved at the member's request");
        edit.findViewById(R.id.layChooseFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Cancelling the picker closes the chooser dialog and leaves the form ready for a second
        // try.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        chooseDocument(edit, "plan.docx");
        edit.findViewById(R.id.btnUpdate).performClick();
        waitFor(edit::isFinishing);

        JsonObject changed = appointment("301");
        String at = changed.get("dateTime").getAsString();
        // Status, new time, details and document name are checked together; the stored file name
        // is the chosen name with a prefix holding the appointment id.
        assertEquals("2 " + ddMMyyyy(later) + " 09:15 Moved at the member's request appt301_plan.docx",
                changed.get("status").getAsString() + " " + at.substring(0, 16) + " "
                        + changed.get("details").getAsString() + " " + changed.get("docName").getAsString());
        // The stored bytes are the text file() wrote, so the upload carried the content unchanged.
        assertEquals("a freeze note", new String(stub.storedFiles.get("appt301_plan.docx")));
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, null);
        // After the edit screen's result, the list reloads and shows the new time.
        waitFor(() -> rows(list, R.id.tvDateTime).contains(at));
    }

    /**
     * Completing row 2, appointment 303, turns Update into Add Bill. After the staff login the
     * update is sent, and billing is asked for before the screen finishes.
     */
    @Test
    public void completingAnUnbilledAppointmentAddsItsBillAfterTheStaffLogin() {
        AppointmentActivity screen = appointments();
        RecyclerView list = screen.findViewById(R.id.dataList);
        list.getChildAt(2).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        AppointmentEditActivity edit = Robolectric.buildActivity(AppointmentEditActivity.class, open).setup().get();
        select(edit.findViewById(R.id.spinAppointments), "Rescheduled");
        edit.findViewById(R.id.etDateTime).performClick();
        pick(day(3), 9, 15);
        select(edit.findViewById(R.id.spinAppointments), "Completed");
        // Choosing Completed after Rescheduled swaps the button label and hides the date field
        // again.
        assertEquals("Add Bill", text(edit.getWindow().getDecorView(), R.id.btnUpdate));
        assertEquals(View.GONE, edit.findViewById(R.id.tilDateTime).getVisibility());
        ((EditText) edit.findViewById(R.id.etDetails)).setText("Attended");
        edit.findViewById(R.id.btnUpdate).performClick();
        List<Runnable> uploads = new ArrayList<>();
        // The AsyncTask executor now only collects tasks, so the update waits in uploads until the
        // test runs it on this thread.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(uploads::add); // the update goes out when run below
        staffLogin();
        waitFor(() -> !uploads.isEmpty());
        // Runs the first collected task, which sends the update request.
        uploads.get(0).run();
        // While the test holds the data monitor, the backend does not answer the billing request,
        // so the screen must still be open at this point.
        synchronized (stub.data) { // the stand-in answers the bill step only after this block
            waitFor(() -> request("Getservicevariationdetail") != null);
            assertFalse(edit.isFinishing());
        }
        // The Date_Time sent is a fixed value, not the day picked three days ahead while
        // Rescheduled was chosen.
        assertEquals("28-12-2030 07:30:00", request("updateAppointment").get("Date_Time"));
        assertEquals("4", appointment("303").get("status").getAsString());
        Map<String, String> billing = request("Getservicevariationdetail");
        assertEquals("1001 1 11", billing.get("memberId") + " " + billing.get("serviceId") + " " + billing.get("serviceVariationId"));
        waitFor(edit::isFinishing);
        // After the billing reply the screen finishes and opens the bill screen.
        assertEquals(SaveBillActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- documents

    @Test
    public void aCroppedPhotoIsAddedAsADocumentAndTheListShowsIt() throws IOException {
        // Covers a camera photo cropped and saved as a document, a cancelled camera that changes
        // nothing, a form whose staff list failed to load, and a file document.
        Intent open = new Intent(app, DocumentActivity.class).putExtra(YoConstants.MEMBER_ID, 1001).putExtra("memberName", "Rahul Sharma");
        DocumentActivity screen = Robolectric.buildActivity(DocumentActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.dataList);
        waitFor(() -> shown(list) == 2);
        assertEquals("Added by Asha Patil", text(list.getChildAt(0), R.id.tvStaffName));
        screen.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddDocumentActivity form = Robolectric.buildActivity(AddDocumentActivity.class, add).setup().get();
        select(form.findViewById(R.id.spinStaff), "Rohan Mehta");
        ((EditText) form.findViewById(R.id.etDocumentsName)).setText("Passport");
        form.findViewById(R.id.layChooseFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // A cancelled camera result closes the dialog and leaves the file label at its default.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Choose File", text(form.getWindow().getDecorView(), R.id.tvChooseFile));
        form.findViewById(R.id.layChooseFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given an output Uri; the photo is written to the file of that name in the
        // imagechooser folder, as a camera would write it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(new File(app.getFilesDir(), "imagechooser"), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        crop(form);
        // After cropping, the label shows the name the screen gave the cropped picture.
        assertEquals("image_up1.jpg", text(form.getWindow().getDecorView(), R.id.tvChooseFile));
        form.findViewById(R.id.btnAddDoc).performClick();
        waitFor(form::isFinishing);

        JsonObject saved = last("documents");
        // The saved record has member, document name, staff name and today's date as formatted by
        // BackendStub.today.
        assertEquals("1001 Passport Rohan Mehta " + BackendStub.today(), saved.get("memberId").getAsString() + " "
                + saved.get("documentName").getAsString() + " " + saved.get("staffName").getAsString() + " " + saved.get("documentDate").getAsString());
        assertTrue(stub.storedFiles.get(saved.get("fileName").getAsString()).length > 0);
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> shown(list) == 3);
        assertTrue(rows(list, R.id.tvDocumentName).contains("Passport"));

        // The new form opens while the server fails, so its staff list never loads. Saving after
        // the server is restored still stops at the staff check, and the form stays open.
        System.setProperty("attendance.server", "http://127.0.0.1:1/");
        AddDocumentActivity offline = Robolectric.buildActivity(AddDocumentActivity.class, add).setup().get();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        System.setProperty("attendance.server", stub.url());
        offline.findViewById(R.id.btnAddDoc).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Please select staff"));
        assertFalse(offline.isFinishing());
        // A fresh form with the server restored loads its staff list and saves a file document.
        AddDocumentActivity next = Robolectric.buildActivity(AddDocumentActivity.class, add).setup().get();
        select(next.findViewById(R.id.spinStaff), "Asha Patil");
        ((EditText) next.findViewById(R.id.etDocumentsName)).setText("Lease");
        chooseDocument(next, "lease.docx");
        next.findViewById(R.id.btnAddDoc).performClick();
        waitFor(next::isFinishing);
        // The file is stored under the chosen name with a prefix, and its bytes equal the text
        // file() wrote.
        assertEquals("doc4_lease.docx", last("documents").get("fileName").getAsString());
        assertEquals("a freeze note", new String(stub.storedFiles.get("doc4_lease.docx")));
    }

    // ---------------------------------------------------------------- freeze

    @Test
    public void aFreezeWithinTheServiceAndItsDocumentGoesOnTheBill() throws IOException {
        // The bill allows ten freeze days; freeze_count sets the amount the screen shows and the
        // limit on the end date.
        Intent card = new Intent(app, FreezeActivity.class).putExtra("service_name", "Gym 12 months")
                .putExtra("start_date", "01-12-2026").putExtra("service_exp_date", "30-11-2030").putExtra("freeze_count", 10)
                .putExtra(YoConstants.BILL_ID, "5001").putExtra(YoConstants.MEMBER_ID, "1001");
        org.robolectric.android.controller.ActivityController<FreezeActivity> opened = Robolectric.buildActivity(FreezeActivity.class, card).setup();
        FreezeActivity first = opened.get();
        assertEquals("Freeze Available in Days - 10", text(first.getWindow().getDecorView(), R.id.tvDuration));
        first.findViewById(R.id.btnSubmit).performClick();
        // Submit with no dates is refused.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());

        Calendar start = day(2);
        first.findViewById(R.id.etFreezeStartDate).performClick();
        pick(start, -1, 0);
        // The screen is turned before the end is picked.
        FreezeActivity screen = opened.recreate().get();
        screen.findViewById(R.id.etFreezeDate).performClick();
        Calendar end = day(11);
        // The end picker's maximum is the start plus nine days, that is ten days counting the
        // start: start on day 2, last allowed day 11.
        assertEquals(ddMMyyyy(end), ddMMyyyy(maxOfLatestPicker()));
        pick(end, -1, 0);
        assertEquals(ddMMyyyy(end), text(screen.getWindow().getDecorView(), R.id.etFreezeDate));
        // The day count fills in from the two dates: days 2 to 11 make "10 Days".
        assertEquals("10 Days", text(screen.getWindow().getDecorView(), R.id.etMessageReason));
        ((EditText) screen.findViewById(R.id.etMessage)).setText("Travelling");

        // A failed upload is told, and the file is chosen again.
        failOnce("appfileupload.aspx");
        screen.findViewById(R.id.layChooseFile).performClick();
        answer(screen, file("leave.docx", false));
        waitFor(() -> "Upload failed (500), please try again".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.layChooseFile).performClick();
        answer(screen, file("leave.docx", false));
        // The file name shows since the failed try, so the wait is for the stored file and the closed dialog.
        waitFor(() -> !stub.storedFiles.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("leave.docx", text(screen.getWindow().getDecorView(), R.id.tvChooseFile));
        // The upload request carries fdisksts 3.
        assertEquals("3", request("appfileupload.aspx").get("fdisksts"));
        // The extension call fails once; Save again completes the freeze already stored.
        failOnce("FreezeWithExtension");
        screen.findViewById(R.id.btnSave).performClick();
        // Waits until the failing call has come back and its dialog has closed before tapping Save
        // again.
        waitFor(() -> request("FreezeWithExtension") != null && !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(screen::isFinishing);

        // After the second save the bill still holds one freeze, so the retry did not store it
        // twice.
        assertEquals(1, stub.bill("5001").getAsJsonArray("freezes").size());
        JsonObject freeze = stub.bill("5001").getAsJsonArray("freezes").get(0).getAsJsonObject();
        String doc = stub.storedFiles.keySet().iterator().next();
        // The freeze keeps both dates, the reason and the name of the uploaded document.
        assertEquals(ddMMyyyy(start) + " " + ddMMyyyy(end) + " Travelling " + doc, freeze.get("startDate").getAsString() + " "
                + freeze.get("endDate").getAsString() + " " + freeze.get("reason").getAsString() + " " + freeze.get("docName").getAsString());
        assertEquals("10 Days", request("FreezeWithExtension").get("billFreezeReason"));
        // The bill's expiry moves on by the ten frozen days.
        assertEquals("10-12-2030", stub.bill("5001").get("expiryDate").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The profile screen then shows the bill card with the frozen range in its status line.
        ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class, new Intent(app, ViewProfileActivity.class)
                .putExtra("mobileNumber", "9876543210").putExtra("cCode", "+91").putExtra("isViewProfile", true)).setup().get();
        waitFor(() -> profile.findViewById(R.id.recyclerView) != null && shown(profile.findViewById(R.id.recyclerView)) == 2);
        RecyclerView cards = profile.findViewById(R.id.recyclerView);
        // Scrolling to the second card makes the list bind its view holder, which may not exist
        // before that.
        cards.scrollToPosition(1);
        waitFor(() -> cards.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Status: Active, frozen from " + ddMMyyyy(start) + " to " + ddMMyyyy(end),
                text(cards.findViewHolderForAdapterPosition(1).itemView, R.id.status));
    }

    // ---------------------------------------------------------------- referral and change request

    @Test
    public void referredFriendsBecomeEnquiriesAfterTheFormsAndTheServersChecks() {
        int enquiries = stub.data.getAsJsonArray("enquiries").size();
        ReferralActivity screen = Robolectric.buildActivity(ReferralActivity.class,
                new Intent(app, ReferralActivity.class).putExtra("memberId", 1001)).setup().get();
        // The third country code spinner is filled last, so a selection there shows the form has
        // finished loading.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.spinCountryCodeRef3)).getSelectedItem() != null);
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Please fill required fields", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etFrnName1)).setText("Karan Shah");
        ((EditText) screen.findViewById(R.id.etFrnMobile1)).setText("9822001122");
        ((EditText) screen.findViewById(R.id.etFrnName2)).setText("Priya");
        ((EditText) screen.findViewById(R.id.etFrnMobile2)).setText("9876543211");
        ((EditText) screen.findViewById(R.id.etFrnEmail2)).setText("priya@");
        screen.findViewById(R.id.btnSend).performClick();
        // The bad e-mail is reported as the field's error, not as a toast.
        assertEquals("You have entered invalid e-mail address", ((EditText) screen.findViewById(R.id.etFrnEmail2)).getError().toString());
        ((EditText) screen.findViewById(R.id.etFrnEmail2)).setText("priya@example.com");
        screen.findViewById(R.id.btnSend).performClick();
        // The already-member check comes from the server reply, so it is awaited, and the screen
        // stays open for a correction.
        waitFor(() -> "Priya is already a member".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.etFrnName2)).setText("Meera Iyer");
        ((EditText) screen.findViewById(R.id.etFrnMobile2)).setText("9822003344");
        ((EditText) screen.findViewById(R.id.etFrnEmail2)).setText("meera@example.com");
        screen.findViewById(R.id.btnSend).performClick();
        waitFor(screen::isFinishing);

        assertEquals("Thank you for referring 2 friends", ShadowToast.getTextOfLatestToast());
        // Across all attempts the enquiries grow by exactly two.
        assertEquals(enquiries + 2, stub.data.getAsJsonArray("enquiries").size());
        JsonObject meera = last("enquiries");
        // The last enquiry carries the default country code, the referral source, and a comment
        // naming the referring member and the id.
        assertEquals("Meera Iyer 9822003344 +91 meera@example.com Referral Referred by Rahul Sharma (1001)",
                String.join(" ", meera.get("name").getAsString(), meera.get("mobile").getAsString(), meera.get("ccode").getAsString(),
                        meera.get("mail").getAsString(), meera.get("source").getAsString(), meera.get("comments").getAsString()));
    }

    /**
     * The details check comes after a request type is chosen; once details are given, the request
     * is stored with the type id and an Open status.
     */
    @Test
    public void aChangeRequestOfTheChosenTypeIsStoredOnceItHasDetails() {
        RequestActivity screen = Robolectric.buildActivity(RequestActivity.class,
                new Intent(app, RequestActivity.class).putExtra("memberId", 1002)).setup().get();
        select(screen.findViewById(R.id.spinRequest), "Change e-mail");
        screen.findViewById(R.id.btnRequest).performClick();
        // The empty-details message is awaited rather than read at once, and the screen stays
        // open.
        waitFor(() -> "Please enter the details of the request".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.etComments)).setText("priya.s@example.com");
        screen.findViewById(R.id.btnRequest).performClick();
        waitFor(screen::isFinishing);
        JsonObject saved = last("changeRequests");
        assertEquals("1002 2 priya.s@example.com Open", saved.get("memberId").getAsString() + " " + saved.get("typeId").getAsString()
                + " " + saved.get("details").getAsString() + " " + saved.get("status").getAsString());
    }

    // ---------------------------------------------------------------- web pages

    @Test
    public void memberPagesLoadTheirUrlsWithTheBridgeAndBackLeavesTheStartPage() {
        MemberActivity log = Robolectric.buildActivity(MemberActivity.class,
                new Intent(app, MemberActivity.class).putExtra("memberId", 1001).putExtra("from", 0)).setup().get();
        WebView web = log.findViewById(R.id.webView);
        String url = "https://portal.attendance.example/logview.aspx?memid=1001&accesskey=" + key;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof WebAppInterface);
        // Page start turns the refresh spinner on and page finish turns it off, both driven
        // through the WebViewClient.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = log.findViewById(R.id.swipeRefreshLayoutChild);
        assertTrue(refresh.isRefreshing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(refresh.isRefreshing());
        // With no page history, back finishes the screen.
        log.onBackPressed();
        assertTrue(log.isFinishing());

        // from 1 opens the assessment page by mobile number and sets the assessment title.
        MemberActivity assessment = Robolectric.buildActivity(MemberActivity.class, new Intent(app, MemberActivity.class)
                .putExtra(ClockoutActivity.MOBILE_NUMBER, "9876543210").putExtra("from", 1)).setup().get();
        assertEquals("https://portal.attendance.example/viewmem.aspx?mobile=9876543210&accesskey=" + key + "&flag=0",
                shadowOf((WebView) assessment.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.assessment), assessment.tvTitle.getText().toString());

        // The feedback page is built from the stored business id and uses its own bridge class.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(app, FeedBackActivity.class).putExtra("from", 0)).setup().get();
        WebView page = feedback.findViewById(R.id.webviewfdbck);
        assertEquals("https://backstage.portal.example/feedbacktxt.aspx?busid=101", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("Android") instanceof WebAppInterfacee);
    }

    /**
     * A page's file input gets the cropped picture as one Uri, survives a rotation while the
     * camera is open, and gets an empty array once the camera is refused.
     */
    @Test
    public void aPagesFileInputGetsTheCroppedPictureOrAnEmptyAnswer() throws IOException {
        org.robolectric.android.controller.ActivityController<MemberActivity> opened = Robolectric.buildActivity(MemberActivity.class,
                new Intent(app, MemberActivity.class).putExtra("memberId", 1001).putExtra("from", 0)).setup();
        MemberActivity log = opened.get();
        WebView web = log.findViewById(R.id.webView);
        // given holds whatever the page's callback receives, so the test can tell no answer (null)
        // from an empty one.
        Uri[][] given = new Uri[1][];
        ValueCallback<Uri[]> input = uris -> given[0] = uris;
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null));
        Dialog source = ShadowDialog.getLatestDialog();
        ((AlertDialog) source).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        answer(log, file("face.jpg", true));
        crop(log);
        assertNotNull(given[0]);
        assertEquals(1, given[0].length);
        // The single Uri points to a non-empty file, so the cropped picture was written before the
        // callback ran.
        assertTrue(new File(given[0][0].getPath()).length() > 0);
        MemberActivity turnedLog = turnedWhileTheCameraIsOpen(opened, R.id.webView);
        FeedBackActivity feedback = turnedWhileTheCameraIsOpen(Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(app, FeedBackActivity.class).putExtra("from", 0)).setup(), R.id.webviewfdbck);

        // Camera refused for good: no rationale is due, and each page's input is answered with no file.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        for (Activity screen : new Activity[]{turnedLog, feedback}) {
            WebView page = screen.findViewById(screen == feedback ? R.id.webviewfdbck : R.id.webView);
            // Reset so each pass checks the answer given on that pass.
            given[0] = null;
            assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, null));
            // Request code 101 with a denied result must answer the input with an empty array
            // instead of leaving it pending.
            screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(0, given[0].length);
        }
    }

    /** Takes a photo for the page's input and turns the screen before it comes back: it is still found and cropped. */
    private <A extends Activity> A turnedWhileTheCameraIsOpen(org.robolectric.android.controller.ActivityController<A> opened, int webView)
            throws IOException {
        // FileProvider keeps the files folder of the first test that used it; each test's app has its own.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // The file input's callback does nothing, since only the photo's path through the rotation
        // and the crop is checked.
        WebView web = opened.get().findViewById(webView);
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent camera = shadowOf(opened.get()).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the output file before the rotation, as a camera would have
        // done.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(new File(app.getFilesDir(), "imagechooser"), output.getLastPathSegment()));
        // The result is handed to the recreated activity, not the one that started the camera, so
        // the screen must find the photo path again after the rotation.
        A turned = opened.recreate().get();
        shadowOf(turned).receiveResult(camera, Activity.RESULT_OK, null);
        crop(turned);
        return turned;
    }
}
