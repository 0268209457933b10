/*
 * Offers a country code spinner and a mobile number field. Submit, or Enter on the keyboard,
 * validates the number and posts a CheckMobile request carrying the access key, the number and the
 * code. A response type above WebRequest.FAILED adds AddEnquiryFragment into rootLayout on the
 * back stack, passing the number and an empty string. Back, from the hardware key or tvBack, pops
 * that fragment and clears the number when it is showing, and otherwise returns to HomeActivity in
 * a fresh task.
 */
package com.renromex.attendance.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.renromex.attendance.AddEnquiryFragment;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequest;

/**
 * Takes a mobile number with a country code and checks it on the server. When the check
 * succeeds, AddEnquiryFragment is shown over the form.
 */
public class AddEnquiryActivity extends BaseActivity {
    /**
     * This is the platform android.app FragmentManager, whose back stack is shared by the submit
     * callback and onBackPress.
     */
    FragmentManager mManager;
    EditText etMobileNumber;
    FrameLayout layoutFragment;
    Button btnSubmit;
    Context mContext;
    /**
     * Root content view, handed to WebRequest.
     */
    View content;
    private AppCompatSpinner mCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_enquiry);
        mCountryCode = findViewById(R.id.spinCountryCode5);
        mContext = AddEnquiryActivity.this;
        super.setTitle("ADD ENQUIRY");
        mManager = getFragmentManager();
        etMobileNumber = (EditText) findViewById(R.id.etEMobileNo);

        // Fills the country code spinner and links it to the number field.
        MyApp.getCountryCode(this, mCountryCode, etMobileNumber);

        etMobileNumber.setText("");
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        layoutFragment = (FrameLayout) findViewById(R.id.rootLayout);
        TextView tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPress();
            }
        });


        content = findViewById(android.R.id.content);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a number valid for the selected code sends the request and hides the
                // keyboard.
                if (MyApp.validateMobile(mContext, etMobileNumber.getText().toString(), Utils.getSelCCode(mCountryCode))) {
                    AddEnquiryActivity.this.exec_CheckMobile();
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }
            }
        });


        //Done button on keyboard stroke calling
        etMobileNumber.setOnKeyListener(new View.OnKeyListener() {
            // Only Enter key-down is consumed and routed through Submit, so validation runs the
            // same way. Other keys, and the Enter key-up, return false.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    btnSubmit.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Builds the post body by appending three name/value pairs to an initially empty query string.
     */
    private void exec_CheckMobile() {
        String postData = "";
        postData = JSONUtils.addQueryStringVals(postData, "AccessKey", PrefUtils.getPreference(mContext,
                "access_key"));
        postData = JSONUtils.addQueryStringVals(postData, "mobile", etMobileNumber.getText().toString());
        postData = JSONUtils.addQueryStringVals(postData, "ccode", Utils.getSelCCode(mCountryCode));

        WebRequest.WebCallResponse callbackResponse = new WebRequest.WebCallResponse() {
            @Override
            public void onWebCallResponse(String result, int type) {

                // Unless the check succeeds, nothing changes on screen.
                if (type > WebRequest.FAILED) {
                    FragmentTransaction mFT = mManager.beginTransaction();
                    mFT.add(R.id.rootLayout, AddEnquiryFragment.newInstance(etMobileNumber.getText().toString(),""));
                    mFT.addToBackStack(null);
                    mFT.commit();
                }
            }
        };

        WebRequest webRequest = new WebRequest(content, "CheckMobile", postData, true, true, false, callbackResponse);
        webRequest.execute();

    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    private void onBackPress() {
        // When the fragment is not on top, the activity returns to HomeActivity. NEW_TASK together
        // with CLEAR_TASK drops the existing task before it starts.
        if (!(mManager.findFragmentById(R.id.rootLayout) instanceof AddEnquiryFragment)) {
            Intent i = new Intent(mContext, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            mManager.popBackStack();
            // The number is cleared so that the next check starts from an empty field.
            etMobileNumber.setText("");
        }
    }

    @Override
    public void onRefreshComplete() {

    }
}
