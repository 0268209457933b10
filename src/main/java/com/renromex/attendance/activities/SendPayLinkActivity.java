/*
 * Sends a payment link to a customer, identified by mobile number and country code or, when no
 * number is typed, by email address. The Submit handler checks whichever value applies.
 * sendPayLink then picks the recipient and country code and posts the request. A successful reply
 * shows the server message and restarts the task at the home screen. Enter on the phone field
 * takes the same path as Submit.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.renromex.attendance.api.response.MobileNumberValidationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendPayLinkActivity extends BaseActivity {
    private EditText mPhoneNumber, mMail;
    private Button mSubmit;
    private AppCompatSpinner mCountryCode;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_pay_link);
        mContext = this;
        mPhoneNumber = (EditText) findViewById(R.id.etMobileNo);
        mCountryCode = (AppCompatSpinner) findViewById(R.id.spinCountryCode6);
        // Fills the country code spinner that goes with the phone field.
        MyApp.getCountryCode(this, mCountryCode, mPhoneNumber);
        mSubmit = (Button) findViewById(R.id.btnSubmit);
        mSwipeRefreshLayout.setEnabled(false);
        View v = findViewById(R.id.layoutFrag);
        ListenScrollChangesHelper helper = new ListenScrollChangesHelper();
        // The scroll listener only writes a log line and changes no state.
        helper.addViewToListen(v, new OnScrollChangeListenerCompat() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.i("OkHttp", "onScrollChange: ");
            }
        });
        mMail = (EditText) findViewById(R.id.etEMilpay);
        tvTitle.setText(getResources().getString(R.string.send_pay_link));

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isValid = true;
                String mobileNo = mPhoneNumber.getText().toString();
                String email = mMail.getText().toString();
                // A typed mobile number takes priority, and the email field is then not checked.
                // With no number, the email must match Patterns.EMAIL_ADDRESS, or a toast is shown
                // and nothing is sent.
                if (!mobileNo.isEmpty()) {
                    isValid = MyApp.validateMobile(mContext, mobileNo, Utils.getSelCCode(mCountryCode));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    MyApp.showToast(mContext, "Please Enter a valid email address");
                    isValid = false;
                }

                // The keyboard is hidden after the request is queued, and only when some view has
                // focus.
                if (isValid) {
                    sendPayLink(mobileNo);
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }


            }
        });


        //handle enter key events of phone
        mPhoneNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mSubmit.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void sendPayLink(String mobileNo) {
        String cCode = Utils.getSelCCode(mCountryCode);
        // An empty number means the email is sent as the recipient with an empty country code. The
        // flag argument is 1 when cCode is empty and 0 otherwise, so a number with a non-empty
        // code gives 0 and an email gives 1.
        if (mobileNo.isEmpty()) {
            mobileNo = mMail.getText().toString();
            cCode = "";
        }
        final ProgressDialog progress = Utils.getProgress(this);
        Call<MobileNumberValidationResponse> responseCall = Utils.apisWithConverter()
                .sendPayLink(PrefUtils.getPreference(mContext, "access_key"),
                        mobileNo, cCode.isEmpty()?1:0, cCode);
        responseCall.enqueue(new Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                progress.dismiss();
                // Any successful HTTP reply counts as done: the server message is shown whatever
                // it says, and the activity leaves.
                if (response.isSuccessful()) {
                    MobileNumberValidationResponse validationResponse = response.body();
                    MyApp.showToast(SendPayLinkActivity.this, validationResponse.getMessage());
                    Intent intent = new Intent(SendPayLinkActivity.this, HomeActivity.class);
                    // CLEAR_TASK only takes effect together with NEW_TASK, so both flags are
                    // needed for the home screen to become the task's only activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Unsuccessful replies go to Utils.sendErrMail, and the screen stays open with
                    // the input kept.
                    Utils.sendErrMail(SendPayLinkActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                progress.dismiss();
                // Transport failures show the throwable's message, and the user can submit again.
                MyApp.showToast(SendPayLinkActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Builds and shows an Ok/Cancel dialog with the given message and the listener for each
     * button.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(SendPayLinkActivity.this)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRefreshComplete() {

    }
}
