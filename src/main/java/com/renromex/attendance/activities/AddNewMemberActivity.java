/*
 * Collects a name, mobile number, email, country code and gender, then registers either a member
 * or a suspect with the backend, depending on the "suspect" intent extra. onCreate wires the
 * views, reads the extras and hands the country code spinner to MyApp. It then installs a click
 * handler that validates the input and calls addMemberOrSuspect, which sends one of two Retrofit
 * requests. A successful member add stores the mobile number in YoConstants.PHONE_NUMBER and opens
 * BookingSummary with the new member id and the billService value. A successful suspect add shows
 * the server message and closes the screen.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.AddMemberResponse;
import com.renromex.attendance.api.response.AppointmentFieldResponse;
import com.renromex.attendance.api.response.CountryCodeResponse;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewMemberActivity extends BaseActivity {

    private EditText mName, mMobileNumber, mEmail;
    /**
     * Stays false when the intent has no extras, which selects the member request and the "ADD"
     * button label.
     */
    private boolean mIsFromSuspect = false;
    private AppCompatSpinner mCountryCode;
    private AppCompatSpinner mGender;
    /**
     * Passed on unchanged to BookingSummary under "billService"; it stays null when the intent
     * carries no extras.
     */
    private ExpandableGroup.DataSetValue mDataSetValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_memeber);
        if (MyApp.isRenroMexCommon())
            tvTitle.setText("ADD MEMBER");
        else
            tvTitle.setText("DIVA DETAILS");
        // Pull-to-refresh is turned off, matching the empty onRefreshComplete below.
        mSwipeRefreshLayout.setEnabled(false);
        mName = findViewById(R.id.etFrnName);
        mMobileNumber = findViewById(R.id.etMobile);
        mEmail = findViewById(R.id.etEmail);
        mCountryCode = findViewById(R.id.spinCountryCode);
        mGender = findViewById(R.id.spinGender);
        Button btnAdd = findViewById(R.id.btnAddMember);

        Bundle _data = getIntent().getExtras();
        // When any extras are present, the title set above is overwritten with "ADD SUSPECT" or
        // "ADD MEMBER", so "DIVA DETAILS" only shows when there are no extras.
        if (_data != null) {
            mIsFromSuspect = _data.getBoolean("suspect");
            if (mIsFromSuspect)
                tvTitle.setText("ADD SUSPECT");
            else
                tvTitle.setText("ADD MEMBER");
            mDataSetValue = (ExpandableGroup.DataSetValue) _data.get("billService");
        }

        // The click handler requires a selected item in this spinner, so submission is refused
        // with the "fill all fields" toast until the spinner holds one.
        MyApp.getCountryCode(this, mCountryCode, mMobileNumber);

        if (mIsFromSuspect) {
            btnAdd.setText("SUBMIT");
        }

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mName.getText().toString();
                String mobile = mMobileNumber.getText().toString();
                String email = mEmail.getText().toString();
                int gender = mGender.getSelectedItemPosition();
                // All three text fields and a loaded country code are required, and a blank field
                // shows one toast. Gender is read but not part of this check.
                if (!name.isEmpty() && !mobile.isEmpty() && !email.isEmpty() && mCountryCode.getSelectedItem() != null) {
                    // The selected item is cast to StaffData, so the spinner's adapter must hold
                    // that type; its id serves as the country code for both validation and the
                    // request. A failed check ends the click here.
                    if (!MyApp.validateMobile(mContext, mobile, ((AppointmentFieldResponse.Results.StaffData) mCountryCode.getSelectedItem()).getId()))
                        return;

                    // An email that does not match Android's EMAIL_ADDRESS pattern ends the click
                    // with no further action in this method.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                        return;

                    addMemberOrSuspect(name, mobile, email, ((AppointmentFieldResponse.Results.StaffData) mCountryCode.getSelectedItem()).getId());
                } else
                    MyApp.showToast(AddNewMemberActivity.this, "Please fill all fields");
            }
        });
    }

    private void addMemberOrSuspect(String name, String mobile, String email, String countryCode) {
        // The dialog is created before the branch, and every onResponse and onFailure below
        // dismisses it first, so it closes on each outcome.
        final ProgressDialog progress = Utils.getProgress(this);
        if (mIsFromSuspect) {
            Call<MobileNumberValidationResponse> call = Utils.apisWithConverter()
                    .addSuspect(PrefUtils.getPreference(this, "access_key"), name, countryCode, email, mobile);
            call.enqueue(new Callback<MobileNumberValidationResponse>() {
                @Override
                public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                    progress.dismiss();
                    if (response.isSuccessful()) {
                        MobileNumberValidationResponse body = response.body();
                        // Success is signalled by a string field compared case-insensitively to
                        // "true"; any other value shows the body's error text instead.
                        if (body.getAuthentication().equalsIgnoreCase("true")) {
                            MyApp.showToast(AddNewMemberActivity.this, body.getMessage());
                            finish();
                        } else
                            MyApp.showToast(AddNewMemberActivity.this, body.getError());
                    } else Utils.sendErrMail(AddNewMemberActivity.this, response);
                }

                @Override
                public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                    progress.dismiss();
                    MyApp.showToast(AddNewMemberActivity.this, t.getMessage());
                }
            });
        } else {
            Call<AddMemberResponse> call = Utils.apisWithConverter()
                    .addMember(PrefUtils.getPreference(this, "access_key"), name, countryCode, email, mobile, mGender.getSelectedItem().toString());
            call.enqueue(new Callback<AddMemberResponse>() {
                @Override
                public void onResponse(Call<AddMemberResponse> call, Response<AddMemberResponse> response) {
                    progress.dismiss();
                    if (response.isSuccessful()) {
                        AddMemberResponse body = response.body();
                        if (body.getAuthentication().equalsIgnoreCase("true")) {
                            String memberId = body.getMemberid();
                            // The entered mobile goes into a shared static field before
                            // BookingSummary starts.
                            YoConstants.PHONE_NUMBER = mobile;
                            Intent mIntent = new Intent(AddNewMemberActivity.this, BookingSummary.class);
                            mIntent.putExtra("memberId", memberId);
                            mIntent.putExtra("billService", mDataSetValue);
                            startActivity(mIntent);
                            // Finishing after startActivity removes this form from the back stack,
                            // so returning from BookingSummary does not show it again.
                            finish();
                        } else
                            MyApp.showToast(AddNewMemberActivity.this, body.getError());
                    } else Utils.sendErrMail(AddNewMemberActivity.this, response);
                }

                @Override
                public void onFailure(Call<AddMemberResponse> call, Throwable t) {
                    progress.dismiss();
                    MyApp.showToast(AddNewMemberActivity.this, t.getMessage());
                }
            });
        }
    }

    /**
     * Loads the country codes itself, fills the spinner with the returned results using the
     * custom_spinner layout, and preselects the entry at the server-given index.
     */
    private void getCountryCode() {
        final ProgressDialog progress = Utils.getProgress(this);
        Call<CountryCodeResponse> call = Utils.apisWithConverter()
                .getcountryCode(PrefUtils.getPreference(this, "access_key"));
        call.enqueue(new Callback<CountryCodeResponse>() {
            @Override
            public void onResponse(Call<CountryCodeResponse> call, Response<CountryCodeResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    CountryCodeResponse body = response.body();
                    if (body.getAuthentication().equalsIgnoreCase("true")) {
                        ArrayAdapter adapter = new ArrayAdapter<>(
                                getApplicationContext(), R.layout.custom_spinner, body.getResults());
                        mCountryCode.setAdapter(adapter);
                        // The index comes from the response; for example, a dropdown index of 2
                        // selects the third result in the list.
                        mCountryCode.setSelection(body.getDropdownIndex());
                    } else
                        MyApp.showToast(AddNewMemberActivity.this, body.getError());
                } else Utils.sendErrMail(AddNewMemberActivity.this, response);
            }

            @Override
            public void onFailure(Call<CountryCodeResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(AddNewMemberActivity.this, t.getMessage());
            }
        });
    }


    /**
     * Empty because pull-to-refresh is disabled in onCreate.
     */
    @Override
    public void onRefreshComplete() {

    }
}
