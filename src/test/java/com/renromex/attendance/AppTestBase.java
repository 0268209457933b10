package com.renromex.attendance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.renromex.attendance.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in, started in-process on a free port
 * and named by the attendance.server setting.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected BackendStub stub;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start(0, Paths.get("stubs/data.json"));
        System.setProperty("attendance.server", stub.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        System.clearProperty("attendance.server");
        stub.stop();
        // The app keeps these between screens (a bill sets the three ids in the extra names' place).
        YoConstants.MEMBER_ID = "member_id";
        YoConstants.BILL_ID = "bill_id";
        YoConstants.BILL_PAID_ID = "bill_paid_id";
        YoConstants.STAFF_ID_VALUE = YoConstants.STAFF_NAME_VALUE = null;
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, for about ten seconds at
     * most. The sandbox's clock and Thread.sleep are Robolectric's, so the bound counts rounds of real sleep.
     */
    protected void waitFor(BooleanSupplier condition) {
        boolean holds = condition.getAsBoolean();
        for (int round = 0; round < 1000 && !holds; round++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            holds = condition.getAsBoolean();
        }
        assertTrue("timed out; last toast " + ShadowToast.getTextOfLatestToast() + "; server saw " + stub.requests, holds);
    }

    /** True when no dialog, a progress dialog included, is showing. */
    protected static boolean noDialogShowing() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing);
    }

    /** The endpoint's next request fails on the server (HTTP 500); later ones are served again. */
    protected void failOnce(String endpoint) {
        BackendStub.Handler handler = stub.handlers.get(endpoint);
        stub.on(endpoint, q -> {
            stub.on(endpoint, handler);
            throw new IOException("connection reset");
        });
    }

    /** The list's row at this position, after waiting for it to be shown. */
    protected View row(RecyclerView list, int position) {
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** The next activity that the app started, after waiting for one. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in as a staff member through the staff login dialog that is showing. */
    protected void staffLogin() {
        shadowOf(getMainLooper()).idle();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.etStaffEmail)).setText("asha@renrofit.example");
        ((EditText) login.findViewById(R.id.etStaffPassword)).setText("asha123");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
