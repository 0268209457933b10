/*
 * Drives the sign-in, branch, control and dashboard screens under Robolectric, checking which
 * screen each tap starts, which extras it carries and which preferences it writes. The signIn
 * helper fills the login form and returns the intent the login screen started, so most tests build
 * their next activity from that intent and begin from a session the stub backend accepted.
 * Application preferences and the static YoConstants.FROM are shared across tests, so each test
 * sets the values it reads: tiles sets FROM before building the dashboard, and the back-press test
 * writes the branch exit flag itself.
 */
package com.renromex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.activities.BranchActivity;
import com.renromex.attendance.activities.ControlActivity;
import com.renromex.attendance.activities.HomeActivity;
import com.renromex.attendance.activities.LoginActivity;
import com.renromex.attendance.activities.ScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Branch selection, the control screen, the dashboard and logout. */
public class ControlTest extends AppTestBase {

    /** Signs in through LoginActivity and returns the screen it opened. */
    private Intent signIn(String user, String password) {
        // A fresh LoginActivity is built for every sign-in, so calls do not reuse an earlier
        // screen's state.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form is filled only once layLogin is visible; until then the screen is still
        // settling and the fields would not be the ones the user sees.
        waitFor(() -> login.findViewById(R.id.layLogin).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // The click sends the credentials, and which screen opens depends on the account:
        // "manager" lands on the branch list and "desk" on the control screen in the tests below.
        login.findViewById(R.id.btnLogin).performClick();
        // Hands back the intent for the screen the login started, so callers can build it and
        // check its class.
        return nextStarted();
    }

    @Test
    public void branchListShowsTheChosenCitysBranchesAndATapSelectsOne() {
        // Branch data that is missing or holds no branch shows an empty list.
        for (String stored : new String[]{"", "{Results: []}"}) {
            // The two stored values are an empty string and a JSON object whose Results array is
            // empty, and neither may produce a row.
            PrefUtils.setPreference(app, "business_branch_json_data", stored);
            // Each value gets its own BranchActivity built with no intent, so the list reflects
            // only the stored preference.
            assertEquals(0, ((RecyclerView) Robolectric.buildActivity(BranchActivity.class).setup().get().findViewById(R.id.recyclerView)).getChildCount());
        }
        BranchActivity activity = Robolectric.buildActivity(BranchActivity.class, signIn("manager", "manager123")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Spinner cities = activity.findViewById(R.id.cityList);
        // Mumbai is expected in one of the first two positions; for example, if item 0 reads
        // "Pune" the index becomes 1.
        int mumbai = cities.getAdapter().getItem(0).toString().equals("Mumbai") ? 0 : 1;
        cities.setSelection(mumbai);
        // The branches for a city arrive asynchronously, so the test waits until exactly one row,
        // the Andheri branch, is laid out.
        waitFor(() -> list.getChildCount() == 1);
        View andheri = row(list, 0);
        assertEquals("RenroFit Andheri", ((TextView) andheri.findViewById(R.id.tvBranchName)).getText().toString());
        // The tap is on the row's rootLayout, which is where the selection handler sits.
        andheri.findViewById(R.id.rootLayout).performClick();
        assertEquals(ControlActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Selecting a branch also stores its name and id "103" in the preferences that later
        // screens read.
        assertEquals("RenroFit Andheri", PrefUtils.getPreference(app, "business_name"));
        assertEquals("103", PrefUtils.getPreference(app, "business_id"));
    }

    @Test
    public void branchListBackLeavesOnlyAfterABranchWasSelected() {
        Intent branches = signIn("manager", "manager123");
        BranchActivity activity = Robolectric.buildActivity(BranchActivity.class, branches).setup().get();
        // Straight after sign-in the first back press starts nothing and records "1" under
        // exit_frm_branch_activity.
        activity.onBackPressed();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("1", PrefUtils.getPreference(app, "exit_frm_branch_activity"));
        // With the flag set to "0" by hand, the second back press on the same activity opens
        // ControlActivity.
        PrefUtils.setPreference(app, "exit_frm_branch_activity", "0");
        activity.onBackPressed();
        assertEquals(ControlActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void controlShowsBranchAndForMembersOpensHome() {
        // The desk account goes straight to the control screen, whose welcome text includes the
        // Kothrud branch name.
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, signIn("desk", "desk123")).setup().get();
        assertEquals("Welcome To \nRenroFit Kothrud", ((TextView) control.findViewById(R.id.info)).getText().toString());
        assertEquals(View.VISIBLE, control.findViewById(R.id.btnEnquireNow).getVisibility());
        // Tapping the members card starts HomeActivity with ANIMATION_IN set and leaves the static
        // FROM at 2, which the dashboard reads when it is built.
        control.findViewById(R.id.cardForMembersLay).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ANIMATION_IN", false));
        assertEquals(2, YoConstants.FROM);
        // Building the dashboard from that intent shows the members title and the branch locality
        // "Kothrud, Pune".
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(app.getString(R.string.for_members), activity.tvTitle.getText().toString());
        assertEquals("Kothrud, Pune", ((TextView) activity.findViewById(R.id.tvBranchLocality)).getText().toString());
    }

    /** Each tile's started screen and its extras, as "Class type from isFrom suspect". */
    private List<String> tiles(int from) {
        // The dashboard is built with the FROM value set here, so tiles(3) and tiles(2) produce
        // different tile sets.
        YoConstants.FROM = from;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.dashboard);
        List<String> opened = new ArrayList<>();
        // Every tile is tapped in adapter order, and each tap must start exactly one screen or
        // nextStarted has nothing to return.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            row(grid, i).performClick();
            Intent intent = nextStarted();
            // The short class name is relative to the app package, for example
            // ".activities.ScanActivity", and the replace cuts it to "ScanActivity"; missing int
            // extras read -1 and a missing suspect reads false, giving strings such as
            // "ScanActivity 0 -1 -1 false".
            opened.add(intent.getComponent().getShortClassName().replace(".activities.", "") + " "
                    + intent.getIntExtra("type", -1) + " " + intent.getIntExtra("from", -1) + " "
                    + intent.getIntExtra("isFrom", -1) + " " + intent.getBooleanExtra("suspect", false));
        }
        return opened;
    }

    @Test
    public void dashboardTilesOpenTheirScreensWithTheirExtras() {
        // FROM 3 yields the staff dashboard; the checks use contains, so tile order does not
        // matter and extra tiles are allowed.
        List<String> staff = tiles(3);
        assertTrue(staff.contains("ScanActivity 0 -1 -1 false"));
        assertTrue(staff.contains("ScanActivity 1 -1 -1 false"));
        assertTrue(staff.contains("ClassDetailsActivity -1 -1 -1 false"));
        assertTrue(staff.contains("MobileNumberActivity -1 0 3 false"));
        assertTrue(staff.contains("MobileNumberActivity -1 3 -1 false"));
        assertTrue(staff.contains("AddEnquiryActivity -1 -1 -1 false"));
        assertTrue(staff.contains("ViewProfileActivity -1 -1 -1 false"));
        assertTrue(staff.contains("SendPayLinkActivity -1 -1 -1 false"));
        assertTrue(staff.contains("AddNewMemberActivity -1 -1 -1 true"));
        assertTrue(staff.contains("FeedBackActivity -1 0 -1 false"));
        // FROM 2 yields the members dashboard: its mobile-number tiles carry isFrom 2 and from 1,
        // and the staff-only scan tile with type 1 is absent.
        List<String> members = tiles(2);
        assertTrue(members.contains("MobileNumberActivity -1 0 2 false"));
        assertTrue(members.contains("MobileNumberActivity -1 1 -1 false"));
        assertTrue(!members.contains("ScanActivity 1 -1 -1 false"));
    }

    @Test
    public void logoutFromControlOrToolbarClearsPreferencesAndReturnsToLogin() {
        Intent control = signIn("desk", "desk123");
        // Logout from the control screen opens LoginActivity and leaves access_key empty.
        Robolectric.buildActivity(ControlActivity.class, control).setup().get().findViewById(R.id.ivLogout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", PrefUtils.getPreference(app, "access_key"));
        // A key is written back so that the toolbar logout below can be seen clearing it again.
        PrefUtils.setPreference(app, "access_key", "key");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The toolbar logout on HomeActivity also opens the login screen and finishes the
        // dashboard itself.
        home.ivLogout.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", PrefUtils.getPreference(app, "access_key"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void tilAndSendLogOpenTheirLayouts() {
        // TilActivity is only required to have a content view, whereas SendLog must have inflated
        // at least one child into it.
        assertTrue(Robolectric.buildActivity(TilActivity.class).setup().get()
                .findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) Robolectric.buildActivity(com.renromex.attendance.activities.SendLog.class).setup().get()
                .findViewById(android.R.id.content)).getChildCount() > 0);
    }
}
