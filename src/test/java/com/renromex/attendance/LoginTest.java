/*
 * Drives LoginActivity under Robolectric against the scripted backend in stub, checking the
 * start-up version check, the login form, where a login leads and what it stores in preferences.
 * Each test starts the activity through launch(); loginForm() then waits for the form to show, and
 * login() fills and submits it. Tests change stub.data before launching to script the version
 * reply, and read stub.requests to see what was sent. Replies come back asynchronously, so
 * outcomes are awaited with waitFor or nextStarted rather than read right after a click.
 */
package com.renromex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.activities.BranchActivity;
import com.renromex.attendance.activities.ControlActivity;
import com.renromex.attendance.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App start, staff login and resume (LoginActivity against the stand-in). */
public class LoginTest extends AppTestBase {

    /**
     * Uses the package's launcher intent so the activity starts as it would from the home screen;
     * setup() takes it through create, start and resume.
     */
    private LoginActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private LoginActivity loginForm() {
        LoginActivity activity = launch();
        // The form stays GONE while the start-up check blocks it (see the blocking-update test),
        // so callers get an activity ready to take input.
        waitFor(() -> activity.findViewById(R.id.layLogin).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void login(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        // Only clicks; the reply is not awaited here, so each caller waits for its own outcome.
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void startChecksVersionAndShowsLoginForm() {
        loginForm();
        // The version check must be the first request the app sends.
        assertEquals("versionConfiguration", stub.requests.get(0).get("_endpoint"));
    }

    @Test
    public void requiredVersionAboveTheAppsBlocksWithUpdateDialog() {
        // Scripts a requiredVersion the test treats as newer than the app, so the start stops on a
        // dialog offering Update or Close and the form stays hidden.
        stub.data.getAsJsonObject("versionConfiguration").addProperty("requiredVersion", 10400);
        LoginActivity activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layLogin).getVisibility());
    }

    @Test
    public void optionalUpdateCanWaitAndADisabledAppOnlyInforms() {
        // updateVersion instead of requiredVersion gives a dialog whose negative button lets the
        // start go on to the form.
        stub.data.getAsJsonObject("versionConfiguration").addProperty("updateVersion", 10400);
        LoginActivity activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.layLogin).getVisibility() == View.VISIBLE);

        // With Enable false the next launch shows another dialog, whose positive button only
        // finishes the activity; the form never appears.
        stub.data.getAsJsonObject("versionConfiguration").addProperty("Enable", false);
        LoginActivity disabled = launch();
        // Compares with the first dialog so the wait ends only once the second launch has shown
        // its own.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(disabled::isFinishing);
        assertEquals(View.GONE, disabled.findViewById(R.id.layLogin).getVisibility());
    }

    @Test
    public void unreachableServerEndsTheStartAfterOneRetry() {
        // Points the app at a loopback port expected to refuse connections, so requests fail; the
        // start must end by finishing the activity with no dialog left open.
        System.setProperty("attendance.server", "http://127.0.0.1:1/");
        LoginActivity activity = launch();
        waitFor(activity::isFinishing);
        assertEquals(View.GONE, activity.findViewById(R.id.layLogin).getVisibility());
        assertTrue(noDialogShowing());
    }

    @Test
    public void loginWithOneBranchSelectsItAndOpensControl() {
        login(loginForm(), "desk", "desk123");
        Intent next = nextStarted();
        assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
        // A single-branch login stores that branch's name and header color and sets
        // exit_frm_branch_activity to "0", the value that later resumes straight into
        // ControlActivity.
        assertEquals("RenroFit Kothrud", PrefUtils.getPreference(app, "business_name"));
        assertEquals("#1565C0", PrefUtils.getPreference(app, "business_header_color"));
        assertEquals("0", PrefUtils.getPreference(app, "exit_frm_branch_activity"));
    }

    @Test
    public void loginWithSeveralBranchesOpensBranchList() {
        login(loginForm(), "manager", "manager123");
        Intent next = nextStarted();
        assertEquals(BranchActivity.class.getName(), next.getComponent().getClassName());
        // The branch list goes to BranchActivity as JSON in the json_data extra, and the branch
        // count is stored as a string.
        assertTrue(next.getStringExtra("json_data").contains("RenroFit Andheri"));
        assertEquals("3", PrefUtils.getPreference(app, "business_branch_count"));
    }

    @Test
    public void emptyFieldsShowFieldErrorsAndSendNothing() {
        LoginActivity activity = loginForm();
        // Empty fields are rejected on the device: each gets its own error and no request is made.
        login(activity, "", "");
        assertEquals("* Field required", ((TextInputLayout) activity.findViewById(R.id.tilUsername)).getError().toString());
        assertEquals("* Field required", ((TextInputLayout) activity.findViewById(R.id.tilPassword)).getError().toString());
        login(activity, "desk", "");
        // Filling the user name clears its error while the empty password still blocks sending, so
        // the one recorded request is the version check.
        assertNull(((TextInputLayout) activity.findViewById(R.id.tilUsername)).getError());
        assertEquals(1, stub.requests.size());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        login(loginForm(), "desk", "nope");
        waitFor(() -> stub.requests.size() == 2);
        // Waits for the login request to finish and its progress dialog to close before checking
        // that nothing started and no access key was kept.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", PrefUtils.getPreference(app, "access_key"));
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedAccessKeySkipsTheFormAsExitFlagSays() {
        // A stored access key skips the form: with exit_frm_branch_activity not yet set the app
        // resumes into BranchActivity, and once it is "0" into ControlActivity.
        PrefUtils.setPreference(app, "access_key", stub.newSession("desk", "101"));
        launch();
        assertEquals(BranchActivity.class.getName(), nextStarted().getComponent().getClassName());
        PrefUtils.setPreference(app, "exit_frm_branch_activity", "0");
        launch();
        assertEquals(ControlActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
