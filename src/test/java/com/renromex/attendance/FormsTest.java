package com.renromex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static com.renromex.attendance.stub.BackendStub.str;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.activities.BillActivity;
import com.renromex.attendance.activities.FormGeneratorActivity;
import com.renromex.attendance.activities.MemberActivity;
import com.renromex.attendance.activities.MobileNumberActivity;
import com.renromex.attendance.activities.TermsAndConditions;
import com.renromex.attendance.activities.ViewProfileActivity;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Mobile lookup, the member and enquiry forms, their terms, photo and referrer. */
public class FormsTest extends AppTestBase {

    @Before
    public void signIn() {
        PrefUtils.setPreference(app, "access_key", stub.newSession("desk", "101"));
    }

    /** Opens the lookup as the dashboard tile does and submits the number. */
    private MobileNumberActivity lookUp(int from, String mobile) {
        Intent tile = new Intent(app, MobileNumberActivity.class).putExtra("from", from).putExtra("isFrom", 3);
        MobileNumberActivity activity = Robolectric.buildActivity(MobileNumberActivity.class, tile).setup().get();
        AppCompatSpinner codes = activity.findViewById(R.id.spinCountryCode4);
        waitFor(() -> codes.getSelectedItem() != null);
        ((EditText) activity.findViewById(R.id.etEMobileNo)).setText(mobile);
        activity.findViewById(R.id.btnSubmit).performClick();
        return activity;
    }

    /** Waits for a question dialog after the given one and answers it OK. */
    private Dialog answerOk(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** The member or enquiry form as the lookup opens it. */
    private FormGeneratorActivity form(Intent intent) {
        FormGeneratorActivity activity = Robolectric.buildActivity(FormGeneratorActivity.class, intent).setup().visible().get();
        waitFor(() -> find(activity.getWindow().getDecorView(), "Full name") != null);
        return activity;
    }

    private Intent formIntent(int from, String mobile) {
        return new Intent(app, FormGeneratorActivity.class).putExtra("from", from).putExtra("isFrom", 3)
                .putExtra("mobileNumber", mobile).putExtra("cCode", "+91");
    }

    /** The control of the form field with this label (a text field by its hint, others by the label beside them). */
    @SuppressWarnings("unchecked")
    private <T extends View> T field(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        return (T) view;
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            if (view instanceof EditText ? label.equals(String.valueOf(text.getHint())) : label.equals(text.getText().toString())) {
                if (view instanceof EditText || view instanceof CompoundButton) return view;
                View row = (View) view.getParent();
                View container = row.findViewById(R.id.form_field_container);
                return container != null ? ((ViewGroup) container).getChildAt(0) : row.findViewById(R.id.toggleButton);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks a date (and a time when the field asks one) in the field's dialogs. */
    private void pickDate(Activity activity, String label, int year, int month, int day, int hour) {
        field(activity, label).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        if (hour >= 0) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
    }

    private void select(Activity activity, String label, int position) {
        ((Spinner) field(activity, label)).setSelection(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aNewMemberFromAnEnquiryIsPrefilledSignsTheTermsAndGoesToBilling() {
        FormGeneratorActivity activity = form(formIntent(0, "9988776655"));
        waitFor(() -> ((EditText) field(activity, "Full name")).getText().toString().equals("Sneha Joshi"));
        assertEquals("sneha@example.com", ((EditText) field(activity, "E-mail")).getText().toString());
        assertEquals("Female", ((Spinner) field(activity, "Gender")).getSelectedItem().toString());
        select(activity, "Fitness goal", 1);
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        assertEquals("Target weight (kg) is required field", ((TextView) ((View) field(activity, "Target weight (kg)").getParent().getParent())
                .findViewById(R.id.form_field_error)).getText().toString());

        ((EditText) field(activity, "Target weight (kg)")).setText("60");
        ((EditText) field(activity, "Weight (kg)")).setText("72");
        ((EditText) field(activity, "Address")).setText("12 Lake Road, Pune");
        pickDate(activity, "Date of birth", 1994, 4, 21, -1);
        pickDate(activity, "Preferred workout time", 2030, 0, 7, 18);
        field(activity, "Any medical condition").performClick();
        ((EditText) field(activity, "Medical details")).setText("Asthma");
        field(activity, "Send me offers by e-mail").performClick();
        activity.findViewById(R.id.btnSubmit).performClick();

        ShadowActivity.IntentForResult toTerms = started(activity);
        assertEquals(TermsAndConditions.class.getName(), toTerms.intent.getComponent().getClassName());
        assertEquals("Sneha Joshi", toTerms.intent.getStringExtra("memberName"));
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class, toTerms.intent).setup().visible().get();
        waitFor(() -> terms.findViewById(R.id.laySign).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) terms.findViewById(R.id.termsConditions)).getText().toString().contains("not refundable"));
        sign(terms);
        terms.findViewById(R.id.btnOk).performClick();
        waitFor(terms::isFinishing);
        shadowOf(activity).receiveResult(toTerms.intent, Activity.RESULT_OK, shadowOf(terms).getResultIntent());

        Intent bill = nextStarted();
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        MobileNumberValidationResponse member = (MobileNumberValidationResponse) bill.getSerializableExtra("member");
        assertEquals(1004, member.getMemberId());
        assertEquals(3, bill.getIntExtra("isFrom", -1));
        JsonObject stored = stub.member("1004");
        assertEquals("Sneha Joshi|9988776655|+91|sneha@example.com|Female|21-05-1994", String.join("|", str(stored, "name"),
                str(stored, "mobile"), str(stored, "ccode"), str(stored, "mail"), str(stored, "gender"), str(stored, "birthday")));
        assertTrue(stub.storedFiles.containsKey(str(stored, "signImage")));
        assertEquals(new JsonParser().parse("{Referred_Id: '', Referred_By: '', Address: '12 Lake Road, Pune', Weight: '72', Goal: '1',"
                + " Target_Weight: '60', Medical_Condition: '1', Medical_Details: 'Asthma', Preferred_Time: '07-01-2030 18:30:00', Offers: '1'}"),
                stored.get("fields"));
        Robolectric.buildActivity(BillActivity.class, bill).setup();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()));
    }

    /** The next screen that the activity started for a result. */
    private ShadowActivity.IntentForResult started(Activity activity) {
        shadowOf(app).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Draws a stroke on the terms screen's signature pad. */
    private void sign(TermsAndConditions terms) {
        View pad = terms.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i < 6; i++) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 30, 20 + i * 15, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 180, 100, 0));
    }

    @Test
    public void mobileLookupRoutesMembersEnquiriesAndNewNumbers() {
        lookUp(0, "9876543210");
        Dialog asked = answerOk(null);
        Intent profile = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9876543210", profile.getStringExtra("mobileNumber"));
        assertEquals("+91", profile.getStringExtra("cCode"));
        assertTrue(profile.getBooleanExtra("isViewProfile", false));

        lookUp(1, "9988776655");
        answerOk(asked);
        Intent convert = nextStarted();
        assertEquals(FormGeneratorActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals(0, convert.getIntExtra("from", -1));

        lookUp(0, "9000000001");
        Intent form = nextStarted();
        assertEquals(FormGeneratorActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(3, form.getIntExtra("isFrom", -1));
        assertEquals("9000000001", form.getStringExtra("mobileNumber"));

        lookUp(3, "9123456780");
        Intent aspire = nextStarted();
        assertEquals(MemberActivity.class.getName(), aspire.getComponent().getClassName());
        MemberActivity assessment = Robolectric.buildActivity(MemberActivity.class, aspire).setup().get();
        String url = shadowOf((android.webkit.WebView) assessment.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("viewmem.aspx?mobile=9123456780"));
    }

    @Test
    public void anInvalidMobileIsRefusedWithoutARequest() {
        lookUp(0, "98765");
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(stub.requests.toString().contains("Enquirymobilechecking"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
