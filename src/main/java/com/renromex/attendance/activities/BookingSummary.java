/*
 * Shows the price summary for one service variation from the "billService" intent extra and lets
 * the user apply or remove a coupon, choose a start date and place the booking. getBookingAmount
 * loads the fee into mBookAmt as text, and every coupon calculation subtracts from that text. A
 * successful coupon reply is kept in mCouponCodeResponse and copied by showAppliedLayout into the
 * four coupon fields, which payNow sends with the booking; hideAppliedLayout zeroes them again
 * after a delete. onSaveInstanceState keeps the fee and any applied coupon so onCreate can redraw
 * the discount before the fee is fetched again. A successful booking opens PaymentGatewayActivity
 * with the returned bill reference.
 */
package com.renromex.attendance.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.api.response.CouponCodeResponse;
import com.renromex.attendance.api.response.GetBookingAmountResponse;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingSummary extends BaseActivity implements View.OnClickListener {

    private EditText mCouponCode;
    private TextView mTotalAmount;
    /**
     * Bundle key for the applied coupon reply; written only while mCouponCodeResponse is non-null.
     */
    private static final String RES = "response";
    private TextView mCouponCodeStatus;
    private LinearLayout mLayCouponCode;
    private ImageView mImageDelete;
    private CardView mCardCoupon;
    /**
     * Fee as text, null until getBookingAmount succeeds or a saved state restores it;
     * showAppliedLayout parses it with Double.parseDouble, so it must hold a number there.
     */
    private String mBookAmt;
    private RelativeLayout mLayDiscount;
    private RelativeLayout mLaySubTotal;
    private TextView mDisocuntAmount;
    private TextView mSubTotalAmount;
    private TextView mCouponValue;
    private Button mPayNow;
    private TextView mStartDate;
    private AppCompatButton mApplyNow;
    private static final String BOOK_AMOUNT = "totalAmount";
    /**
     * These four fields hold zero or empty when no coupon is applied. showAppliedLayout fills them
     * from the coupon reply, hideAppliedLayout clears them, payNow sends them, and
     * deleteCouponCode sends COUPON_USE_ID.
     */
    private int COUPON_USE_ID = 0;
    private int COUPON_ID = 0;
    private double DISCOUNT_AMOUNT = 0.0;
    private String mCouponName = "";
    private ExpandableGroup.DataSetValue mDataSetValue;
    /**
     * Non-null while a coupon is applied; cleared when the server rejects a code or a delete
     * succeeds.
     */
    private CouponCodeResponse mCouponCodeResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_summary);
        tvTitle.setText("BOOKING SUMMARY");

        TextView tvName = findViewById(R.id.tvName);
        mStartDate = findViewById(R.id.etStartDate);

        // Pull-to-refresh is switched off here, which is why onRefreshComplete is empty.
        mSwipeRefreshLayout.setEnabled(false);

        TextView tvDuration = findViewById(R.id.tvDuration);
        mCouponCodeStatus = findViewById(R.id.tvCouponCode);
        mLayCouponCode = findViewById(R.id.layCouponCode);
        mLayDiscount = findViewById(R.id.layDiscount);
        mLaySubTotal = findViewById(R.id.laySubTotal);
        mCardCoupon = findViewById(R.id.cardCoupon);
        mCouponCode = findViewById(R.id.etCouponCode);
        mTotalAmount = findViewById(R.id.tvTotalAmount);
        mDisocuntAmount = findViewById(R.id.tvDiscountAmount);
        mSubTotalAmount = findViewById(R.id.tvSubTotal);
        mCouponValue = findViewById(R.id.couponName);
        mImageDelete = findViewById(R.id.delete);
        mPayNow = findViewById(R.id.btnPayNow);
        mApplyNow = findViewById(R.id.btnApplyNow);

        mImageDelete.setOnClickListener(this);

        // Without extras, mDataSetValue stays null and no fee is requested.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDataSetValue = (ExpandableGroup.DataSetValue) bundle.get("billService");
            tvName.setText(mDataSetValue.getServiceVariationName());
            tvDuration.setText(mDataSetValue.getDuration());

            // Restore the applied coupon after recreation so the discount card shows again.
            // onSaveInstanceState writes it under RES only when a coupon is applied, and the fee
            // it is taken from under BOOK_AMOUNT.
            if (savedInstanceState != null) {
                mBookAmt = savedInstanceState.getString(BOOK_AMOUNT);
                mCouponCodeResponse = (CouponCodeResponse) savedInstanceState.getSerializable(RES);
                // Does nothing when no coupon was saved; otherwise it computes the sub-total from
                // the saved fee in mBookAmt.
                showAppliedLayout();
            }

            // The fee is requested again even after recreation and replaces the total text, but
            // the restored sub-total is left as it was.
            getBookingAmount();
        }

        // The coupon entry row is shown only for the isRenroMexCommon build; hideAppliedLayout
        // applies the same rule.
        if (MyApp.isRenroMexCommon())
            mLayCouponCode.setVisibility(View.VISIBLE);
        else
            mLayCouponCode.setVisibility(View.GONE);

        mStartDate.setOnClickListener(this);
        mPayNow.setOnClickListener(this);

        // Apply starts grey and ignores taps because the coupon field is still empty.
        disableButton();

        mCouponCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text disables Apply. The length test is always true for the remaining
                // case, so any non-empty text enables it.
                if (editable.toString().equals(""))
                    disableButton();
                else if (editable.length() >= 0)
                    enableButton();
            }
        });
    }

    /**
     * "Enabled" here means red tint plus this activity as click listener; the button is never
     * toggled with setEnabled. API 21 sets the tint on the view directly; other levels go through
     * ViewCompat.
     */
    private void enableButton() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
            mApplyNow.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.red));
        else
            ViewCompat.setBackgroundTintList(mApplyNow, ContextCompat.getColorStateList(this, R.color.red));
        mApplyNow.setOnClickListener(this);
    }

    /**
     * Removing the listener is what stops taps from reaching onClick; the grey tint is only the
     * visual cue.
     */
    private void disableButton() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
            mApplyNow.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.gray));
        else
            ViewCompat.setBackgroundTintList(mApplyNow, ContextCompat.getColorStateList(this, R.color.gray));
        mApplyNow.setOnClickListener(null);
    }

    /**
     * Opens on today's date. The minimum is one second before now, so today can be picked but
     * earlier days cannot.
     */
    private void showDatePickerDialog() {
        final int mYear = Calendar.getInstance().get(Calendar.YEAR);
        final int mMonth = Calendar.getInstance().get(Calendar.MONTH);
        final int mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setDateValue(year, monthOfYear, dayOfMonth);
                    }
                }, mYear, mMonth, mDay);

        long nowTime = new Date().getTime();
        long minTime = nowTime - 1000;
        dialog.getDatePicker().setMinDate(minTime);
        dialog.show();
    }

    /**
     * Calendar.set with three arguments keeps the current time of day and takes the picker's
     * zero-based month unchanged; for example, a March pick arrives as 2. The formatted text is
     * what payNow sends as the start date.
     */
    private void setDateValue(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        Date mDate = new Date();
        mDate.setTime(calendar.getTimeInMillis());
        String strDate = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY, mDate);
        mStartDate.setText(strDate);
    }

    @Override
    public void onClick(View view) {
        // Only enabled Apply, the delete icon, the date field and Pay Now register this activity
        // as their listener.
        switch (view.getId()) {
            case R.id.btnApplyNow:
                // A coupon is taken off the fee, so a fee that did not load is asked for again first.
                if (mBookAmt == null)
                    getBookingAmount();
                else
                    applyCouponCode();
                break;
            case R.id.delete:
                deleteCouponCode();
                break;
            case R.id.etStartDate:
                showDatePickerDialog();
                break;
            case R.id.btnPayNow:
                // The date field stays empty until setDateValue writes a picked date, so booking
                // needs a date first.
                if (mStartDate.getText().toString().isEmpty())
                    MyApp.showToast(this, "Please choose start date");
                else
                    payNow();
                break;
            default:
                break;
        }
    }

    /**
     * Resets to the no-coupon state: all four coupon fields go back to zero or empty and the
     * undiscounted fee shows again. The entry row comes back only when MyApp.isRenroMexCommon().
     */
    private void hideAppliedLayout() {
        mCouponCode.setText("");
        if (MyApp.isRenroMexCommon())
            mLayCouponCode.setVisibility(View.VISIBLE);
        else
            mLayCouponCode.setVisibility(View.GONE);
        mCardCoupon.setVisibility(View.GONE);
        COUPON_USE_ID = 0;
        COUPON_ID = 0;
        mCouponName = "";
        DISCOUNT_AMOUNT = 0;
        mCouponCodeStatus.setVisibility(View.GONE);
        // Shows the undiscounted fee again, since showAppliedLayout left the fee-minus-discount
        // value in the sub-total.
        mTotalAmount.setText(mBookAmt);
        mLayDiscount.setVisibility(View.GONE);
        mLaySubTotal.setVisibility(View.GONE);
        // Restores the label in case showAppliedLayout switched it to PLACE ORDER for a zero
        // sub-total.
        mPayNow.setText(R.string.booking_pay_now);
    }

    /**
     * Does nothing while mCouponCodeResponse is null. Otherwise it copies the reply into the
     * coupon fields, shows the discount and sub-total rows, and hides the entry row so only one
     * coupon can be applied until it is deleted.
     */
    private void showAppliedLayout() {
        if (mCouponCodeResponse != null) {
            mLayDiscount.setVisibility(View.VISIBLE);

            mCouponCodeStatus.setVisibility(View.VISIBLE);
            mLaySubTotal.setVisibility(View.VISIBLE);
            mCouponCodeStatus.setText(mCouponCodeResponse.getMessage());

            COUPON_USE_ID = mCouponCodeResponse.getCoupuseId();
            COUPON_ID = mCouponCodeResponse.getCouponId();
            mCouponName = mCouponCodeResponse.getCouponCode();
            // The discount goes through its string form before parsing, so any reply value whose
            // text parses as a double works here.
            DISCOUNT_AMOUNT = Double.parseDouble(String.valueOf(mCouponCodeResponse.getDiscountValue()));

            // Example: fee "500.0" and discount 100 give a sub-total of 400.0. onClick calls
            // applyCouponCode only once mBookAmt is non-null; after recreation it holds the saved
            // fee.
            double subTotal = Double.parseDouble(mBookAmt) - DISCOUNT_AMOUNT;
            mSubTotalAmount.setText(String.valueOf(subTotal));

            mDisocuntAmount.setText(String.valueOf(mCouponCodeResponse.getDiscountValue()));
            // This is an exact double comparison. A 500.0 fee with a 500 discount gives 0.0, and
            // the button then reads PLACE ORDER.
            if (subTotal == 0)
                mPayNow.setText("PLACE ORDER");

            mCardCoupon.setVisibility(View.VISIBLE);
            mCouponValue.setText(String.format("%s - Coupon Code :%s ", mCouponCodeResponse.getCouponOfferName(), mCouponName));
            // Clears the typed code so the hidden entry row is empty when a delete brings it back.
            mCouponCode.setText("");
            mLayCouponCode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fee is saved even when still null; the coupon reply is saved only while applied.
        outState.putString(BOOK_AMOUNT, mBookAmt);
        if (mCouponCodeResponse != null) {
            outState.putSerializable(RES, mCouponCodeResponse);
        }
    }

    /**
     * Posts the typed code with the access key, service variation id and "memberId" extra. A true
     * status marks the coupon as applied; a false status shows the server message and drops the
     * reply. A non-2xx reply goes to Utils.sendErrMail without a toast, and a transport failure
     * shows the exception message.
     */
    private void applyCouponCode() {
        // Captured before the asynchronous call, so later edits cannot change the code that gets
        // stored.
        final String couponCode = mCouponCode.getText().toString();
        final ProgressDialog progress = Utils.getProgress(this);
        Utils.apisWithConverter().applyCouponCode(
                PrefUtils.getPreference(this, "access_key"),
                String.valueOf(mDataSetValue.getServiceVariationId()),
                couponCode,
                getIntent().getExtras().getString("memberId"),
                "",
                1).enqueue(new Callback<CouponCodeResponse>() {
            @Override
            public void onResponse(Call<CouponCodeResponse> call, Response<CouponCodeResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    mCouponCodeResponse = response.body();
                    if (mCouponCodeResponse.isStatus()) {
                        // The reply's code is replaced with what the user typed, because
                        // showAppliedLayout reads it into mCouponName and payNow sends that value.
                        mCouponCodeResponse.setCouponCode(couponCode);
                        showAppliedLayout();
                    } else {
                        MyApp.showToast(BookingSummary.this, mCouponCodeResponse.getMessage());
                        mCouponCodeResponse = null;
                    }
                } else
                    Utils.sendErrMail(BookingSummary.this, response);
            }

            @Override
            public void onFailure(Call<CouponCodeResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(BookingSummary.this, t.getMessage());
            }
        });
    }

    /**
     * Sends COUPON_USE_ID from the applied coupon. Only an authentication value equal to "true",
     * in any letter case, clears the coupon; any other value leaves it applied and shows the
     * message.
     */
    private void deleteCouponCode() {
        final ProgressDialog progress = Utils.getProgress(this);
        Utils.apisWithConverter().deleteCouponCode(
                PrefUtils.getPreference(this, "access_key"),
                COUPON_USE_ID).enqueue(new Callback<CouponCodeResponse>() {
            @Override
            public void onResponse(Call<CouponCodeResponse> call, Response<CouponCodeResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    CouponCodeResponse couponCodeResponse = response.body();
                    if (couponCodeResponse.getAuthentication().equalsIgnoreCase("true")) {
                        mCouponCodeResponse = null;
                        // mCouponCodeResponse is cleared first so a later save does not store the
                        // removed coupon.
                        hideAppliedLayout();
                    } else
                        MyApp.showToast(BookingSummary.this, couponCodeResponse.getMessage());
                } else
                    Utils.sendErrMail(BookingSummary.this, response);
            }

            @Override
            public void onFailure(Call<CouponCodeResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(BookingSummary.this, t.getMessage());
            }
        });
    }

    /**
     * Fetches the fee. mBookAmt stays null until this succeeds (after recreation it holds the saved
     * fee), and it is the base for the sub-total and for hideAppliedLayout.
     */
    private void getBookingAmount() {
        // A non-"true" authentication leaves mBookAmt as it was, so Apply asks for the fee again
        // on its next tap.
        final ProgressDialog progress = Utils.getProgress(this);
        Utils.apisWithConverter().getBookingAmount(
                PrefUtils.getPreference(this, "access_key"),
                getIntent().getExtras().getString("memberId"),
                String.valueOf(mDataSetValue.getServiceId()),
                String.valueOf(mDataSetValue.getServiceVariationId())
        ).enqueue(new Callback<GetBookingAmountResponse>() {
            @Override
            public void onResponse(Call<GetBookingAmountResponse> call, Response<GetBookingAmountResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    GetBookingAmountResponse getBookingAmountResponse = response.body();
                    if (getBookingAmountResponse.getAuthentication().equalsIgnoreCase("true")) {
                        // Stores the fee's string form, which is later parsed back with
                        // Double.parseDouble.
                        mBookAmt = String.valueOf(getBookingAmountResponse.getFee());
                        mTotalAmount.setText(mBookAmt);
                    } else
                        MyApp.showToast(BookingSummary.this, getBookingAmountResponse.getMessage());
                } else
                    Utils.sendErrMail(BookingSummary.this, response);
            }

            @Override
            public void onFailure(Call<GetBookingAmountResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(BookingSummary.this, t.getMessage());
            }
        });
    }

    /**
     * Books with the chosen date text and the coupon fields, which are zero or empty when no
     * coupon is applied. On authentication "true" it opens the payment screen only if a bill
     * reference came back, otherwise it shows the message.
     */
    private void payNow() {
        final ProgressDialog progress = Utils.getProgress(this);
        Utils.apisWithConverter().bookService(
                PrefUtils.getPreference(this, "access_key"),
                getIntent().getExtras().getString("memberId"),
                String.valueOf(mDataSetValue.getServiceVariationId()),
                mStartDate.getText().toString(),
                mCouponName,
                COUPON_USE_ID,
                COUPON_ID,
                DISCOUNT_AMOUNT
        ).enqueue(new Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    MobileNumberValidationResponse mobileNumberValidationResponse = response.body();
                    if (mobileNumberValidationResponse.getAuthentication().equalsIgnoreCase("true")) {
                        String payId = mobileNumberValidationResponse.getBillRefID();
                        mobileNumberValidationResponse.getBillIdBook();
                        if (payId != null) {
                            Intent intent = new Intent(BookingSummary.this, PaymentGatewayActivity.class);
                            intent.putExtra("payId", payId);
                            startActivity(intent);
                        } else
                            MyApp.showToast(BookingSummary.this, mobileNumberValidationResponse.getMessage());
                        // Runs whether or not the payment screen was opened, so an accepted
                        // booking always closes this summary.
                        finish();
                    } else
                        MyApp.showToast(BookingSummary.this, mobileNumberValidationResponse.getMessage());
                } else
                    Utils.sendErrMail(BookingSummary.this, response);
            }

            @Override
            public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(BookingSummary.this, t.getMessage());
            }
        });
    }

    /**
     * Left empty because pull-to-refresh is disabled in onCreate.
     */
    @Override
    public void onRefreshComplete() {

    }
}
