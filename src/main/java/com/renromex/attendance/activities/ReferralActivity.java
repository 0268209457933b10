/*
 * Collects up to three friend referrals (name, mobile, e-mail and a country code) and posts them
 * to the server in one request. onCreate binds the nine text fields and three spinners, gives the
 * spinners and mobile fields to MyApp.getCountryCode in matching order, and wires the send button
 * to sendReferral. sendReferral builds the whole query map first, then validates it, and enqueues
 * the request only when no check has set the cancel flag. The member id comes from the launching
 * intent's "memberId" extra and the access key from preferences.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.api.response.AppointmentFieldResponse;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralActivity extends BaseActivity {
    private EditText mFriendName1, mFriendName2, mFriendName3;
    private EditText mFriendMobile1, mFriendMobile2, mFriendMobile3;
    private EditText mFriendEmail1, mFriendEmail2, mFriendEmail3;
    private AppCompatSpinner mCountryCode1;
    private AppCompatSpinner mCountryCode2;
    private AppCompatSpinner mCountryCode3;
    /**
     * Holds the three spinners in friend order. getSelCCode indexes it by position 0..2, so index
     * i must stay the spinner for friend i+1.
     */
    private AppCompatSpinner[] mCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        mSwipeRefreshLayout.setEnabled(false);
        tvTitle.setText("REFER");
        mFriendName1 = (EditText) findViewById(R.id.etFrnName1);
        mFriendMobile1 = (EditText) findViewById(R.id.etFrnMobile1);
        mFriendEmail1 = (EditText) findViewById(R.id.etFrnEmail1);
        mFriendName2 = (EditText) findViewById(R.id.etFrnName2);
        mFriendMobile2 = (EditText) findViewById(R.id.etFrnMobile2);
        mFriendEmail2 = (EditText) findViewById(R.id.etFrnEmail2);
        mFriendName3 = (EditText) findViewById(R.id.etFrnName3);
        mFriendMobile3 = (EditText) findViewById(R.id.etFrnMobile3);
        mFriendEmail3 = (EditText) findViewById(R.id.etFrnEmail3);
        mCountryCode1 = (AppCompatSpinner) findViewById(R.id.spinCountryCodeRef1);
        mCountryCode2 = (AppCompatSpinner) findViewById(R.id.spinCountryCodeRef2);
        mCountryCode3 = (AppCompatSpinner) findViewById(R.id.spinCountryCodeRef3);
        mCountryCode = new AppCompatSpinner[]{mCountryCode1, mCountryCode2, mCountryCode3};
        // Index-aligned with mCountryCode, so slot 0 pairs spinner 1 with mobile field 1 when both
        // go to MyApp.getCountryCode.
        EditText[] mFriendMobile = new EditText[]{mFriendMobile1, mFriendMobile2, mFriendMobile3};
        MyApp.getCountryCode(this, mCountryCode, mFriendMobile);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReferral();
            }
        });
    }

    /**
     * Reads every field and builds the full query before validating, so the map is filled even
     * when a check later cancels the send.
     */
    private void sendReferral() {
        String name1 = mFriendName1.getText().toString();
        String mobile1 = mFriendMobile1.getText().toString();
        String email1 = mFriendEmail1.getText().toString();
        String name2 = mFriendName2.getText().toString();
        String mobile2 = mFriendMobile2.getText().toString();
        String email2 = mFriendEmail2.getText().toString();
        String name3 = mFriendName3.getText().toString();
        String mobile3 = mFriendMobile3.getText().toString();
        String email3 = mFriendEmail3.getText().toString();
        boolean cancel = false;
        // The keys go to the server exactly as written. The e-mail keys are lower-case
        // "mail1".."mail3" while the rest are capitalised, so keep the spelling exact.
        Map<String, String> query = new HashMap<>();
        query.put("AccessKey", PrefUtils.getPreference(this, "access_key"));
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the "memberId" key is missing, so Member_id is then sent as "0".
        query.put("Member_id", String.valueOf(bundle.getInt("memberId")));
        query.put("Name1", name1);
        query.put("Mobile1", mobile1);
        query.put("mail1", email1);
        query.put("Name2", name2);
        query.put("Mobile2", mobile2);
        query.put("mail2", email2);
        query.put("Name3", name3);
        query.put("Mobile3", mobile3);
        query.put("mail3", email3);
        // All three country codes are read even when friends 2 and 3 are blank. Each spinner
        // therefore needs a selected item of the type getSelCCode casts to.
        query.put("ccode1", getSelCCode(0));
        query.put("ccode2", getSelCCode(1));
        query.put("ccode3", getSelCCode(2));
        // Friend 1 needs only a name and a mobile number; its e-mail is not checked. Example:
        // name1 "A" with mobile1 "" shows the toast, and the checks for friends 2 and 3 are
        // skipped entirely.
        if (name1.isEmpty() || mobile1.isEmpty()) {
            MyApp.showToast(this, "Please fill required fields");
            cancel = true;
        } else {
            // Friends 2 and 3 are optional, but once started they need name, mobile and a valid e-mail
            if(!name2.isEmpty() || !mobile2.isEmpty()){
                // This branch is reached only when one of the two fields is filled, so a hit here
                // means the other is blank. The single | evaluates both sides but gives the same
                // result as ||.
                if (name2.isEmpty() | mobile2.isEmpty()) {
                    MyApp.showToast(this, "Please fill required fields");
                    cancel = true;
                } else if (email2.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
                    mFriendEmail2.setError("You have entered invalid e-mail address");
                    cancel = true;
                } else {
                    mFriendEmail2.setError(null);
                }
            }
            if(!name3.isEmpty() || !mobile3.isEmpty()){
                if (name3.isEmpty() | mobile3.isEmpty()) {
                    MyApp.showToast(this, "Please fill required fields");
                    cancel = true;
                } else if (email3.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email3).matches()) {
                    mFriendEmail3.setError("You have entered invalid e-mail address");
                    cancel = true;
                } else {
                    mFriendEmail3.setError(null);
                }
            }
        }
        // cancel is the single gate. Any failed check above blocks the call and leaves its toast
        // or field error for the user to correct.
        if (!cancel) {
            // Both callbacks dismiss this dialog, so it closes whether the request succeeds or
            // fails.
            ProgressDialog progress = Utils.getProgress(this);
            Call<MobileNumberValidationResponse> call = Utils.apisWithConverter().sendReferral(query);
            call.enqueue(new Callback<MobileNumberValidationResponse>() {
                @Override
                public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                    progress.dismiss();
                    if (response.isSuccessful()) {
                        MobileNumberValidationResponse resp = response.body();
                        MyApp.showToast(ReferralActivity.this, resp.getMessage());
                        // The server can answer with HTTP success but a false status. The message
                        // is then shown and the screen stays open so the entries can be edited.
                        if (resp.isStatus())
                            finish();
                    } else {
                        // A non-2xx reply is passed to sendErrMail and shows no toast.
                        Utils.sendErrMail(ReferralActivity.this, response);
                    }
                }

                @Override
                public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                    progress.dismiss();
                    MyApp.showToast(ReferralActivity.this, t.getMessage());
                }
            });

        }
    }

    /**
     * Casts the selected spinner item to StaffData and returns its id as the country code sent for
     * that friend.
     */
    private String getSelCCode(int position) {
        return ((AppointmentFieldResponse.Results.StaffData) mCountryCode[position].getSelectedItem()).getId();
    }

    /**
     * Does nothing, matching the swipe refresh that onCreate disables.
     */
    @Override
    public void onRefreshComplete() {

    }
}
