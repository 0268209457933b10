/*
 * Exercises the enquiry flows against the backend stub: the Enquire Now form opened from the
 * control screen, the Add Enquiry dashboard tile with its mobile check and lead-source form, and
 * the Start Trial lookup that lists a number's trial classes and starts one. Before each test the
 * preferences hold a desk session created by the stub, with enquire_now_status set to true.
 * Results are checked both in the UI (toasts, visibility, started intents) and in the stub's
 * "enquiries" and "trials" lists, whose last entry is what the latest submit wrote. The helpers
 * chain a tap, a check of the started screen and the building of that screen, and they wait for
 * asynchronous loads before acting.
 */
package com.renromex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.activities.AddEnquiryActivity;
import com.renromex.attendance.activities.ControlActivity;
import com.renromex.attendance.activities.EnquireNowActivity;
import com.renromex.attendance.activities.HomeActivity;
import com.renromex.attendance.activities.MobileNumberActivity;
import com.renromex.attendance.activities.TrialListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Enquire Now, Add Enquiry and starting a trial. */
public class EnquiryTest extends AppTestBase {

    @Before
    public void signedInAtTheDesk() {
        // The session key comes from the stub, so later requests from the screens are accepted as
        // the desk user at branch "101".
        PrefUtils.setPreference(app, "access_key", stub.newSession("desk", "101"));
        PrefUtils.setPreference(app, "enquire_now_status", true);
    }

    /** Taps the control screen's button and builds the screen it opened. */
    private <T extends android.app.Activity> T fromControl(int button, Class<T> screen) {
        // A new ControlActivity is built on each call, so the button is always tapped on a freshly
        // set-up screen.
        Robolectric.buildActivity(ControlActivity.class).setup().get().findViewById(button).performClick();
        Intent next = nextStarted();
        // The started class is checked before the screen is built, so a wrong route fails here and
        // not deep inside the next screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void select(Spinner spinner, String item) {
        // The spinner is searched only once its adapter holds more than one entry, so a list still
        // loading from the stub is not scanned too early.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are compared by String.valueOf; if several items match, the last one is the
            // one left selected.
            if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) spinner.setSelection(i);
        }
        // The test waits for the selection to show as the spinner's selected item before
        // continuing.
        waitFor(() -> item.equals(String.valueOf(spinner.getSelectedItem())));
    }

    private void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private JsonObject lastEnquiry() {
        // Takes the newest stored enquiry; with an empty list the index would be -1 and the get
        // fails.
        return stub.list("enquiries").get(stub.list("enquiries").size() - 1).getAsJsonObject();
    }

    @Test
    public void enquireNowStoresTheEnquiryAndReturnsToControl() {
        // The first submit leaves the name and message empty, so the form refuses it locally with
        // a toast.
        EnquireNowActivity enquire = fromControl(R.id.btnEnquireNow, EnquireNowActivity.class);
        View form = enquire.findViewById(R.id.rootLayout);
        select(enquire.findViewById(R.id.spinServices), "Yoga");
        select(enquire.findViewById(R.id.spinCountryCode), "India (+91)");
        type(form, R.id.etMobile, "9000012345");
        type(form, R.id.etEmail, "kiran@example.com");
        enquire.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill required fields", ShadowToast.getTextOfLatestToast());

        type(form, R.id.etFrnName, "Kiran Desai");
        type(form, R.id.etMessage, "Morning batches?");
        // 9988776655 already belongs to a stored enquiry, and the duplicate toast arrives only
        // after the request returns, hence the wait.
        type(form, R.id.etMobile, "9988776655");
        enquire.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "An enquiry with this mobile number already exists".equals(ShadowToast.getTextOfLatestToast()));

        // A new number is accepted, and the screen returns to the control screen.
        type(form, R.id.etMobile, "9000012345");
        enquire.findViewById(R.id.btnSubmit).performClick();
        assertEquals(ControlActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject stored = lastEnquiry();
        assertEquals("Kiran Desai", stored.get("name").getAsString());
        assertEquals("+91", stored.get("ccode").getAsString());
        // Picking "Yoga" stores service id "2", and the "India (+91)" country code is stored as
        // "+91".
        assertEquals("2", stored.get("serviceId").getAsString());
        assertEquals("Morning batches?", stored.get("comments").getAsString());

        // The stub's getEnquiryService handler is replaced with one that throws, so the freshly
        // opened form gets no service list.
        stub.on("getEnquiryService", q -> { throw new IllegalStateException("services down"); });
        EnquireNowActivity failed = fromControl(R.id.btnEnquireNow, EnquireNowActivity.class);
        // The submit waits until no dialog is showing; without a service loaded, the form still
        // refuses with the required-fields toast.
        waitFor(AppTestBase::noDialogShowing);
        failed.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill required fields", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addEnquiryWithALeadSourceAndATrialStoresBothAndGoesHome() {
        // FROM 3 builds the staff dashboard, which has an Add Enquiry tile.
        YoConstants.FROM = 3;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.dashboard);
        // Tiles are found by their visible name, so the test waits for more than four of them to
        // be laid out before searching.
        waitFor(() -> grid.getChildCount() > 4);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tile = grid.getChildAt(i).findViewById(R.id.tvTileName);
            if (tile.getText().toString().equals(app.getString(R.string.addEnquiry))) grid.getChildAt(i).performClick();
        }
        AddEnquiryActivity check = Robolectric.buildActivity(AddEnquiryActivity.class, nextStarted()).setup().get();
        // The first step of Add Enquiry only checks the mobile number before any form is shown.
        select(check.findViewById(R.id.spinCountryCode5), "India (+91)");
        type(check.findViewById(R.id.rootLayout), R.id.etEMobileNo, "9876543210");
        check.findViewById(R.id.btnSubmit).performClick();
        // 9876543210 is a stored member, so the check refuses it and no form fragment is attached
        // to rootLayout.
        waitFor(() -> "This mobile number is already registered as a member".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(check.getFragmentManager().findFragmentById(R.id.rootLayout));

        type(check.findViewById(R.id.rootLayout), R.id.etEMobileNo, "9000054321");
        check.findViewById(R.id.btnSubmit).performClick();
        // A new number attaches AddEnquiryFragment into rootLayout, and the rest of the test works
        // inside that fragment's view.
        waitFor(() -> check.getFragmentManager().findFragmentById(R.id.rootLayout) instanceof AddEnquiryFragment);
        View form = check.getFragmentManager().findFragmentById(R.id.rootLayout).getView();
        select(form.findViewById(R.id.spinServiceType), "Gym");
        // The lead source drives visibility: "Staff" shows the staff-name spinner, "Walk-in" hides
        // it, and "Friend" shows the free-text field for the source detail.
        select(form.findViewById(R.id.spinLeadSource), "Staff");
        assertEquals(View.VISIBLE, form.findViewById(R.id.spinStaffName).getVisibility());
        select(form.findViewById(R.id.spinLeadSource), "Walk-in");
        assertEquals(View.GONE, form.findViewById(R.id.spinStaffName).getVisibility());
        select(form.findViewById(R.id.spinLeadSource), "Friend");
        assertEquals(View.VISIBLE, form.findViewById(R.id.tilLeadSourceOther).getVisibility());
        type(form, R.id.etFullName, "Meera Iyer");
        form.findViewById(R.id.rbFemale).performClick();
        // Submitting with the Friend detail and the trial fields still empty is refused with a
        // toast.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill in all values", ShadowToast.getTextOfLatestToast());

        type(form, R.id.etleadSourceOther, "9876543211");
        select(form.findViewById(R.id.spinTrial_staffName), "Rohan Mehta");
        // Tapping the trial field opens a date picker and then a time picker; both are accepted
        // with their preset values, and the field is filled once both close.
        form.findViewById(R.id.etTrialdateTime).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) form.findViewById(R.id.etTrialdateTime)).length() > 0);
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject stored = lastEnquiry();
        // The stored record joins the form's values: "Gym" is service "1", the "Friend" source is
        // "4", and the typed number is kept as the source detail.
        assertEquals("Meera Iyer 9000054321 +91 Female 1 4 9876543211", stored.get("name").getAsString() + " "
                + stored.get("mobile").getAsString() + " " + stored.get("ccode").getAsString() + " "
                + stored.get("gender").getAsString() + " " + stored.get("serviceId").getAsString() + " "
                + stored.get("leadSource").getAsString() + " " + stored.get("leadSourceDetail").getAsString());
        // The trial is stored separately, linked to the enquiry by enquiryId, and its staffId "12"
        // comes from picking Rohan Mehta as trial staff.
        JsonObject trial = stub.list("trials").get(stub.list("trials").size() - 1).getAsJsonObject();
        assertEquals(stored.get("enquiryId").getAsString(), trial.get("enquiryId").getAsString());
        assertEquals("12", trial.get("staffId").getAsString());

        // A staff name picked under "Staff" is not sent once "Social media" shows its network.
        select(form.findViewById(R.id.spinLeadSource), "Staff");
        select(form.findViewById(R.id.spinStaffName), "Rohan Mehta");
        select(form.findViewById(R.id.spinLeadSource), "Social media");
        type(form, R.id.etContactNumber, "9000054322");
        form.findViewById(R.id.btnSubmit).performClick();
        // The same form is submitted a second time; this call takes the Home intent from that
        // submit out of the queue.
        nextStarted();
        // "Social media" stores source "16" with "Facebook" as the detail, and the staff chosen
        // earlier under "Staff" does not appear.
        assertEquals("16 Facebook", lastEnquiry().get("leadSource").getAsString() + " " + lastEnquiry().get("leadSourceDetail").getAsString());
    }

    /** Asks for this number's trials from the Start Trial screen. */
    private MobileNumberActivity askForTrials(String mobile) {
        // The Start Trial card on the control screen opens MobileNumberActivity, where the number
        // is entered with the +91 code.
        MobileNumberActivity ask = fromControl(R.id.cardStartTrialLay, MobileNumberActivity.class);
        select(ask.findViewById(R.id.spinCountryCode4), "India (+91)");
        type(ask.findViewById(R.id.rootLayout), R.id.etEMobileNo, mobile);
        ask.findViewById(R.id.btnSubmit).performClick();
        return ask;
    }

    /** Picks "Classes" in the chooser and builds the trial list it opens. */
    private RecyclerView trialClasses() {
        // For a number that has trials, an AlertDialog chooser appears; the test waits for it
        // before clicking.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the chooser list is the "Classes" entry, and it opens TrialListActivity
        // with trialTypes "TRIAL CLASSES".
        chooser.getListView().performItemClick(null, 1, 1);
        Intent list = nextStarted();
        assertEquals("TRIAL CLASSES", list.getStringExtra("trialTypes"));
        RecyclerView trials = Robolectric.buildActivity(TrialListActivity.class, list).setup().get().findViewById(R.id.dataList);
        // The test waits until every adapter item has a laid-out row, so child counts below equal
        // the number of trials.
        waitFor(() -> trials.getChildCount() == trials.getAdapter().getItemCount());
        return trials;
    }

    @Test
    public void startTrialListsTheNumbersTrialsAndStartsOne() {
        askForTrials("9000000001");
        // A number unknown to the stub as both member and enquiry gets a toast and no chooser.
        waitFor(() -> "No member or enquiry has this mobile number".equals(ShadowToast.getTextOfLatestToast()));

        askForTrials("9988776655");
        // A known enquiry with no trials gets this toast, including its trailing space, and is
        // sent back to the control screen.
        waitFor(() -> "No Trial appointment or class available ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ControlActivity.class.getName(), nextStarted().getComponent().getClassName());

        // 9123456780 has two trial classes, listed earliest first with Vikram Rao's 18-12-2026
        // class at the top.
        askForTrials("9123456780");
        RecyclerView trials = trialClasses();
        assertEquals(2, trials.getChildCount());
        View first = trials.getChildAt(0);
        assertEquals("Vikram Rao", ((TextView) first.findViewById(R.id.trialName)).getText().toString());
        assertEquals("18-12-2026 18:00:00", ((TextView) first.findViewById(R.id.trialDate)).getText().toString());
        // Starting that trial returns to the control screen with a toast naming the person.
        first.findViewById(R.id.btnTrial).performClick();
        assertEquals(ControlActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Trial started for Vikram Rao", ShadowToast.getTextOfLatestToast());

        askForTrials("9123456780");
        trials = trialClasses();
        // On a second lookup only the 21-12-2026 class is left, so the trial that was started
        // drops out of the list.
        assertEquals(1, trials.getChildCount());
        assertEquals("21-12-2026 18:00:00", ((TextView) trials.getChildAt(0).findViewById(R.id.trialDate)).getText().toString());
    }
}
