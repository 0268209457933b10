/*
 * Enquiry form that collects name, mobile, e-mail, message, country code and service and posts
 * them to the enquireNow endpoint. onCreate fills the country-code spinner through MyApp and
 * starts getServicesList, which loads the service spinner from the server asynchronously.
 * sendEnquiry reads both spinners' selections and checks the required fields. It then checks the
 * mobile number against the chosen country code before sending. Back, the back arrow and a
 * successful reply all leave through MyApp.startIntentWithAnimation.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.api.response.AppointmentFieldResponse;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.api.response.StaffListResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnquireNowActivity extends BaseActivity {

    private EditText mName;
    private EditText mEmail, mMobile, mEtMessage;
    private List<StaffListResponse.Results> mServiceList;
    private AppCompatSpinner mServicesName;
    private AppCompatSpinner mCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquire_now);
        // Pull-to-refresh is turned off for this form, and onRefreshComplete is left empty.
        mSwipeRefreshLayout.setEnabled(false);
        tvTitle.setText("Enquire");
        mName = (EditText) findViewById(R.id.etFrnName);
        mMobile = (EditText) findViewById(R.id.etMobile);
        mEmail = (EditText) findViewById(R.id.etEmail);
        mEtMessage = (EditText) findViewById(R.id.etMessage);
        mServicesName = (AppCompatSpinner) findViewById(R.id.spinServices);
        mCountryCode=(AppCompatSpinner) findViewById(R.id.spinCountryCode);
        // Fills the country-code spinner. sendEnquiry casts its selected item to StaffData.
        MyApp.getCountryCode(this,mCountryCode,mMobile);
        // Runs asynchronously; until its reply arrives the service spinner has no items.
        getServicesList();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the Back key leave through the same animated exit.
                MyApp.startIntentWithAnimation(EnquireNowActivity.this,findViewById(R.id.rootLayout));
            }
        });
        Button mSubmit = (Button) findViewById(R.id.btnSubmit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEnquiry();
            }
        });
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the animated exit instead of the default finish.
        MyApp.startIntentWithAnimation(EnquireNowActivity.this,findViewById(R.id.rootLayout));
    }

    private void getServicesList() {
        final ProgressDialog progress = Utils.getProgress(this);
        Utils.apisWithConverter().getEnquiryService(PrefUtils.getPreference(this, "access_key")).enqueue(new Callback<StaffListResponse>() {
            @Override
            public void onResponse(Call<StaffListResponse> call, Response<StaffListResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    StaffListResponse rsp = response.body();
                    if (rsp.getAuthentication().equalsIgnoreCase("true")) {

                        // Kept in a field and handed directly to the adapter, so the spinner's
                        // items are these result objects.
                        mServiceList = rsp.getResults();
                        // The spinner shows each result's toString(). Entry 0 is treated as "no
                        // service chosen" in sendEnquiry.
                        ArrayAdapter<StaffListResponse.Results> arrayAdapter = new ArrayAdapter<StaffListResponse.Results>(EnquireNowActivity.this, R.layout.custom_spinner, mServiceList);
                         mServicesName.setAdapter(arrayAdapter);
                    } else {
                        MyApp.showToast(EnquireNowActivity.this, "Authentication failed");
                    }
                } else {
                    // Non-2xx replies are passed to Utils.sendErrMail and the service spinner
                    // stays empty.
                    Utils.sendErrMail(EnquireNowActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<StaffListResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(EnquireNowActivity.this, t.getMessage() != null ? t.getMessage() : "Something went wrong");
            }
        });
    }

    private void sendEnquiry() {
        String name = mName.getText().toString();
        String mobile = mMobile.getText().toString();
        String email = mEmail.getText().toString();
        String message = mEtMessage.getText().toString();

        // The selected entries of both spinners are cast and dereferenced below, before any
        // validation, so until both lists have loaded the form counts as incomplete.
        if (mServicesName.getSelectedItem() == null || mCountryCode.getSelectedItem() == null) {
            MyApp.showToast(EnquireNowActivity.this, "Please fill required fields");
            return;
        }
        // The map is filled before validation, but it is only sent once every check below passes.
        Map<String, String> queryData = new HashMap<>();
        queryData.put("AccessKey", PrefUtils.getPreference(EnquireNowActivity.this, "access_key"));
        queryData.put("Name", name);
        // ccode is the id of the chosen country entry, not its displayed text.
        queryData.put("ccode", ((AppointmentFieldResponse.Results.StaffData) mCountryCode.getSelectedItem()).getId());
        queryData.put("Mail", email);
        queryData.put("Comments", message);
        queryData.put("Mobile", mobile);
        // Services_ID is read even when entry 0 is selected; the position check below stops that
        // case from being sent.
        queryData.put("Services_ID", ((StaffListResponse.Results) mServicesName.getSelectedItem()).getId());

        // Name, mobile, e-mail and a service (not the first entry) are required
        boolean validationStatus = !name.isEmpty() && !mobile.isEmpty() && !email.isEmpty()
                && mServicesName.getSelectedItemPosition() != 0;

        if (!validationStatus) {
            MyApp.showToast(EnquireNowActivity.this, "Please fill required fields");
        } else {
            // Mobile validation runs only after the required-field check passes and uses the same
            // country id as ccode; when MyApp.validateMobile returns false this method sends
            // nothing and shows no toast of its own.
            validationStatus=MyApp.validateMobile(mContext,mobile,((AppointmentFieldResponse.Results.StaffData) mCountryCode.getSelectedItem()).getId());
            if (validationStatus){
                final ProgressDialog progress = Utils.getProgress(this);
                Utils.apisWithConverter().enquireNow(queryData).enqueue(new Callback<MobileNumberValidationResponse>() {
                    @Override
                    public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                        progress.dismiss();
                        if (response.isSuccessful()) {
                            MobileNumberValidationResponse rsp = response.body();
                            // The body's status decides success; a successful HTTP reply can still
                            // carry an error string, which is then shown instead.
                            if (rsp.isStatus()){
                                MyApp.showToast(EnquireNowActivity.this, rsp.getMessage());
                                // A successful enquiry leaves the screen with the same animated
                                // exit as Back.
                                MyApp.startIntentWithAnimation(EnquireNowActivity.this,findViewById(R.id.rootLayout));
                            }else {
                                MyApp.showToast(EnquireNowActivity.this, rsp.getError());
                            }
                        } else {
                            // Non-2xx replies go to Utils.sendErrMail and the form stays open with
                            // its entries.
                            Utils.sendErrMail(EnquireNowActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                        progress.dismiss();
                        // Network failures show only the throwable's message and keep the form
                        // open for another try.
                        MyApp.showToast(EnquireNowActivity.this, t.getMessage());
                    }
                });
            }
        }
    }
}
