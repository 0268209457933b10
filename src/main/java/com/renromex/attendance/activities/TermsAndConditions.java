/*
 * Shows a member's terms fetched from the server and collects a signature before returning to the
 * caller. onCreate reads the extras isSigned, memberName, the member id and from, and these later
 * decide which panels getTermsAndConditions shows; pull-to-refresh runs the same fetch again. The
 * signature pad callbacks keep mIsSigned current, and OK uploads the drawn bitmap. The upload
 * listener then either hands the image data back to the caller (from 1) or stores it against the
 * member (from 0), and finishes. Cancel finishes with RESULT_CANCELED, and setActivityResult
 * finishes at once with RESULT_OK when no signature is needed.
 */
package com.renromex.attendance.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequestImageUpload;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.TermsAndConditionsResponse;

import retrofit2.Call;
import retrofit2.Response;

public class TermsAndConditions extends BaseActivity implements SignaturePad.OnSignedListener, View.OnClickListener, Utils.ImageUploadListener {

    private TextView mTermsConditions;
    private TextView mName;
    private TextView mDate;
    private ProgressBar mProgressBar;
    private RelativeLayout mSignatureLay;
    private ImageView mSignedImage;
    private RelativeLayout mLayNavigation;
    /**
     * Equals 1 when the caller requires a signature. It is read from the isSigned extra and is
     * only ever compared against 1.
     */
    private int mIsNeedSign;
    private String mMemberName, mMemberId;
    private TextView mNameMember;
    /**
     * Caller mode from the from extra. 0 shows or captures the member's stored signature, and 1 is
     * an agreement step whose result goes back to the caller. Any other value only hides the
     * stored signature image.
     */
    private int mFrom;
    private SignaturePad mSignaturePad;
    /**
     * mIsSigned follows the pad's onSigned and onClear callbacks. mIsSignaturePad becomes true
     * once an upload starts, and onSuccess returns it as isSignature.
     */
    private boolean mIsSigned = false, mIsSignaturePad;
    private LinearLayout mLayParent;

    @Override
    public void onRefreshComplete() {
        // Stops the refresh spinner, then reloads the terms. The progress bar was already hidden
        // by the first reply and is not shown again.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        getTermsAndConditions(mTermsConditions, mProgressBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        mLayParent = (LinearLayout) findViewById(R.id.layParent);
        mTermsConditions = (TextView) findViewById(R.id.termsConditions);
        // Defaults to empty, so a missing member id extra still sends an empty string with the
        // terms request.
        mMemberId = "";
        mName = (TextView) findViewById(R.id.memberName);
        mNameMember = (TextView) findViewById(R.id.tvName);
        mDate = (TextView) findViewById(R.id.saveDate);
        mSignedImage = (ImageView) findViewById(R.id.signedImage);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mLayNavigation = (RelativeLayout) findViewById(R.id.layNavigation);
        mSignatureLay = (RelativeLayout) findViewById(R.id.laySign);
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        ImageView deleteView = (ImageView) findViewById(R.id.delete);
        Button cancelBtn = (Button) findViewById(R.id.btnCancel);
        Button okBtn = (Button) findViewById(R.id.btnOk);
        // Without extras, mIsNeedSign and mFrom stay 0 and mMemberName stays null, so the screen
        // behaves as the stored-signature view.
        if (getIntent().getExtras() != null) {
            mIsNeedSign = getIntent().getExtras().getInt("isSigned");
            mMemberName = getIntent().getExtras().getString("memberName");
            if (getIntent().getExtras().getString(YoConstants.MEMBER_ID) != null)
                mMemberId = getIntent().getExtras().getString(YoConstants.MEMBER_ID);
            mFrom = getIntent().getExtras().getInt("from");
        }

        getTermsAndConditions(mTermsConditions, mProgressBar);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });
        tvTitle.setText("AGREEMENT");
        mSignaturePad.setOnSignedListener(this);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Fetches the terms and the member's stored signature asynchronously and chooses the visible
     * panels when the reply arrives. The progress bar is hidden on every outcome.
     */
    private void getTermsAndConditions(final TextView termsConditions, final ProgressBar progressBar) {
        Call<TermsAndConditionsResponse> call = Utils.apisWithConverter().getTermsAndConditions(PrefUtils.getPreference(this, "access_key"), mMemberId);
        call.enqueue(new retrofit2.Callback<TermsAndConditionsResponse>() {
            @Override
            public void onResponse(Call<TermsAndConditionsResponse> call, Response<TermsAndConditionsResponse> response) {
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    TermsAndConditionsResponse termsAndConditionsResponse = response.body();
                    // Authentication comes back as a string compared without regard to case. Any
                    // other value shows the server's error text and leaves the panels as laid out.
                    if (termsAndConditionsResponse.getAuthentication().equalsIgnoreCase("true")) {
                        // Flattens the HTML to plain text, so markup is dropped. The
                        // SpannableString carries no spans and is turned straight back into a
                        // string.
                        String terms = Html.fromHtml(termsAndConditionsResponse.getTerms()).toString();
                        SpannableString spannableString = new SpannableString(terms);

                        // In the agreement step (from 1), empty terms leave nothing to agree to,
                        // so the activity returns RESULT_OK with isSignature true without showing
                        // anything.
                        if (spannableString.toString().equals("") && mFrom == 1)
                            setActivityResult();
                        else {
                            mName.setText(mMemberName);
                            mNameMember.setText(mMemberName);
                            termsConditions.setText(spannableString.toString());

                            String signedImage = termsAndConditionsResponse.getSignedImage();

                            if (mFrom == 0) {
                                // A non-empty stored image means the member has already signed.
                                // Its image and timestamp are shown, and the pad and buttons are
                                // hidden. Otherwise the pad and buttons show with today's date.
                                if (!signedImage.equals("")) {
                                    mSignatureLay.setVisibility(View.GONE);
                                    mLayNavigation.setVisibility(View.GONE);
                                    mSignedImage.setVisibility(View.VISIBLE);
                                    mDate.setText(termsAndConditionsResponse.getTimeStamp());
                                    MyApp.setImageSrc(mLayParent, termsAndConditionsResponse.getSignedImage(), R.id.signedImage);
                                } else {
                                    mSignedImage.setVisibility(View.GONE);
                                    mSignatureLay.setVisibility(View.VISIBLE);
                                    mLayNavigation.setVisibility(View.VISIBLE);
                                    mDate.setText(DateUtils.getCurrentDateFormat(DateUtils.FRMT_DD_MM_YY));
                                }

                            } else {
                                if (mFrom == 1) {
                                    // The pad shows only when a signature is required, but the OK
                                    // and Cancel bar always shows, so the step can be accepted
                                    // without signing.
                                    if (mIsNeedSign == 1)
                                        mSignatureLay.setVisibility(View.VISIBLE);
                                    else
                                        mSignatureLay.setVisibility(View.GONE);

                                    mLayNavigation.setVisibility(View.VISIBLE);
                                    mDate.setText(DateUtils.getCurrentDateFormat(DateUtils.FRMT_DD_MM_YY));
                                }
                                mSignedImage.setVisibility(View.GONE);
                            }
                        }
                    } else
                        MyApp.showToast(TermsAndConditions.this, termsAndConditionsResponse.getError());
                } else {
                    // A non-2xx reply is passed to Utils.sendErrMail, and the screen keeps its
                    // layout defaults.
                    Utils.sendErrMail(TermsAndConditions.this, response);
                }
            }

            @Override
            public void onFailure(Call<TermsAndConditionsResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                MyApp.showToast(TermsAndConditions.this, t.getMessage());
            }
        });
    }

    @Override
    public void onStartSigning() {

    }

    @Override
    public void onSigned() {
        // This flag drives the OK branch, so a drawn signature is uploaded even when one is not
        // required.
        mIsSigned = true;
    }

    @Override
    public void onClear() {
        // After a clear, OK treats the pad as unsigned again.
        mIsSigned = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnOk:
                // A required or drawn signature is uploaded first. The activity finishes only in
                // onSuccess, and onFailure keeps it open so OK can be pressed again.
                if (mIsNeedSign == 1 || mIsSigned) {
                    // A signature that is required but not drawn uploads nothing and shows a toast
                    // instead.
                    if (mIsSigned) {
                        Bitmap bmSign = mSignaturePad.getSignatureBitmap();
                        String fileName = "sign.jpg";
                        // The upload runs in the background and reports back to this activity
                        // through onSuccess or onFailure.
                        WebRequestImageUpload upload = new WebRequestImageUpload(TermsAndConditions.this,
                                YoConstants.IMAGE_UPLOAD + "?fdisksts=2", bmSign, fileName, this, true);
                        upload.execute();
                        mIsSignaturePad = true;
                    } else
                        MyApp.showToast(this, "Member signature is mandatory");
                } else
                    setActivityResult();
                break;

        }
    }

    /**
     * Finishes with RESULT_OK, isSignature true and an empty signResponse. It is used when no
     * signature is needed or the agreement terms are empty.
     */
    private void setActivityResult() {
        Intent intent = new Intent();
        intent.putExtra("isSignature", true);
        intent.putExtra("signResponse", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSuccess(int statusCode, String base64Image) {
        Intent intent = new Intent();
        if (mFrom == 1) {
            intent.putExtra("isSignature", mIsSignaturePad);
            intent.putExtra("signResponse", base64Image);
        } else if (mFrom == 0)
            Utils.uploadProfileOrSignImage(TermsAndConditions.this, String.valueOf(mMemberId), "", base64Image);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFailure(String reason) {
        // Only informs the user. mIsSigned stays true, so the next OK press uploads the same pad
        // contents again.
        MyApp.showToast(this, "Your sign is not send server properly try again");
    }
}
