/*
 * Shows a welcome for the staff member passed in by the scan screen, with the studio name and
 * location saved in preferences, and clocks that member in from one button. onCreate reads the
 * staff id once into mStaffId, and execStaffClock reads it later when the button is tapped. The
 * StaffClockin reply alone decides whether the screen leaves for a fresh home screen or stays as
 * it is.
 */
package com.renromex.attendance.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequest;

import org.json.JSONObject;

/**
 * Staff clock-in. ScanActivity opens it with the GetStaff reply of a staff member who is not
 * clocked in (clocked-in staff go to ClockoutActivity) in the "json_data" extra (StaffName,
 * StaffID); the button sends StaffClockin with the staff id.
 */
public class StaffActivity extends BaseActivity {

    /**
     * The window's content root, handed to each WebRequest this screen starts.
     */
    private View content;
    /**
     * Set once in onCreate from the extra and read only when the clock-in request is built.
     */
    private String mStaffId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);
        // Pull-to-refresh is switched off because this screen has nothing to reload, which is why
        // onRefreshComplete below is left empty.
        mSwipeRefreshLayout.setEnabled(false);
        setTitle(getString(R.string.staff_check_in));
        content = findViewById(android.R.id.content);

        // When the extra yields no object, an empty one takes its place, so the name and id
        // lookups below never run on null.
        JSONObject staff = JSONUtils.getJSONObject(Utils.intentGetExtra(getIntent(), "json_data"));
        if (staff == null) {
            staff = new JSONObject();
        }
        mStaffId = JSONUtils.optString(staff, "StaffID");

        ((TextView) findViewById(R.id.tvLocation)).setText(PrefUtils.getPreference(mContext, "business_location"));
        ((TextView) findViewById(R.id.tvStudioName)).setText(PrefUtils.getPreference(mContext, "business_name"));
        ((TextView) findViewById(R.id.tvStaffName)).setText("Welcome ".concat(JSONUtils.optString(staff, "StaffName")));
        ((TextView) findViewById(R.id.tvStaffStatus)).setText(R.string.staff_not_clocked_in);

        Button btnClock = findViewById(R.id.btnStaffClock);
        btnClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execStaffClock();
            }
        });
    }

    private void execStaffClock() {
        // The query is built in two steps, each appending to the string before it: first the saved
        // access key, then the staff id.
        String queryString = JSONUtils.addQueryStringVals("", "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
        queryString = JSONUtils.addQueryStringVals(queryString, "StaffID", mStaffId);
        new WebRequest(content, "StaffClockin", queryString, true, true, false,
                new WebRequest.WebCallResponse() {
                    @Override
                    public void onWebCallResponse(String response, int result) {
                        // Only a result above WebRequest.FAILED counts as success; on any other
                        // result the screen stays open and the button can be tapped again.
                        if (result > WebRequest.FAILED) {
                            MyApp.showToast(mContext, "You have checked-in.");
                            // As on the member screens, home becomes the only screen in the task.
                            Intent intent = new Intent(mContext, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // This screen is also ended directly, besides the task clear that the
                            // flags above ask for.
                            finish();
                        }
                    }
                }).execute();
    }

    /**
     * Left empty because refresh is disabled in onCreate.
     */
    @Override
    public void onRefreshComplete() {

    }
}
