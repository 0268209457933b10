/*
 * Collects a phone number and country code, checks it locally with MyApp.validateMobile, then asks
 * the server about the number and routes the user onward. The integer extra "from", kept in mFrom,
 * picks the screen title at start-up and which request submit sends: modes 0, 1 and 3 go through
 * mobileNumberValidation, any other value through getTrial. The validation reply's enquiry and
 * member flags, combined with mFrom, decide whether to open MemberActivity, ViewProfileActivity or
 * FormGeneratorActivity, sometimes after a confirm dialog from showMessageOKCancel. The trial
 * reply goes to choiceOfTrails, which opens TrialListActivity for the chosen list. Each Intent
 * this class builds for a follow-up screen is started and then followed by finish().
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.ListenScrollChangesHelper;
import com.renromex.attendance.Utils.OnScrollChangeListenerCompat;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.animation.ActivitySwitcher;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.api.response.TrialListResponse;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobileNumberActivity extends BaseActivity {
    private AppCompatSpinner mCountryCode;
    private EditText mPhoneNumber;
    private Context mContext;
    private Button mSubmit;
    /**
     * Mode taken from the "from" extra; it stays 0 when the Intent has no extras (and getInt also
     * returns 0 for a missing key), so that case behaves like add-member mode on submit, only
     * without a title change.
     */
    private int mFrom;
    /**
     * -1 means no "isFrom" value was read; it is read only when mFrom is 0 and forwarded only when
     * a brand-new number is opened in that mode.
     */
    private int mIsFrom = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_number);

        mContext = this;

        mSubmit = findViewById(R.id.btnSubmit);
        mPhoneNumber = findViewById(R.id.etEMobileNo);
        mCountryCode = findViewById(R.id.spinCountryCode4);

        MyApp.getCountryCode(this, mCountryCode, mPhoneNumber);

        // Pull-to-refresh inherited from BaseActivity is switched off; this screen has no refresh
        // handling, as onRefreshComplete is empty.
        mSwipeRefreshLayout.setEnabled(false);

        View myLayout = findViewById(R.id.layoutFrag);

        ListenScrollChangesHelper helper = new ListenScrollChangesHelper();

        // The scroll listener only writes a log line and changes no state.
        helper.addViewToListen(myLayout, new OnScrollChangeListenerCompat() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                Log.i("OkHttp", "onScrollChange: ");
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The number field is prefilled whenever any extras exist; getString returns null when
            // "mobileNumber" is absent.
            String mobile = extras.getString("mobileNumber");
            mPhoneNumber.setText(mobile);
            mFrom = getIntent().getExtras().getInt("from");

            // mFrom selects the toolbar title from string resources: 0 addMember, 1 addEnquiry, 2
            // start_trail, 3 aspire; any other value leaves the title as laid out.
            if (mFrom == 0) {
                tvTitle.setText(getResources().getString(R.string.addMember));
                mIsFrom = getIntent().getExtras().getInt("isFrom");
            } else if (mFrom == 1) {
                tvTitle.setText(getResources().getString(R.string.addEnquiry));
            } else if (mFrom == 2) {
                tvTitle.setText(getResources().getString(R.string.start_trail));
            } else if (mFrom == 3) {
                tvTitle.setText(getResources().getString(R.string.aspire));
            }
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 2 back goes through MyApp.startIntentWithAnimation instead of finish();
                // onBackPressed applies the same rule, so the toolbar arrow and the system back
                // key behave alike.
                if(mFrom==2){
                    MyApp.startIntentWithAnimation(MobileNumberActivity.this, findViewById(R.id.rootLayout));
                }else{
                    finish();
                }
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = mPhoneNumber.getText()
                        .toString();
                boolean isMobile = MyApp.validateMobile(mContext, phoneNumber, Utils.getSelCCode(mCountryCode));
                // When validateMobile returns false nothing is sent and the keyboard stays open.
                if (isMobile) {
                    // Modes 0, 1 and 3 check whether the number is already registered; every other
                    // mode, including 2, looks up trials for the number.
                    if (mFrom == 0 || mFrom == 1 || mFrom == 3) {
                        mobileNumberValidation(phoneNumber);
                    } else {
                        getTrial(phoneNumber);
                    }
                    //to hide the Keyboard
                    View view = MobileNumberActivity.this.getCurrentFocus();
                    // The keyboard is closed after the request is queued, through whichever view
                    // has focus; with no focused view there is nothing to hide.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });

        mPhoneNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter reuses the submit handler through performClick, so both paths run the same
                // validation; only ACTION_DOWN is acted on, so one key press submits once, and
                // other keys return false so the field still handles them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            mSubmit.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

    }


    @Override
    public void onBackPressed() {

        if(mFrom==2){
            MyApp.startIntentWithAnimation(MobileNumberActivity.this, findViewById(R.id.rootLayout));
        }else{
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {

        // ANIMATION_IN is checked before ANIMATION_OUT, so if both are true only the entry
        // animation runs; the two animate different views, rootLayout and container.
        if (getIntent() != null) {

            // if need to perform only animation in, otherwise don't call this line in onResume of any activity
            if (getIntent().getBooleanExtra("ANIMATION_IN", false)) {
                ActivitySwitcher.animationIn(findViewById(R.id.rootLayout), getWindowManager());
            }

            // if need to perform only animation out, otherwise don't call this line in onResume of any activity
            else if (getIntent().getBooleanExtra("ANIMATION_OUT", false)) {
                ActivitySwitcher.animationOut2(findViewById(R.id.container), getWindowManager());
            }
        }
        super.onResume();
    }

    @Override
    public void onRefreshComplete() {

    }

    /**
     * Sends the number, the selected country code and the stored access_key preference to the
     * trial lookup and passes a successful reply's results to choiceOfTrails. The progress dialog
     * is dismissed first in both callbacks, so it closes whatever the outcome. A reply whose
     * status is false shows the server message, a non-2xx HTTP reply goes to Utils.sendErrMail,
     * and a network failure shows the Throwable message.
     */
    private void getTrial(String phoneNumber) {
        final ProgressDialog progressDialog = Utils.getProgress(this);

        Utils.apisWithConverter()
                .getTrail(PrefUtils.getPreference(mContext, "access_key"),
                        phoneNumber,
                        Utils.getSelCCode(mCountryCode)).
                enqueue(new Callback<TrialListResponse>() {
                    @Override
                    public void onResponse(Call<TrialListResponse> call, Response<TrialListResponse> response) {
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            TrialListResponse tr = response.body();
                            if (tr.isStatus()) {
                                TrialListResponse.Results results = tr.getResults();
                                choiceOfTrails(results);
                            } else {
                                MyApp.showToast(MobileNumberActivity.this, tr.getMessage());
                            }

                        } else {
                            Utils.sendErrMail(MobileNumberActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<TrialListResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        MyApp.showToast(MobileNumberActivity.this, t.getMessage());
                    }
                });
    }

    /**
     * Asks the server about the number with the fixed action name Enquirymobilechecking and mFrom
     * as a string, then branches on the reply's status, enquiry and member flags. Progress and
     * error handling follow the same pattern as getTrial.
     */
    private void mobileNumberValidation(final String phoneNumber) {
        final ProgressDialog progressDialog = Utils.getProgress(this);
        Utils.apisWithConverter()
                .mobileNumberValidation(PrefUtils.getPreference(mContext, "access_key"),
                        phoneNumber,
                        "Enquirymobilechecking",
                        String.valueOf(mFrom),
                        Utils.getSelCCode(mCountryCode)).enqueue(new Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    MobileNumberValidationResponse mn = response.body();
                    // Outcomes by flags: a member in mode 3 opens MemberActivity; a member in
                    // other modes is offered the profile; an enquiry that is not a member is
                    // offered conversion in mode 1 and opens the form otherwise; a number with
                    // neither flag opens the form in modes 0 and 1 and shows the server message in
                    // mode 3.
                    if (mn.isStatus()) {
                        if (mn.isEnquiry()) {
                            // The member handling here matches the non-enquiry branch below, so a
                            // member is treated the same whether or not it is also an enquiry.
                            if (mn.isMember()) {
                                if (mFrom == 3) {
                                    Intent aspire = new Intent(mContext, MemberActivity.class);
                                    // MemberActivity receives the number under
                                    // ClockoutActivity.MOBILE_NUMBER and a fixed from value of 1,
                                    // not this screen's mFrom.
                                    aspire.putExtra(ClockoutActivity.MOBILE_NUMBER, phoneNumber);
                                    aspire.putExtra("from", 1);
                                    startActivity(aspire);
                                    finish();
                                } else {
                                    // Ok opens ViewProfileActivity with the number, country code
                                    // and isViewProfile set, then closes this screen; Cancel only
                                    // dismisses, leaving the user here to change the number.
                                    showMessageOKCancel("Member already exists. Would you like to view profile?", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent viewProfile = new Intent(MobileNumberActivity.this, ViewProfileActivity.class);
                                            viewProfile.putExtra("mobileNumber", phoneNumber);
                                            viewProfile.putExtra("cCode", Utils.getSelCCode(mCountryCode));
                                            viewProfile.putExtra("isViewProfile", true);
                                            startActivity(viewProfile);
                                            finish();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                if (mFrom == 1) {
                                    // Ok opens FormGeneratorActivity with from 0, the value this
                                    // screen uses for adding a member, so the existing enquiry is
                                    // taken into the member form; Cancel keeps the user here.
                                    showMessageOKCancel("Enquiry already exists. Would you like to raise bill and convert this enquiry to a member?", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent form = new Intent(MobileNumberActivity.this, FormGeneratorActivity.class);
                                            form.putExtra("from", 0);
                                            form.putExtra("mobileNumber", phoneNumber);
                                            form.putExtra("cCode", Utils.getSelCCode(mCountryCode));
                                            startActivity(form);
                                            finish();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    // Reached in modes 0 and 3 (mode 2 never calls this method),
                                    // which open the form directly with their own mFrom.
                                    Intent form = new Intent(MobileNumberActivity.this, FormGeneratorActivity.class);
                                    form.putExtra("from", mFrom);
                                    form.putExtra("mobileNumber", phoneNumber);
                                    form.putExtra("cCode", Utils.getSelCCode(mCountryCode));
                                    startActivity(form);
                                    finish();
                                }
                            }
                        } else {
                            if (mn.isMember()) {
                                if (mFrom == 3) {
                                    Intent aspire = new Intent(mContext, MemberActivity.class);
                                    aspire.putExtra(ClockoutActivity.MOBILE_NUMBER, phoneNumber);
                                    aspire.putExtra("from", 1);
                                    startActivity(aspire);
                                    finish();
                                } else {
                                    showMessageOKCancel("Member already exists. Would you like to view profile?", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent viewProfile = new Intent(MobileNumberActivity.this, ViewProfileActivity.class);
                                            viewProfile.putExtra("mobileNumber", phoneNumber);
                                            viewProfile.putExtra("cCode", Utils.getSelCCode(mCountryCode));
                                            viewProfile.putExtra("isViewProfile", true);
                                            startActivity(viewProfile);
                                            finish();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                // A number with neither flag opens the form only in modes 1 and 0;
                                // only mode 0 also forwards isFrom.
                                if (mFrom == 1) {
                                    Intent form = new Intent(MobileNumberActivity.this, FormGeneratorActivity.class);
                                    form.putExtra("from", mFrom);
                                    form.putExtra("mobileNumber", phoneNumber);
                                    form.putExtra("cCode", Utils.getSelCCode(mCountryCode));
                                    startActivity(form);
                                    finish();
                                } else if (mFrom == 0) {
                                    Intent form = new Intent(MobileNumberActivity.this, FormGeneratorActivity.class);
                                    form.putExtra("from", mFrom);
                                    form.putExtra("isFrom", mIsFrom);
                                    form.putExtra("mobileNumber", phoneNumber);
                                    form.putExtra("cCode", Utils.getSelCCode(mCountryCode));
                                    startActivity(form);
                                    finish();
                                } else {
                                    MyApp.showToast(MobileNumberActivity.this, mn.getMessage());
                                }
                            }
                        }
                    } else {
                        MyApp.showToast(MobileNumberActivity.this, mn.getMessage());
                    }
                } else {
                    Utils.sendErrMail(MobileNumberActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                progressDialog.dismiss();
                MyApp.showToast(MobileNumberActivity.this, t.getMessage());
            }
        });

    }

    /**
     * Builds and shows a two-button dialog; each listener decides itself whether to leave the
     * screen, and the dialog closes when either button is pressed.
     */
    private void showMessageOKCancel(String msg, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("Ok", ok)
                .setNegativeButton("Cancel", cancel)
                .create()
                .show();
    }

    /**
     * Opens TrialListActivity with either the appointment or the class list, passing it as a
     * Serializable extra under trialList and a heading under trialTypes. The raw lists are cast to
     * Serializable, so the lists returned by Results must be serializable or the cast fails at run
     * time.
     */
    private void choiceOfTrails(final TrialListResponse.Results results) {
        final List trialAppointmentList = results.getTrailAppointment();
        final List trialClassList = results.getTrailClass();

        // With both lists empty a toast is shown and MyApp.startIntentWithAnimation is called, the
        // same exit that back uses in trial mode.
        if (trialClassList.size() == 0 && trialAppointmentList.size() == 0) {
            MyApp.showToast(MobileNumberActivity.this, "No Trial appointment or class available ");
            MyApp.startIntentWithAnimation(MobileNumberActivity.this, findViewById(R.id.rootLayout));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MobileNumberActivity.this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("Please select one");
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(MobileNumberActivity.this, android.R.layout.select_dialog_singlechoice);

            // The user chooses only when both lists have entries; adding Appointments first and
            // Classes second fixes the dialog indexes.
            if (trialAppointmentList.size() > 0 && trialClassList.size() > 0) {
                arrayAdapter.add("Appointments");
                arrayAdapter.add("Classes");

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent trialList = new Intent(MobileNumberActivity.this, TrialListActivity.class);
                        String trialType;
                        // which follows the adapter order: 0 picks appointments and any other
                        // index picks classes.
                        if (which == 0) {
                            trialList.putExtra("trialList", (Serializable) trialAppointmentList);
                            trialType = "TRIAL APPOINTMENTS";
                        } else {
                            trialList.putExtra("trialList", (Serializable) trialClassList);
                            trialType = "TRIAL CLASSES";
                        }
                        trialList.putExtra("trialTypes", trialType);
                        startActivity(trialList);
                        finish();
                    }
                });
                builder.show();
            } else {
                //start activity of available trial
                Intent trialList = new Intent(MobileNumberActivity.this, TrialListActivity.class);
                String trialType;
                // Exactly one list has entries here, so an empty appointment list means the class
                // list is the one to show.
                if (trialAppointmentList.size() > 0) {
                    trialList.putExtra("trialList", (Serializable) trialAppointmentList);
                    trialType = "TRIAL APPOINTMENTS";
                } else {
                    trialList.putExtra("trialList", (Serializable) trialClassList);
                    trialType = "TRIAL CLASSES";
                }

                trialList.putExtra("trialTypes", trialType);
                startActivity(trialList);
                finish();
            }
        }


    }
}
