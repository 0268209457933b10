/*
 * Looks up a member by phone number and shows their profile in a fragment, or offers to create a
 * member or enquiry when the number is unknown. A caller can skip the lookup by passing
 * mobileNumber, cCode and isViewProfile. Otherwise the user types a number, which is checked
 * locally and then by the server in mobileNumberValidation. A known member leads to
 * showProfileView, which adds ProfileViewFragment and, when the invoiceChoice extra is true, opens
 * a dialog that sends the chosen invoice types. Toolbar, label and system back all go through
 * onBackPress.
 */
package com.renromex.attendance.activities;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import com.renromex.attendance.CheckInFragment;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.ProfileViewFragment;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.interfaces.SwipeRefreshListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ViewProfileActivity extends BaseActivity {

    /**
     * Set when the caller asks to open the profile directly, and cleared when the number lookup
     * fails on the network.
     */
    private boolean mIsFromIntent = false;
    private String mPhoneNumber, mCCode;
    private boolean mReturningWithResult = false;
    private LinearLayout mLayMobileNumber;
    EditText etPhoneNumber;
    Button btnSubmit;
    FragmentManager mManager;
    View content;
    /**
     * Static, so one listener is shared by every instance. It is set through
     * setSwipeRefrehListener and called from onRefreshComplete.
     */
    private static SwipeRefreshListener mSwipeRefrehListener;
    Context mContext;
    private AppCompatSpinner mCountryCode;


    @Override
    public void onRefreshComplete() {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        // With no listener registered, a refresh only stops the spinner.
        if (mSwipeRefrehListener != null)
            mSwipeRefrehListener.onRefresh();
    }

    public static void setSwipeRefrehListener(SwipeRefreshListener mSwipeRefrehListener) {
        ViewProfileActivity.mSwipeRefrehListener = mSwipeRefrehListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);
        mContext = ViewProfileActivity.this;
        super.setTitle(getString(R.string.profile_title));
        mSwipeRefreshLayout.setEnabled(false);
        content = findViewById(android.R.id.content);
        mManager = getFragmentManager();
        mLayMobileNumber = (LinearLayout) findViewById(R.id.layMobileNumber);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        mCountryCode = (AppCompatSpinner) findViewById(R.id.spinCountryCode5);
        // Fills the country code spinner. getSelCCode later reads the chosen code from it for
        // validation and for both server requests.
        MyApp.getCountryCode(this, mCountryCode, etPhoneNumber);

        if (getIntent().getExtras() != null) {
            mPhoneNumber = getIntent().getExtras().getString("mobileNumber");
            mCCode = getIntent().getExtras().getString("cCode");
            // Also written to the static YoConstants.PHONE_NUMBER, where any code reading that
            // field sees it.
            YoConstants.PHONE_NUMBER = mPhoneNumber;
            etPhoneNumber.setText(mPhoneNumber);
            // With isViewProfile true, the lookup is skipped and the profile opens for the passed
            // number and code. Otherwise the number is only prefilled.
            if (getIntent().getExtras().getBoolean("isViewProfile")) {
                mIsFromIntent = true;
                showProfileView(mPhoneNumber, mCCode);
            }
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNumber = etPhoneNumber.getText().toString();
                // The number is checked locally against the selected code first. Only a valid
                // number is remembered and sent to the server, and the keyboard is hidden while
                // the request runs.
                if (MyApp.validateMobile(mContext, mobileNumber, Utils.getSelCCode(mCountryCode))) {
                    mPhoneNumber = mobileNumber;
                    mobileNumberValidation(mobileNumber);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocus = ViewProfileActivity.this.getCurrentFocus();
                    if (currentFocus != null) {
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }

            }
        });

        etPhoneNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one Enter press submits once instead of on
                // both down and up.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter goes through the same validation as the button. Returning true
                    // consumes the key, so the field's own handling is skipped.
                    btnSubmit.performClick();
                    return true;
                }
                return false;
            }
        });

        // Both toolbar back controls share the fragment-aware handling in onBackPress.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPress();
            }
        });
    }

    /**
     * Asks the server whether the number belongs to a member or an enquiry, under a progress
     * dialog that closes on every outcome. A false status shows the server's message, a member
     * opens the profile, and anything else offers to create a record.
     */
    private void mobileNumberValidation(final String number) {
        final ProgressDialog progress = Utils.getProgress(this);
        String accessKey = PrefUtils.getPreference(mContext, "access_key");
        String cCode = Utils.getSelCCode(mCountryCode);
        Call<MobileNumberValidationResponse> call = Utils.apisWithConverter().mobileNumberValidation(accessKey, number, "Enquirymobilechecking",
                "2", cCode);
        call.enqueue(new retrofit2.Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    MobileNumberValidationResponse validationResponse = response.body();
                    if (validationResponse.isStatus()) {
                        if (validationResponse.isMember()) {
                            showProfileView(number, Utils.getSelCCode(mCountryCode));
                            // Hides the number form so only the profile shows. Nothing in this
                            // activity makes it visible again.
                            mLayMobileNumber.setVisibility(View.GONE);
                        } else {
                            String message = "";
                            // This branch runs only when isMember is false, so the text depends on
                            // isEnquiry alone. With isEnquiry true, !(true || false) is false and
                            // the else gives "create member?". With isEnquiry false, the text is
                            // "add enquiry or member?".
                            if (!((validationResponse.isEnquiry()) || (validationResponse.isMember()))) {
                                message = "add enquiry or member?";
                            } else {
                                if (!validationResponse.isMember()) {
                                    message = "create member?";
                                }
                            }
                            // For example, an existing enquiry produces "Member does not exist.
                            // Would you like to create member?".
                            message = "Member does not exist. Would you like to " + message;
                            // enquiryListener opens the form with from 1 and memberListener with
                            // from 0. Which label each gets is decided in showMessageOKCancel.
                            showMessageOKCancel(message, validationResponse.isEnquiry(), validationResponse.isMember(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent mIntent = new Intent(ViewProfileActivity.this, FormGeneratorActivity.class);
                                    mIntent.putExtra("from", 1);
                                    mIntent.putExtra("mobileNumber", number);
                                    mIntent.putExtra("cCode", Utils.getSelCCode(mCountryCode));
                                    startActivity(mIntent);
                                    // Finishing removes this lookup from the stack, so back from
                                    // the form does not return here.
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent mIntent = new Intent(ViewProfileActivity.this, FormGeneratorActivity.class);
                                    mIntent.putExtra("from", 0);
                                    mIntent.putExtra("mobileNumber", number);
                                    mIntent.putExtra("cCode", Utils.getSelCCode(mCountryCode));
                                    startActivity(mIntent);
                                    finish();
                                }
                            });
                        }
                    } else {
                        MyApp.showToast(ViewProfileActivity.this, validationResponse.getMessage());
                    }
                } else {
                    Utils.sendErrMail(ViewProfileActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                progress.dismiss();
                mIsFromIntent = false;
                MyApp.showToast(ViewProfileActivity.this, t.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("OkHttp", "onActivityResult: ");
        // Any returned result sets the flag, whatever its request or result code, and the data is
        // ignored.
        mReturningWithResult = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set again on every resume, so after the first resume it is true whether or not a result
        // arrived.
        this.mReturningWithResult = true;
        Log.i("OkHttp", "onPostResume: " + mReturningWithResult + " " + mIsFromIntent);
    }

    /**
     * Adds the profile fragment on the back stack. It is committed allowing state loss, so a reply
     * that arrives after state was saved (the user switched apps) still shows the profile.
     */
    private void showProfileView(String number, String cCode) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View currentFocus = this.getCurrentFocus();
            if (currentFocus != null) {
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            // The profile is added over rootLayoutProfile and placed on the back stack, so popping
            // the stack removes it again.
            FragmentTransaction transaction = mManager.beginTransaction();
            transaction.add(R.id.rootLayoutProfile, ProfileViewFragment.newInstance(number, cCode));
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            // Extras may be absent when the profile is opened after a manual number lookup
            if (getIntent().getExtras() != null && getIntent().getExtras().get("invoiceChoice") != null) {
                // The dialog opens each time showProfileView runs, until a successful send, the
                // cancel button or cancelling the dialog removes the invoiceChoice extra.
                if (getIntent().getExtras().getBoolean("invoiceChoice")) {
                    showInvoiceChoiceDialog();
                }
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException from the steps above is only printed, and the screen stays
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * Lets staff pick invoice types, with codes 1 for proforma, 2 for GST and 3 for receipt. It
     * sends them with the member and bill ids held in YoConstants.
     */
    private void showInvoiceChoiceDialog() {
        final Dialog dialog = new Dialog(ViewProfileActivity.this);
        dialog.setContentView(R.layout.invoice_choice_dialog);
        dialog.setTitle("Staff Login");

        Button sendButton = (Button) dialog.findViewById(R.id.btnSend);
        AppCompatButton cancelButton = (AppCompatButton) dialog.findViewById(R.id.btnCancel);
        AppCompatCheckBox proforma = (AppCompatCheckBox) dialog.findViewById(R.id.proforma);
        AppCompatCheckBox gst = (AppCompatCheckBox) dialog.findViewById(R.id.gst);
        AppCompatCheckBox receipt = (AppCompatCheckBox) dialog.findViewById(R.id.receipt);
        LinearLayout layLogin = (LinearLayout) dialog.findViewById(R.id.layLogin);

        // GST can be ticked only when the invoiceGST extra is true. The extras are non-null here
        // because showProfileView has already read invoiceChoice from them.
        if (getIntent().getExtras().getBoolean("invoiceGST"))
            gst.setEnabled(true);
        else
            gst.setEnabled(false);

        // Codes are kept in the order they are ticked, and remove by value drops the matching
        // string on untick. For example, ticking receipt and then proforma sends "3,1".
        ArrayList<String> checkedList = new ArrayList();

        proforma.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    checkedList.add("1");
                else
                    checkedList.remove("1");
            }
        });

        gst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    checkedList.add("2");
                else
                    checkedList.remove("2");
            }
        });

        receipt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    checkedList.add("3");
                else
                    checkedList.remove("3");
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String requestString = "";
                // With nothing ticked, an empty string is sent.
                if (checkedList.size() > 0) {
                    requestString = TextUtils.join(",", checkedList);
                }
                // The dialog closes before the request starts. If the request fails, invoiceChoice
                // stays set, so the dialog appears again the next time showProfileView runs.
                dialog.dismiss();

                final ProgressDialog progress = Utils.getProgress(ViewProfileActivity.this);
                String accessKey = PrefUtils.getPreference(ViewProfileActivity.this, "access_key");
                Call<MobileNumberValidationResponse> call = Utils.apisWithConverter().sendInvoice(accessKey, requestString,
                        YoConstants.MEMBER_ID, YoConstants.BILL_ID, YoConstants.BILL_PAID_ID);
                call.enqueue(new retrofit2.Callback<MobileNumberValidationResponse>() {
                    @Override
                    public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                        progress.dismiss();
                        if (response.isSuccessful()) {
                            MobileNumberValidationResponse validationResponse = response.body();
                            MyApp.showToast(ViewProfileActivity.this, validationResponse.getMessage());
                            getIntent().removeExtra("invoiceChoice");
                        } else {
                            Utils.sendErrMail(ViewProfileActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                        progress.dismiss();
                        MyApp.showToast(ViewProfileActivity.this, t.getMessage());
                    }
                });

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getIntent().removeExtra("invoiceChoice");
            }
        });

        // Cancelling the dialog, for example with back, also clears the extra, the same as the
        // cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getIntent().removeExtra("invoiceChoice");
            }
        });

        dialog.show();
        // Called after show(), and makes the dialog full width with height fitted to its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
        // System back uses the same fragment-aware handling as the toolbar controls.
        onBackPress();
    }

    /**
     * "Add Member" uses memberListener (from 0, the member form, which an existing enquiry
     * prefills). When no enquiry or member exists, "Add Enquiry" uses enquiryListener (from 1) too.
     */
    private void showMessageOKCancel(String message, boolean isEnquiry, boolean isMember, DialogInterface.OnClickListener enquiryListener, DialogInterface.OnClickListener memberListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
        if (isEnquiry || isMember)
            builder.setPositiveButton("Add Member", memberListener);
        else {
            builder.setPositiveButton("Add Member", memberListener);
            builder.setNegativeButton("Add Enquiry", enquiryListener);

        }
        // Cancelable, so the user can dismiss the prompt without choosing and stay on the lookup.
        builder.setCancelable(true);
        builder.create();
        builder.show();
    }

    /**
     * Looks at the fragment in rootLayout. A profile finishes the activity, and a check-in is
     * popped while the activity stays. Anything else, including no fragment, pops the back stack
     * and finishes.
     */
    private void onBackPress() {
        Fragment contentFrag = mManager.findFragmentById(R.id.rootLayout);
        if (contentFrag instanceof ProfileViewFragment) {
            finish();
        } else {
            if (contentFrag instanceof CheckInFragment) {
                mManager.popBackStack();
            } else {
                mManager.popBackStack();
                finish();
            }
        }
    }

}
