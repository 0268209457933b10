/*
 * Covers the mobile-number lookup and the form screen it leads to, which builds member or enquiry
 * forms from field definitions held by the stub, plus the terms, referrer search and photo steps
 * that the form starts for a result. Fields are located by the label text a user sees, through
 * find walking the window's view tree, so the tests read like a person filling the form. Screens
 * started for a result do not run on their own under Robolectric: each test builds the started
 * activity itself, drives it, and feeds its result back with receiveResult. Every test begins with
 * a desk session and clears the static REFFERED_ID and YO_IMAGE, because static fields keep their
 * values from one test to the next.
 */
package com.renromex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static com.renromex.attendance.stub.BackendStub.str;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renromex.attendance.Utils.ImageProcessingLabActivity;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.activities.BillActivity;
import com.renromex.attendance.activities.FormGeneratorActivity;
import com.renromex.attendance.activities.MemberActivity;
import com.renromex.attendance.activities.MobileNumberActivity;
import com.renromex.attendance.activities.RefferedByActivity;
import com.renromex.attendance.activities.TermsAndConditions;
import com.renromex.attendance.activities.ViewProfileActivity;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Mobile lookup, the member and enquiry forms, their terms, photo and referrer. */
public class FormsTest extends AppTestBase {

    @Before
    public void signIn() {
        PrefUtils.setPreference(app, "access_key", stub.newSession("desk", "101"));
        // Static state left over from an earlier test would otherwise leak a referrer or a picked
        // image into this one.
        FormGeneratorActivity.REFFERED_ID = "";
        YoConstants.YO_IMAGE = null;
    }

    /** Opens the lookup as the dashboard tile does and submits the number. */
    private MobileNumberActivity lookUp(int from, String mobile) {
        // These are the extras the dashboard tile sends, with isFrom 3; "from" picks the lookup's
        // purpose and is varied by the tests.
        Intent tile = new Intent(app, MobileNumberActivity.class).putExtra("from", from).putExtra("isFrom", 3);
        MobileNumberActivity activity = Robolectric.buildActivity(MobileNumberActivity.class, tile).setup().get();
        AppCompatSpinner codes = activity.findViewById(R.id.spinCountryCode4);
        // Submitting before the country codes load would leave no code selected, so the test waits
        // for one.
        waitFor(() -> codes.getSelectedItem() != null);
        ((EditText) activity.findViewById(R.id.etEMobileNo)).setText(mobile);
        activity.findViewById(R.id.btnSubmit).performClick();
        return activity;
    }

    /** Waits for a question dialog after the given one and answers it OK. */
    private Dialog answerOk(Dialog before) {
        // A dialog counts as new only if it is a different object from the one passed in, so
        // chained calls can each wait past the previous question.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answered dialog is returned so the next call can pass it as the one to wait past.
        return dialog;
    }

    /** The member or enquiry form as the lookup opens it. */
    private FormGeneratorActivity form(Intent intent) {
        // visible() attaches the window so that isShown is true, which find needs to match any
        // field.
        FormGeneratorActivity activity = Robolectric.buildActivity(FormGeneratorActivity.class, intent).setup().visible().get();
        // The form builds its fields after loading the definitions, so the test waits until "Full
        // name" can be found.
        waitFor(() -> find(activity.getWindow().getDecorView(), "Full name") != null);
        return activity;
    }

    private Intent formIntent(int from, String mobile) {
        // In these tests "from" 0 opens the member form and 1 the enquiry form; the number and
        // "+91" code arrive as extras, as the lookup passes them.
        return new Intent(app, FormGeneratorActivity.class).putExtra("from", from).putExtra("isFrom", 3)
                .putExtra("mobileNumber", mobile).putExtra("cCode", "+91");
    }

    /** The control of the form field with this label (a text field by its hint, others by the label beside them). */
    @SuppressWarnings("unchecked")
    private <T extends View> T field(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        // A missing label fails with the label as the message; the unchecked cast is only checked
        // when the caller uses the view as its expected type.
        assertNotNull(label, view);
        return (T) view;
    }

    private static View find(View view, String label) {
        // Only views that are actually shown are matched, so fields on other form pages are
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // A text field is matched by its hint and any other text view by its own text.
            if (view instanceof EditText ? label.equals(String.valueOf(text.getHint())) : label.equals(text.getText().toString())) {
                // A matched field or checkbox-style control is itself the control; a plain label
                // is not.
                if (view instanceof EditText || view instanceof CompoundButton) return view;
                View row = (View) view.getParent();
                View container = row.findViewById(R.id.form_field_container);
                // For a label, its parent row holds the control: the first child of
                // form_field_container when the row has one (a spinner, for example), otherwise
                // the row's toggleButton.
                return container != null ? ((ViewGroup) container).getChildAt(0) : row.findViewById(R.id.toggleButton);
            }
        }
        // The search is depth-first in child order, so the first matching label in layout order
        // wins, and null comes back when nothing matches.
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
        // Months are zero-based as in Calendar, so (1994, 4, 21) is 21 May and is stored later as
        // "21-05-1994".
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date handler run and, for date-time fields, open the
        // time dialog.
        shadowOf(getMainLooper()).idle();
        if (hour >= 0) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // The minute is fixed at 30, so hour 18 on (2030, 0, 7) becomes "07-01-2030 18:30:00".
            time.updateTime(hour, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
    }

    private void select(Activity activity, String label, int position) {
        ((Spinner) field(activity, label)).setSelection(position);
        // The 100 ms idle lets the selection listener run before the next step reads any field it
        // changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aNewMemberFromAnEnquiryIsPrefilledSignsTheTermsAndGoesToBilling() {
        // Extra fields are added to the stored enquiry so the new member form can be prefilled
        // from them, such as "Offers" = '1' showing as a checked box.
        stub.enquiryByMobile("9988776655", "+91").add("fields", new JsonParser().parse("{Medical_Condition: '0', Offers: '1'}"));
        FormGeneratorActivity activity = form(formIntent(0, "9988776655"));
        // Prefilling arrives after the enquiry lookup, so the test waits until the name appears.
        waitFor(() -> ((EditText) field(activity, "Full name")).getText().toString().equals("Sneha Joshi"));
        assertTrue(((CompoundButton) field(activity, "Send me offers by e-mail")).isChecked());
        assertEquals("sneha@example.com", ((EditText) field(activity, "E-mail")).getText().toString());
        assertEquals("Female", ((Spinner) field(activity, "Gender")).getSelectedItem().toString());
        // "Fitness goal" position 1 is what is later stored as Goal '1'.
        select(activity, "Fitness goal", 1);
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        // The error text sits in the field's row, two parents above the text field, in
        // form_field_error.
        assertEquals("Target weight (kg) is required field", ((TextView) ((View) field(activity, "Target weight (kg)").getParent().getParent())
                .findViewById(R.id.form_field_error)).getText().toString());

        ((EditText) field(activity, "Target weight (kg)")).setText("60");
        ((EditText) field(activity, "Weight (kg)")).setText("72");
        ((EditText) field(activity, "Address")).setText("12 Lake Road, Pune");
        pickDate(activity, "Date of birth", 1994, 4, 21, -1);
        pickDate(activity, "Preferred workout time", 2030, 0, 7, 18);
        // Ticking the medical condition shows "Medical details", which is only findable after this
        // click because find matches shown views only.
        field(activity, "Any medical condition").performClick();
        ((EditText) field(activity, "Medical details")).setText("Asthma");
        field(activity, "Send me offers by e-mail").performClick();
        activity.findViewById(R.id.btnSubmit).performClick();

        // The completed member form goes to TermsAndConditions for a result, carrying the member's
        // name.
        ShadowActivity.IntentForResult toTerms = started(activity);
        assertEquals(TermsAndConditions.class.getName(), toTerms.intent.getComponent().getClassName());
        assertEquals("Sneha Joshi", toTerms.intent.getStringExtra("memberName"));
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class, toTerms.intent).setup().visible().get();
        // Signing is only possible once laySign is visible, after the terms text has loaded.
        waitFor(() -> terms.findViewById(R.id.laySign).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) terms.findViewById(R.id.termsConditions)).getText().toString().contains("not refundable"));
        sign(terms);
        terms.findViewById(R.id.btnOk).performClick();
        waitFor(terms::isFinishing);
        // The terms screen's result intent is passed back by hand, which continues the member
        // save.
        shadowOf(activity).receiveResult(toTerms.intent, Activity.RESULT_OK, shadowOf(terms).getResultIntent());

        // After the terms, the form opens BillActivity with the new member, id 1004, and isFrom 3
        // passed through.
        Intent bill = nextStarted();
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        MobileNumberValidationResponse member = (MobileNumberValidationResponse) bill.getSerializableExtra("member");
        assertEquals(1004, member.getMemberId());
        assertEquals(3, bill.getIntExtra("isFrom", -1));
        JsonObject stored = stub.member("1004");
        assertEquals("Sneha Joshi|9988776655|+91|sneha@example.com|Female|21-05-1994", String.join("|", str(stored, "name"),
                str(stored, "mobile"), str(stored, "ccode"), str(stored, "mail"), str(stored, "gender"), str(stored, "birthday")));
        // The signature is uploaded as a file, and the member's signImage names a key in the
        // stub's storedFiles.
        assertTrue(stub.storedFiles.containsKey(str(stored, "signImage")));
        // All custom fields are compared as JSON, including the empty referrer keys written when
        // no referrer was chosen.
        assertEquals(new JsonParser().parse("{Referred_Id: '', Referred_By: '', Address: '12 Lake Road, Pune', Weight: '72', Goal: '1',"
                + " Target_Weight: '60', Medical_Condition: '1', Medical_Details: 'Asthma', Preferred_Time: '07-01-2030 18:30:00', Offers: '1'}"),
                stored.get("fields"));
        Robolectric.buildActivity(BillActivity.class, bill).setup();
        // The billing screen is only required to show an alert dialog when opened for the new
        // member.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()));
    }

    /** The next screen that the activity started for a result. */
    private ShadowActivity.IntentForResult started(Activity activity) {
        // One entry is taken from the application's started-screen queue before the activity's
        // for-result record is read, so a later nextStarted does not return this screen.
        shadowOf(app).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Draws a stroke on the terms screen's signature pad. */
    private void sign(TermsAndConditions terms) {
        View pad = terms.findViewById(R.id.signature_pad);
        // The events share one down time, and their event times step forward from it so the pad
        // sees a moving stroke.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Five moves step 30 px right and 15 px down every 20 ms; for example, i = 5 lands at
        // (170, 95) at t + 100, before the up at (180, 100) at t + 140.
        for (int i = 1; i < 6; i++) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 30, 20 + i * 15, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 180, 100, 0));
    }

    @Test
    public void anEnquirySavesWithoutTermsAndItsTrialDateOffersThatDaysClasses() {
        // Five more tabs; the last, not opened before the first submit, has a required field.
        for (int i = 1; i <= 5; i++) stub.list("forms").get(1).getAsJsonObject().getAsJsonArray("Results").add(new JsonParser().parse(
                "{tabName: 'More', tabDetails: [{title: 'More', dataSetValue: [{labelParameter: 'More_" + i + "', labelName: 'More " + i
                + "', labelDisplaySts: 1, valueType: 'TextVal', inputType: 1, requiredSts: " + i / 5 + "}]}]}"));
        FormGeneratorActivity activity = form(formIntent(1, "9000000002"));
        ((EditText) field(activity, "Full name")).setText("Kiran Desai");
        // Service position 2 is stored as serviceId "2".
        select(activity, "Service", 2);
        Calendar monday = Calendar.getInstance();
        // The do-while advances at least one day, so the chosen date is the next Monday strictly
        // after today, even when today is a Monday.
        do monday.add(Calendar.DATE, 1); while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        pickDate(activity, "Trial date", monday.get(Calendar.YEAR), monday.get(Calendar.MONTH), monday.get(Calendar.DATE), -1);
        Spinner classes = field(activity, "Trial class");
        // Choosing the trial date reloads "Trial class" with that day's classes: position 0 plus
        // the single Zumba class at position 1.
        waitFor(() -> classes.getCount() == 2);
        assertEquals("Zumba 19:00-20:00", classes.getItemAtPosition(1).toString());
        select(activity, "Trial class", 1);
        ((EditText) field(activity, "Comments")).setText("Prefers evenings");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.container)).setCurrentItem(5);
        shadowOf(getMainLooper()).idle();
        ((EditText) field(activity, "More 5")).setText("Mornings");
        activity.findViewById(R.id.btnSubmit).performClick();

        // An enquiry saves without the terms screen: the form finishes with a toast and starts
        // nothing for a result.
        waitFor(activity::isFinishing);
        assertEquals("Enquiry added", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        JsonObject enquiry = stub.enquiryByMobile("9000000002", "+91");
        assertEquals("Kiran Desai|2|Prefers evenings|" + BackendStub.today(), String.join("|", str(enquiry, "name"), str(enquiry, "serviceId"),
                str(enquiry, "comments"), str(enquiry, "date")));
        // The trial class is stored by its id "73", and the trial date in dd-MM-yyyy form.
        assertEquals("73", str(enquiry.getAsJsonObject("fields"), "Trial_Class"));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(monday.getTime()), str(enquiry.getAsJsonObject("fields"), "Trial_Date"));
    }

    @Test
    public void aMemberEditShowsTheStoredValuesAndSavesTheChangesAndTheChosenReferrer() {
        // Stored custom values are added to member 1001 so the edit form shows them; Goal '2'
        // appears as "Muscle gain".
        stub.member("1001").add("fields", new JsonParser().parse("{Weight: '80', Goal: '2', Medical_Condition: '1', Offers: '1'}"));
        // Passing MEMBER_ID makes the form load and update that member instead of creating one.
        Intent edit = formIntent(0, "9876543210").putExtra(YoConstants.MEMBER_ID, "1001");
        FormGeneratorActivity activity = form(edit);
        assertEquals("Rahul Sharma", ((EditText) field(activity, "Full name")).getText().toString());
        assertEquals("12-03-1990", ((EditText) field(activity, "Date of birth")).getText().toString());
        assertEquals("Male", ((Spinner) field(activity, "Gender")).getSelectedItem().toString());
        assertEquals("Muscle gain", ((Spinner) field(activity, "Fitness goal")).getSelectedItem().toString());
        assertTrue(((CompoundButton) field(activity, "Send me offers by e-mail")).isChecked());
        ((EditText) field(activity, "Weight (kg)")).setText("78");

        field(activity, "Referred by").performClick();
        ShadowActivity.IntentForResult toSearch = started(activity);
        RefferedByActivity search = Robolectric.buildActivity(RefferedByActivity.class, toSearch.intent).setup().get();
        // Searching with an empty box must not leave a progress dialog showing.
        search.toolbar.findViewById(R.id.imgSearch).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) search.toolbar.findViewById(R.id.etSearch)).setText("priya");
        search.toolbar.findViewById(R.id.imgSearch).performClick();
        RecyclerView found = search.findViewById(R.id.referredBy);
        // "priya" matches one profile, while "priyanka" matches none and shows the status text
        // with the list gone.
        waitFor(() -> found.getChildCount() == 1);
        ((EditText) search.toolbar.findViewById(R.id.etSearch)).setText("priyanka");
        search.toolbar.findViewById(R.id.imgSearch).performClick();
        waitFor(() -> ((TextView) search.findViewById(R.id.status)).isShown());
        assertEquals("No Profile Already available|" + View.GONE, ((TextView) search.findViewById(R.id.status)).getText() + "|" + found.getVisibility());
        ((EditText) search.toolbar.findViewById(R.id.etSearch)).setText("priya");
        search.toolbar.findViewById(R.id.imgSearch).performClick();
        waitFor(() -> found.isShown() && found.getChildCount() == 1);
        // Tapping the name sets the search screen's result, which is fed back so the form shows
        // "Priya Sharma".
        found.getChildAt(0).findViewById(R.id.tvReferredName).performClick();
        shadowOf(activity).receiveResult(toSearch.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Priya Sharma", ((EditText) field(activity, "Referred by")).getText().toString());
        activity.findViewById(R.id.btnSubmit).performClick();

        waitFor(activity::isFinishing);
        assertEquals("Member updated", ShadowToast.getTextOfLatestToast());
        // An edit finishes the form with "Member updated" and opens no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        JsonObject member = stub.member("1001");
        assertEquals("Rahul Sharma|12-03-1990|Male", String.join("|", str(member, "name"), str(member, "birthday"), str(member, "gender")));
        // The referrer is stored in the fields as id "1002" and name "Priya Sharma", next to the
        // changed weight "78".
        assertEquals("78|2|1|1|1002|Priya Sharma", String.join("|", Arrays.asList("Weight", "Goal", "Medical_Condition", "Offers", "Referred_Id", "Referred_By")
                .stream().map(key -> str(member.getAsJsonObject("fields"), key)).toArray(String[]::new)));
    }

    @Test
    public void thePhotoRowPicksAPictureCropsAndUploadsItForTheMember() throws Exception {
        // Granting the camera and storage permissions up front lets the picker proceed without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FormGeneratorActivity activity = form(formIntent(0, "9123456780").putExtra(YoConstants.MEMBER_ID, "1003"));
        activity.findViewById(R.id.layProfileImage).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the options dialog opens the gallery with ACTION_GET_CONTENT.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult toGallery = started(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        File picture = new File(app.getCacheDir(), "portrait.png");
        // A drawable from the project is copied into the cache and returned as the picked picture
        // through a file Uri.
        Files.copy(Paths.get("src/main/res/drawable/blank_profile_img.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The crop screen is started after the picture is processed, so the test polls for it.
        ShadowActivity.IntentForResult toCrop = startedAfterWaiting(activity);
        assertTrue(new File(toCrop.intent.getStringExtra("path")).isFile());
        ImageProcessingLabActivity crop = Robolectric.buildActivity(ImageProcessingLabActivity.class, toCrop.intent).setup().get();
        crop.findViewById(R.id.btnCropOk).performClick();
        // The crop result is passed back with no data intent, and upload then starts behind a
        // dialog that the test waits to close.
        shadowOf(activity).receiveResult(toCrop.intent, Activity.RESULT_OK, null);
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitFor(() -> !uploading.isShowing());
        activity.findViewById(R.id.btnSubmit).performClick();

        waitFor(activity::isFinishing);
        String image = str(stub.member("1003"), "image");
        // The stored image key starts with "f1_" and must be present in storedFiles.
        assertTrue(image, image.startsWith("f1_") && stub.storedFiles.containsKey(image));
    }

    private ShadowActivity.IntentForResult startedAfterWaiting(Activity activity) {
        // A one-element array holds the record because a lambda cannot assign a local variable.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The matching plain start is taken from the application's queue after the for-result
        // record is found.
        shadowOf(app).getNextStartedActivity();
        return next[0];
    }

    private TermsAndConditions memberTerms(String memberId) {
        // isSigned 1 and from 0 open the terms for a stored member, and the test waits until the
        // progress bar is gone.
        Intent intent = new Intent(app, TermsAndConditions.class).putExtra("isSigned", 1).putExtra("memberName", "Priya Sharma")
                .putExtra(YoConstants.MEMBER_ID, memberId).putExtra("from", 0);
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class, intent).setup().visible().get();
        waitFor(() -> terms.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return terms;
    }

    @Test
    public void aMembersTermsTakeASignatureOnceAndThenShowIt() {
        TermsAndConditions terms = memberTerms("1002");
        assertEquals(View.VISIBLE, terms.findViewById(R.id.laySign).getVisibility());
        assertEquals(BackendStub.today(), ((TextView) terms.findViewById(R.id.saveDate)).getText().toString());
        terms.findViewById(R.id.btnOk).performClick();
        // Pressing OK before any stroke is refused, because the signature is mandatory.
        assertEquals("Member signature is mandatory", ShadowToast.getTextOfLatestToast());
        sign(terms);
        terms.findViewById(R.id.btnOk).performClick();
        // Saving is asynchronous, so the test waits for the "Signature saved" toast before
        // checking that the screen is finishing.
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("Signature saved"));
        assertTrue(terms.isFinishing());

        String sign = str(stub.member("1002"), "signImage");
        assertTrue(stub.storedFiles.containsKey(sign));
        TermsAndConditions signed = memberTerms("1002");
        // Once a signature is stored, the pad is hidden and the saved image is shown, dated by the
        // member's signTime.
        assertEquals(View.GONE, signed.findViewById(R.id.laySign).getVisibility());
        assertEquals(View.VISIBLE, signed.findViewById(R.id.signedImage).getVisibility());
        assertEquals(str(stub.member("1002"), "signTime"), ((TextView) signed.findViewById(R.id.saveDate)).getText().toString());
        // The signed image is fetched from the stub by its file key, so the test waits for a
        // request carrying that name.
        waitFor(() -> stub.requests.toString().contains("_endpoint=" + sign));
    }

    @Test
    public void mobileLookupRoutesMembersEnquiriesAndNewNumbers() {
        // From 0, a stored member's number raises a question; answering OK opens the profile view
        // with the number and code.
        lookUp(0, "9876543210");
        Dialog asked = answerOk(null);
        Intent profile = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9876543210", profile.getStringExtra("mobileNumber"));
        assertEquals("+91", profile.getStringExtra("cCode"));
        assertTrue(profile.getBooleanExtra("isViewProfile", false));

        lookUp(1, "9988776655");
        // From 1, an enquiry's number raises a question, and OK opens the member form with from 0
        // to convert it.
        answerOk(asked);
        Intent convert = nextStarted();
        assertEquals(FormGeneratorActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals(0, convert.getIntExtra("from", -1));

        // A number unknown to the stub opens the form directly, without a question, carrying
        // isFrom 3 and the number.
        lookUp(0, "9000000001");
        Intent form = nextStarted();
        assertEquals(FormGeneratorActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(3, form.getIntExtra("isFrom", -1));
        assertEquals("9000000001", form.getStringExtra("mobileNumber"));

        // From 3, a member's number opens MemberActivity, whose web view loads a page for that
        // mobile number.
        lookUp(3, "9123456780");
        Intent aspire = nextStarted();
        assertEquals(MemberActivity.class.getName(), aspire.getComponent().getClassName());
        MemberActivity assessment = Robolectric.buildActivity(MemberActivity.class, aspire).setup().get();
        String url = shadowOf((android.webkit.WebView) assessment.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("viewmem.aspx?mobile=9123456780"));
    }

    @Test
    public void anInvalidMobileIsRefusedWithoutARequest() {
        // A five-digit number fails the 10-digit check before any request, so no
        // Enquirymobilechecking call is recorded and no screen starts.
        lookUp(0, "98765");
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(stub.requests.toString().contains("Enquirymobilechecking"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
