/*
 * Looks up a staff member by check-in code, or a member by mobile number, and opens the next
 * attendance screen depending on whether the reply has a clock-in time. onCreate sets up the input
 * and title from the type extra. The Go button, the Enter key and, for type 2, onCreate itself all
 * lead to executeMemberOrStaff. That static method builds the query and sends it through
 * WebRequest. From the parsed reply it starts the clock-out, clock-in or staff screen, then
 * finishes the calling activity.
 */
package com.renromex.attendance.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends BaseActivity {
    Button btnGo;
    EditText etCheckInCode;
    View content;
    String mId = "";
    private int mType; //1 - staff, 2 - member with attendance id, otherwise member
    private AppCompatSpinner mCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Pull-to-refresh is turned off here, and onRefreshComplete does nothing.
        mSwipeRefreshLayout.setEnabled(false);
        content = findViewById(android.R.id.content);
        mCountryCode = (AppCompatSpinner) findViewById(R.id.spinCountryCode3);
        etCheckInCode = (EditText) findViewById(R.id.etCheckInCode);
        TextInputLayout ilCheckin = (TextInputLayout) findViewById(R.id.ilCheckIn);
        btnGo = (Button) findViewById(R.id.btnGo);
        super.setTitle("CHECK-IN/OUT");

        // Without extras mType stays 0, so the screen acts as member check-in but keeps the
        // layout's input type, the title CHECK-IN/OUT and an unfilled country spinner.
        if (getIntent().getExtras() != null) {
            mType = getIntent().getExtras().getInt("type");
            // Staff codes are free text and take no country code, so the spinner is hidden.
            if (mType == 1) {
                etCheckInCode.setInputType(InputType.TYPE_CLASS_TEXT);
                ilCheckin.setHint("Enter your check-in code");
                super.setTitle(getString(R.string.staff_check_in));
                mCountryCode.setVisibility(View.GONE);
            } else {
                etCheckInCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Type 2 fills in the attendance id the caller passed and starts the lookup at
                // once, skipping the mobile check that the Go button applies.
                if (mType == 2) {
                    etCheckInCode.setText(getIntent().getExtras().getString("attnId"));
                    executeMemberOrStaff(etCheckInCode.getText().toString(), mType, this, content,
                            Utils.getSelCCode(mCountryCode));
                } else {
                    // For other member types the country code spinner is filled before the user
                    // types a number.
                    MyApp.getCountryCode(this, mCountryCode, etCheckInCode);
                }
                super.setTitle(getString(R.string.member_check_in));
            }
        }

        //handle enter key events of phone
        etCheckInCode.setOnKeyListener(new View.OnKeyListener() {
            // Enter on the main keyboard or the numeric keypad takes the same path as tapping Go.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press submits once.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    btnGo.performClick();
                    // Returning true consumes the key, so the field does not handle it as well.
                    return true;
                }
                return false;
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String checkCode = etCheckInCode.getText().toString();
                // Staff codes skip validation. Member numbers must pass validateMobile with the
                // selected country code before any request is sent.
                if (mType == 1 ||
                        MyApp.validateMobile(mContext, checkCode, Utils.getSelCCode(mCountryCode))) {
                    executeMemberOrStaff(checkCode, mType, ScanActivity.this, content, Utils.getSelCCode
                            (mCountryCode));
                }
            }
        });
    }

    @Override
    public void onRefreshComplete() {

    }

    /**
     * Static, so any activity can run the lookup. The activity passed in starts the next screen
     * and is finished after a parsed reply; content is handed to WebRequest.
     */
    public static void executeMemberOrStaff(String memId, final int type, final Activity context, View content, String ccode) {
        // An empty code only shows a toast and sends no request.
        if (memId.equals("")) {
            MyApp.showToast(context, "Please enter check-in code");
        } else {
            // The query always starts with the stored access key. Staff lookups then add Staffid;
            // member lookups add memberMobileNumber and then ccode, giving three values in that
            // order.
            String queryString = JSONUtils.addQueryStringVals("", "AccessKey", PrefUtils.getPreference
                    (context, "access_key"));
            if (type == 1) {
                queryString = JSONUtils.addQueryStringVals(queryString, "Staffid", memId);
            } else {
                queryString = JSONUtils.addQueryStringVals(queryString, "memberMobileNumber", memId);
                queryString = JSONUtils.addQueryStringVals(queryString, "ccode", ccode);
            }
            // The endpoint name follows the type: GetStaff for type 1, Member for any other type.
            WebRequest webRequest = new WebRequest(content,
                    (type == 1) ? "GetStaff" : "Member",
                    queryString, true, true, false,
                    new WebRequest.WebCallResponse() {
                        @Override
                        public void onWebCallResponse(String result, int replyType) {
                            // Replies of FAILED or less are ignored without a message.
                            if (replyType > WebRequest.FAILED) {
                                // A reply that is not valid JSON only prints the stack trace, and
                                // the calling activity is not finished.
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (type == 1) {
                                        // A non-empty ClockInTime sends staff to the clock-out
                                        // screen with the name, an empty service, the clock-in
                                        // time, the staff id and the type. Otherwise the staff
                                        // screen receives the whole reply as JSON text.
                                        if (!JSONUtils.optString(jsonObject, "ClockInTime").equals("")) {
                                            Intent intent = new Intent(context, ClockoutActivity.class);
                                            intent.putExtra(ClockoutActivity.EXTRA_NAME, "" + JSONUtils.optString(jsonObject,
                                                    "StaffName"));
                                            intent.putExtra(ClockoutActivity.EXTRA_SERVICE, "");
                                            intent.putExtra(ClockoutActivity.EXTRA_TIME, JSONUtils.optString(jsonObject, "ClockInTime"));
                                            intent.putExtra(ClockoutActivity.EXTRA_STAFF_ID, JSONUtils.optString(jsonObject, "StaffID"));
                                            intent.putExtra("type", type);
                                            context.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(context, StaffActivity.class);
                                            intent.putExtra("json_data", jsonObject.toString());
                                            context.startActivity(intent);
                                        }
                                    } else {
                                        // Members follow the same rule, but their clock-out screen
                                        // also gets the service name and service id from the
                                        // reply. The clock-in screen receives the whole reply.
                                        if (!JSONUtils.optString(jsonObject, "ClockInTime").equals("")) {
                                            Intent intent = new Intent(context, ClockoutActivity.class);
                                            intent.putExtra(ClockoutActivity.EXTRA_NAME, JSONUtils.optString(
                                                    jsonObject, "MemberName"));
                                            intent.putExtra(ClockoutActivity.EXTRA_SERVICE, JSONUtils.optString(jsonObject, "Service"));
                                            intent.putExtra(ClockoutActivity.EXTRA_TIME, JSONUtils.optString(jsonObject, "ClockInTime"));
                                            intent.putExtra(ClockoutActivity.EXTRA_MEMBER_ID, JSONUtils.optString(jsonObject, "MemberID"));
                                            intent.putExtra(ClockoutActivity.EXTRA_SERVICE_ID, JSONUtils.optString(jsonObject, "ServiceId"));
                                            context.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(context, ClockinActivity.class);
                                            intent.putExtra("json_data", jsonObject.toString());
                                            context.startActivity(intent);
                                        }
                                    }
                                    // Runs after any of the four screens is started, so the lookup
                                    // activity closes whatever the outcome and type.
                                    context.finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            webRequest.execute();
        }
    }
}
