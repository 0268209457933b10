/*
 * Shows a clock-out summary for one person and sends the clock-out to the server when the button
 * is tapped. onCreate fills the labels from saved business preferences and from the launching
 * intent's extras, then wires the button to exec_MemberClock. That method picks the member or
 * staff web method from the intent's "type" extra and builds the query string. On a result above
 * WebRequest.FAILED it returns to HomeActivity as the root of a new task.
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

/**
 * This activity is used to show the details of clockout information
 *
 */

public class ClockoutActivity extends BaseActivity {


    /**
     * Intent extra keys read by this screen; the launching code must put its values under these
     * names.
     */
    public static final String EXTRA_NAME = "member_name";
    public static final String EXTRA_MEMBER_ID = "memberId";
    public static final String EXTRA_SERVICE = "service";
    public static final String EXTRA_TIME = "time";
    /**
     * Holds the same key as EXTRA_MEMBER_ID, so the staff branch of exec_MemberClock reads the
     * same "memberId" extra as the member branch.
     */
    public static final String EXTRA_STAFF_ID = "memberId";

    Button btnCheckOut;
    View content;
    public static String MOBILE_NUMBER = "mobile_number";
    public static final String EXTRA_SERVICE_ID = "ServiceId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clockout);
        btnCheckOut = (Button) findViewById(R.id.btnCheckOut);
        // The activity's root content view, handed to each WebRequest as its view argument.
        content = findViewById(android.R.id.content);
        // Labels are filled before the click listener is set, so the screen is complete before any
        // clock-out can be sent.
        updateClockOutDetails();
        btnCheckOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exec_MemberClock();
            }
        });
    }

    /**
     * Sends the clock-out request for a member (type 0) or a staff member
     */
    private void exec_MemberClock() {
        String queryString = "";
        String webServiceMethod = "";

        // The access key stored in preferences goes first in the request on both the member and
        // staff paths.
        queryString = JSONUtils.addQueryStringVals(queryString, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
        // Bundle.getInt returns 0 when "type" is absent, so a launch without that extra takes the
        // member path.
        if (getIntent().getExtras().getInt("type")==0){
            queryString = JSONUtils.addQueryStringVals(queryString, "Memberid", Utils.intentGetExtra(getIntent(), EXTRA_MEMBER_ID));
            queryString = JSONUtils.addQueryStringVals(queryString, "Serviceid", Utils.intentGetExtra(getIntent(), EXTRA_SERVICE_ID));
            // ClockinStatus is sent as the fixed value "1" with every member clock-out.
            queryString = JSONUtils.addQueryStringVals(queryString, "ClockinStatus", "1");
            webServiceMethod = "MemberClock";
        }else{
            queryString = JSONUtils.addQueryStringVals(queryString, "StaffID", Utils.intentGetExtra(getIntent(), EXTRA_STAFF_ID));
            // The staff path sends only the access key and StaffID, with no service id.
            webServiceMethod = "StaffClockout";
        }

        new WebRequest(content, webServiceMethod, queryString, true,true, false,
                new WebRequest.WebCallResponse() {

                    @Override
                    public void onWebCallResponse(String response, int result) {

                        // Only results above FAILED count as a completed check-out. Any other
                        // result leaves this screen open with no toast.
                        if (result > WebRequest.FAILED) {
                            MyApp.showToast(mContext, "You have checked out.");

                            Intent intent = new Intent(mContext, HomeActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the current task and makes
                            // HomeActivity its new root, so Back cannot return to this
                            // already-submitted clock-out screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                }).execute();
    }

    /**
     * This method is used to update the ClockOut Details in the View
     */
    private void updateClockOutDetails() {

        TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
        TextView tvStudioName = (TextView) findViewById(R.id.tvStudioName);
        TextView tvMemberName = (TextView) findViewById(R.id.tvMemberName);
        TextView tvCheckOutServiceName = (TextView) findViewById(R.id.tvCheckOutServiceName);
        TextView tvClockOutTime = (TextView) findViewById(R.id.tvClockOutTime);

        tvLocation.setText(PrefUtils.getPreference(mContext, "business_location"));
        tvStudioName.setText(PrefUtils.getPreference(mContext, "business_name"));
        tvMemberName.setText(Utils.intentGetExtra(getIntent(), EXTRA_NAME));

        String serviceName = Utils.intentGetExtra(getIntent(), EXTRA_SERVICE);
        // An empty service extra hides the service line instead of showing a blank label; the
        // result is dereferenced here, so intentGetExtra must not return null for this key.
        if (!serviceName.equals("")) {
            tvCheckOutServiceName.setText(serviceName);
        } else {
            tvCheckOutServiceName.setVisibility(View.GONE);
        }
        // The time extra is shown under a check-in label, as the time the person clocked in.
        tvClockOutTime.setText("Check-in time: "+Utils.intentGetExtra(getIntent(), EXTRA_TIME));
    }

    /**
     * Swipe refresh callback
     */
    @Override
    public void onRefreshComplete() {

    }
}
