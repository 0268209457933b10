/*
 * Collects the payment part of a bill: tax mode and type, staff, loyalty points, one or more
 * payment rows, and reminder and follow-up dates. On first view creation it fetches the dropdown
 * lists and loyalty settings from the server, builds one adapter per result in order (tax mode,
 * tax type, payment mode, staff) and keeps them in mList so a rebuilt view can reuse them. The
 * amounts start from the static totals in BillServiceFragment. Tax selections recompute the total
 * due, while the payment row and loyalty watchers keep the paid sum and the point value in step
 * and rewrite the pending amount after each change. getService turns the form into a request map,
 * with the payment rows as JSON, or returns null when a row or the loyalty field holds an error or
 * a required tax is missing.
 */
package com.renromex.attendance.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.activities.SaveBillActivity;
import com.renromex.attendance.api.response.ServicesSpinnerResponse;
import com.renromex.attendance.api.response.ServicesSpinnerResponse.Results;
import com.renromex.attendance.interfaces.SwipeRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself with SaveBillActivity as the swipe-refresh listener when its view is built, so
 * a pull to refresh reloads the dropdowns through onRefresh.
 */
public class BillPaymentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SwipeRefreshListener {
    /**
     * newInstance stores the member id under this key and onCreate reads it back.
     */
    private static final String ARG_MEMBER_ID = "param1";
    private static final String ARG_PARAM2 = "param2";
    private int mMemberId;
    private String mParam2;
    private OnBillPaymentFragmentInteractionListener mListener;
    private View mView;
    private EditText mEtSubTotal, mEtTotalDue, mEtLoyaltyTotal, mEtPending, mEtLoyalty;
    private EditText mEtRemainder, mEtFollowup, mEtRemainderReason;
    /**
     * The amount the bill must reach. It is seeded from the BillServiceFragment subtotal when the
     * view is built, then replaced by updateTotalDue whenever a tax selection changes.
     */
    private int mTotalDue;
    /**
     * Tax part of the due as computed by updateTotalDue and shown in mTvTaxDue.
     */
    private int mTaxValue;
    private List<Results> mResults;
    /**
     * getService sets TOTAL_DUE from the total due field, and getPaymentJson sets PAID_AMOUNT to
     * the rounded sum of the payment rows.
     */
    public static int TOTAL_DUE,PAID_AMOUNT;
    private ArrayAdapter<Results.LabelDataSetValue> mPmodeAdapter;
    private Spinner mTaxMode, mTaxType, mStaff;
    private TextView mTvTaxDue;
    private LinearLayout mLayPending, mLayReminder,mLayLoyaltyPoint;
    private TextInputLayout mFollowup, mPending,mTilLoyalty;
    private Button mBtnDelPMode;
    private LinearLayout pModeLV;
    private int mTempTotalDue;
    /**
     * mTotPaid is the sum of all payment row amounts: each row's watcher keeps it as a running
     * total, and updateTotPaid and getPaymentJson rebuild it from scratch. mPntamt is the money
     * value of the chosen loyalty points.
     */
    private double mTotPaid, mPntamt;
    /**
     * True only between onCreate and the next onDestroyView, so only the first view of a fragment
     * instance fetches the dropdowns and a view rebuilt later reuses mList.
     */
    private boolean mIsOnCreate = false;
    /**
     * Adapters in the order the server returns them: 0 tax mode, 1 tax type, 2 payment mode, 3
     * staff.
     */
    private ArrayList<ArrayAdapter<Results.LabelDataSetValue>> mList = new ArrayList<>();
    /**
     * Loyalty settings from the server: the point range a member may enter, whether loyalty is on
     * (0 means off), the member's balance and the money one point is worth.
     */
    private int mMinPoint;
    private int mLoyalityOnOff;
    private int mMaxPoint;
    private double mMemPoint;
    /**
     * Keeps the server's reminder switch so a rebuilt view can show or hide the reminder block
     * without another request.
     */
    private boolean isShowReminder;
    private double mPointValue;
    private double mPerCoinRate;
    private boolean mIsError=false;
    // Kept apart from mIsError, which the payment rows set and clear.
    private boolean mIsLoyaltyError=false;
    /**
     * Set just before updateLoyaltyValue writes a capped point count, so the loyalty watcher pass
     * that follows, when the value is in range, only clears it instead of calling back into
     * updateLoyaltyValue.
     */
    private boolean mIsLoyaltySet=false;

    private TextView mTvLoyaltyPts;
    public BillPaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with the member id in its arguments, so the id survives when the system
     * recreates the fragment.
     */
    public static BillPaymentFragment newInstance(int memberId) {
        BillPaymentFragment fragment = new BillPaymentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MEMBER_ID, memberId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("OkHttp", "onCreate: ");
        if (getArguments() != null) {
            mMemberId = getArguments().getInt(ARG_MEMBER_ID);
        }
        mIsOnCreate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("OkHttp", "onCreateView: ");
        mView = inflater.inflate(R.layout.fragment_bill_payment, container, false);
        SaveBillActivity.setSwipeRefrehListener(this);
        mTaxMode = (Spinner) mView.findViewById(R.id.spinTaxMode);
        mTaxType = (Spinner) mView.findViewById(R.id.spinTaxType);
        mStaff = (Spinner) mView.findViewById(R.id.spinStaff);
        mTilLoyalty = (TextInputLayout) mView.findViewById(R.id.tilLoyalty);
        mTvTaxDue = (TextView) mView.findViewById(R.id.tvTaxDue);
        mEtSubTotal = (EditText) mView.findViewById(R.id.etSubTotal1);
        mEtTotalDue = (EditText) mView.findViewById(R.id.etTotalDue);
        mEtLoyaltyTotal = (EditText) mView.findViewById(R.id.etLoyaltyTotal);
        mEtPending = (EditText) mView.findViewById(R.id.etPending);
        mEtLoyalty = (EditText) mView.findViewById(R.id.etLoyalty);
        mEtRemainder = (EditText) mView.findViewById(R.id.etRemainder);
        mEtRemainderReason = (EditText) mView.findViewById(R.id.etRemainderName);
        mEtFollowup = (EditText) mView.findViewById(R.id.etFollowup);
        mTvLoyaltyPts=(TextView) mView.findViewById(R.id.loyaltyPts);
        mLayPending = (LinearLayout) mView.findViewById(R.id.layPending);
        mLayReminder = (LinearLayout) mView.findViewById(R.id.layReminder);
        mLayLoyaltyPoint =(LinearLayout) mView.findViewById(R.id.layLoyaltyPoint);
        mFollowup = (TextInputLayout) mView.findViewById(R.id.layFollowup);
        mPending = (TextInputLayout) mView.findViewById(R.id.tilPending);
        pModeLV = (LinearLayout) mView.findViewById(R.id.pModeLV);
        mBtnDelPMode = (Button) mView.findViewById(R.id.btnDelPMode);
        mEtRemainder.setOnClickListener(this);
        mEtFollowup.setOnClickListener(this);
        mEtFollowup.setFocusable(false);
        mEtRemainder.setFocusable(false);
        // Starts from the service step's subtotal; the due and tax shown are corrected once a tax
        // spinner reports its selection.
        mTotalDue = BillServiceFragment.mSubTotalValue;
        mEtSubTotal.setText(String.valueOf(mTotalDue));
        mTaxMode.setOnItemSelectedListener(this);
        mTaxType.setOnItemSelectedListener(this);
        mView.findViewById(R.id.btnAddPMode).setOnClickListener(this);
        mBtnDelPMode.setOnClickListener(this);
        mEtPending.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (mEtPending.getText().toString().equals("0.0")) {
                    if(mEtLoyalty.getText().toString().equals("")){

                    }

                }
            }
        });
        mEtLoyalty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    // Each change to the points field is checked against the allowed range. For
                    // example, with a range of 10 to 100, entering 5 or 150 sets the error and
                    // mIsLoyaltyError, which makes getService return null, while 50 is turned into
                    // money by updateLoyaltyValue.
                    String text = s.toString();
                    if (!text.isEmpty()) {
                        double point = Double.parseDouble(text);
                            if (!(point >= mMinPoint && point <= mMaxPoint)) {
                                mTilLoyalty.setError("Please enter loyalty point above " + mMinPoint + " below " + mMaxPoint);
                                mIsLoyaltyError=true;
                            } else {
                                mTilLoyalty.setError(null);
                                // skip recalculation when the text was just set by updateLoyaltyValue
                                if(!mIsLoyaltySet)
                                updateLoyaltyValue(point);
                                 else
                                    mIsLoyaltySet=false;

                                mIsLoyaltyError=false;
                            }
                    } else {
                        // Clearing the field drops the point money and recomputes the due from the
                        // current tax selection, so pending is rebuilt without loyalty.
                        mPntamt=0;
                        mTilLoyalty.setError(null);
                        mIsLoyaltyError=false;
                        mEtLoyaltyTotal.setText("0");
                        Results.LabelDataSetValue taxModeSelectedItem = (Results.LabelDataSetValue) mTaxMode.getSelectedItem();
                        if (taxModeSelectedItem != null) {
                            // A tax mode whose id is 1 means the tax is included in the total.
                            int taxMode = Integer.parseInt(taxModeSelectedItem.getId());
                            double taxPerentage = ((Results.LabelDataSetValue) mTaxType.getSelectedItem()).getPercentage();
                            boolean isInclusive = false;
                            if (taxMode == 1)
                                isInclusive = true;
                            else
                                isInclusive = false;
                            updateTotalDue(isInclusive, taxPerentage);
                            mEtTotalDue.setText(String.valueOf(Math.round(mTotalDue)));
                        }
                    }
                } catch (NumberFormatException e) {
                    // Input that is not a number only shows a toast; the error flags and totals
                    // keep their previous values.
                    MyApp.showToast(getActivity(), "Please don't enter any special characters");
                }
            }
        });
        if (mListener != null)
            mListener.updateTitle(getString(R.string.collectPayment));
        // A fresh fragment fetches from the server. A view rebuilt on the same instance restores
        // the loyalty block, the adapters and the reminder block from fields that setSpinner
        // filled earlier.
        if (mIsOnCreate) {
            getServicesSpinner();
        } else {
            // Same visibility rule as in setSpinner, applied to the new view from the stored
            // loyalty settings.
            if(mLoyalityOnOff==0 || mMemPoint==0 || BillServiceFragment.mSubTotalValue==0 || mMemPoint<mMinPoint)
                mLayLoyaltyPoint.setVisibility(View.GONE);
            else{
                mLayLoyaltyPoint.setVisibility(View.VISIBLE);
                // Shows the balance with up to two decimals and the cap, e.g. "Loyalty points :
                // 12.5(use maximum points : 100)".
                mTvLoyaltyPts.setText(String.format("Loyalty points : %s(use maximum points : %d)", decimalFormat(mMemPoint),mMaxPoint));
            }
            // restore the adapters loaded earlier instead of fetching them again
            for (int i = 0; i < mList.size(); i++) {
                ArrayAdapter<Results.LabelDataSetValue> adapter = mList.get(i);
                switch (i) {
                    case 0:
                        mTaxMode.setAdapter(adapter);
                        break;
                    case 1:
                        mTaxType.setAdapter(adapter);
                        // With exactly two tax types, the second one is preselected.
                        if (adapter.getCount() == 2)
                            mTaxType.setSelection(1);
                        break;
                    case 2:
                        mPmodeAdapter = adapter;
                        // Adds one new payment row bound to the restored adapter; the new view
                        // starts with that single row.
                        addPayMode();
                        break;
                    case 3:
                        mStaff.setAdapter(adapter);
                        break;
                }
            }
            if (isShowReminder)
                mLayReminder.setVisibility(View.VISIBLE);
            else
                mLayReminder.setVisibility(View.GONE);

        }
        // Recomputes mTotPaid from the rows now in pModeLV.
        updateTotPaid();
        return mView;
    }

    /**
     * Formats with at most two fraction digits and no trailing zeros, e.g. 12.5 gives "12.5" and
     * 7.0 gives "7".
     */
    private String decimalFormat(double num){
        DecimalFormat format = new DecimalFormat(".##");
        return format.format(num);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
        if (context instanceof OnBillPaymentFragmentInteractionListener) {
            mListener = (OnBillPaymentFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBillServiceFragmentInteractionListener");
        }
        Log.i("OkHttp", "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        Log.i("OkHttp", "onDetach: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("OkHttp", "onDestroy: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes the next onCreateView on the same instance restore from mList
        // instead of fetching again.
        mIsOnCreate = false;
        Log.i("OkHttp", "onDestroyView: ");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both tax spinners report here. Each change recomputes the due using the tax mode from
        // mTaxMode and the percentage of the selected tax type. Android also calls this for the
        // first selection after an adapter is set, and that call first applies the tax.
        Results.LabelDataSetValue selectedValue = (Results.LabelDataSetValue) parent.getSelectedItem();
        int taxMode = Integer.parseInt(((Results.LabelDataSetValue) mTaxMode.getSelectedItem()).getId());
        switch (parent.getId()) {
            case R.id.spinTaxMode:
                boolean isInclusive = false;
                if (taxMode == 1) {
                    isInclusive = true;
                }
                updateTotalDue(isInclusive, ((Results.LabelDataSetValue) mTaxType.getSelectedItem()).getPercentage());
                break;
            case R.id.spinTaxType:
                updateTotalDue(taxMode == 1, selectedValue.getPercentage());
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {

        // The reminder and follow-up fields are not focusable, so a click opens the date and then
        // time pickers instead of the keyboard; 0 targets the reminder and 1 the follow-up.
        switch (v.getId()) {
            case R.id.etRemainder:
                showDatePickerDialog(0);
                break;
            case R.id.etFollowup:
                showDatePickerDialog(1);
                break;
            case R.id.btnAddPMode:
                addPayMode();
                break;
            case R.id.btnDelPMode:
                // The button shows only with two or more rows, so deleting never empties the list.
                // The removed row's amount leaves mTotPaid through updateTotPaid.
                pModeLV.removeViewAt(pModeLV.getChildCount() - 1);
                updateDelBtn();
                updateTotPaid();
                break;
        }
    }

    private void updateDelBtn() {
        // Hidden while only one row is left.
        mBtnDelPMode.setVisibility(pModeLV.getChildCount() < 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sums every row's amount from scratch; a blank or non-numeric amount counts as nothing, so
     * rows "100", "" and "50" give 150.
     */
    private void updateTotPaid() {
        mTotPaid = 0;
        for (int i = 0; i < pModeLV.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) pModeLV.getChildAt(i);
            try {

                mTotPaid = mTotPaid + Double.parseDouble(((EditText) child.findViewById(R.id.etPaid)).getText().toString());

            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Builds {"Paid": sum, "Details": [one object per row]} and recomputes mTotPaid along the way,
     * so the sum sent matches the rows.
     */
    private String getPaymentJson() {
        mTotPaid = 0;
        JSONObject mainObject = new JSONObject();
        JSONArray bodyArray = new JSONArray();
        try {
            for (int i = 0; i < pModeLV.getChildCount(); i++) {
                ViewGroup child = (ViewGroup) pModeLV.getChildAt(i);
                // The spinner position indexes mPmodeAdapter, which every row shares, to find the
                // mode id.
                int position = ((AppCompatSpinner) child.findViewById(R.id.spinPaymentMode)).getSelectedItemPosition();
                JSONObject childObject = new JSONObject();
                childObject.put("paidid", 0);
                childObject.put("sts", 0);
                String pmodeId = mPmodeAdapter.getItem(position).getId();
                String amount = ((EditText) child.findViewById(R.id.etPaid)).getText().toString();
                // A row with no mode chosen, or with an amount of exactly "0", is sent with
                // pmodeid "0".
                if (pmodeId.equals("") || amount.equals("0"))
                    pmodeId = "0";
                childObject.put("pmodeid", pmodeId);
                childObject.put("amount", amount);
                childObject.put("details", ((EditText) child.findViewById(R.id.etPaidDet1)).getText().toString());
                childObject.put("details2", ((EditText) child.findViewById(R.id.etPaidDet2)).getText().toString());
                try {

                    mTotPaid = mTotPaid + Double.parseDouble(((EditText) child.findViewById(R.id.etPaid)).getText().toString());

                } catch (NumberFormatException ignored) {
                }
                bodyArray.put(childObject);
            }
            mainObject.put("Paid", mTotPaid);
            mainObject.put("Details", bodyArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rounds the sum to the nearest whole number, e.g. 150.4 becomes 150 and 150.5 becomes
        // 151.
        PAID_AMOUNT= Integer.parseInt(Math.round(mTotPaid) + "");
        return mainObject.toString();
    }

    /**
     * Caps the points first at mMaxPoint and then at the member's balance, turns them into money
     * and caps that at the due, then rewrites the loyalty total and pending fields. It does
     * nothing when the coin rate or the max point is 0.
     */
    private void updateLoyaltyValue(double loyaltyPoint) {
        if (mPerCoinRate != 0 && mMaxPoint != 0) {
            // Each cap writes the capped value back into the field, which runs the loyalty watcher
            // again.
            if (loyaltyPoint > mMaxPoint) {
                mEtLoyalty.setText(String.valueOf(mMaxPoint));
                mEtLoyalty.setSelection(mEtLoyalty.getText().length());
                loyaltyPoint = mMaxPoint;
            }
            if (loyaltyPoint > mMemPoint) {
                mEtLoyalty.setText(String.valueOf(mMemPoint));
                mEtLoyalty.setSelection(mEtLoyalty.getText().length());
                loyaltyPoint = mMemPoint;
            }
            // Example: rate 0.5, max 500, balance 300 and input 400 is capped to 300, worth 150;
            // with a due of 1000 that stays 150.
            mPntamt = loyaltyPoint * mPerCoinRate;

            // the points may not be worth more than the total due
            if (mPntamt > mTotalDue) {
                mIsLoyaltySet=true;
                // Writes the fewest whole points that cover the due, e.g. a due of 101 at 2.0 per
                // point gives ceil(50.5) = 51, while the money is set to exactly the due.
                mEtLoyalty.setText(String.valueOf((int)Math.ceil(mTotalDue/mPerCoinRate)));
                mEtLoyalty.setSelection(mEtLoyalty.getText().length());
                mPntamt = mTotalDue;
            } else {
                mPntamt = loyaltyPoint * mPerCoinRate;
            }
            mEtLoyaltyTotal.setText(String.valueOf(mPntamt));
            // The pending is the total due minus the loyalty amount and the paid rows.
            double pending = mTotalDue - (mTotPaid + mPntamt);
            mEtPending.setText(String.valueOf(pending));
            if (pending == 0)
                mLayPending.setVisibility(View.GONE);
            else
                mLayPending.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Recomputes tax, subtotal and due from BillServiceFragment.mTotalValue for the given mode and
     * percentage. It then refreshes pending and re-applies any entered points against the new due.
     */
    private void updateTotalDue(boolean isInclusive, double taxPercentage) {
        if (isInclusive) {
            // Whatever the helper returns, the due here equals mTotalValue. With 1000 and a helper
            // result of 900, the tax is 100, the subtotal is 900 and the due is 900 + 100 = 1000.
            int due = Utils.calculateAmountFromPercentageInclusive(BillServiceFragment.mTotalValue, taxPercentage);

            mTaxValue = BillServiceFragment.mTotalValue - due;
            // Writes the pre-tax amount back into the shared BillServiceFragment subtotal, which
            // the loyalty visibility checks also read.
            BillServiceFragment.mSubTotalValue = BillServiceFragment.mTotalValue - mTaxValue;
            mTotalDue = BillServiceFragment.mSubTotalValue + mTaxValue;
            mEtTotalDue.setText(String.valueOf(mTotalDue));
            mEtSubTotal.setText(String.valueOf(BillServiceFragment.mSubTotalValue));
        } else {
            // Tax is added on top: with 1000 and a helper result of 180, the due is 1180 and the
            // subtotal shows the untaxed 1000.
            mTaxValue = Utils.calculateAmountFromPercentage(BillServiceFragment.mTotalValue, taxPercentage);
            mEtSubTotal.setText(String.valueOf(BillServiceFragment.mTotalValue));
            mTotalDue = BillServiceFragment.mTotalValue + mTaxValue;
            mEtTotalDue.setText(String.valueOf(mTotalDue));
        }
        mTvTaxDue.setText(String.valueOf(mTaxValue));
        // When paid plus points exceed the new due, the pending field keeps its previous text.
        double totPaid=mTotPaid+mPntamt;
        if (totPaid <= mTotalDue) {
            if (totPaid == mTotalDue) {
                mEtPending.setText("0");
                mLayPending.setVisibility(View.GONE);
            } else {
                mLayPending.setVisibility(View.VISIBLE);
                double pending = mTotalDue - totPaid;
                mEtPending.setText(String.valueOf(pending));
            }

        }
        // Points are re-applied against the new due, which may lower them if their value now
        // exceeds it.
        if (!mEtLoyalty.getText().toString().equals("")) {
            updateLoyaltyValue(Double.parseDouble(mEtLoyalty.getText().toString()));
        }

    }

    /**
     * Requests the tax, payment mode and staff lists plus the loyalty and reminder settings for
     * SaveBillActivity.MEMBER_ID, showing a progress dialog until the answer or failure arrives.
     */
    private void getServicesSpinner() {

        final ProgressDialog progress = Utils.getProgress(getActivity());
        Call<ServicesSpinnerResponse> call = Utils.apisWithConverter().getBillSpinner
                (PrefUtils.getPreference(getActivity(), "access_key"), String.valueOf(SaveBillActivity.MEMBER_ID));
        call.enqueue(new Callback<ServicesSpinnerResponse>() {
            @Override
            public void onResponse(Call<ServicesSpinnerResponse> call, Response<ServicesSpinnerResponse> response) {
                progress.dismiss();
                // The screen was left before the answer came.
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    ServicesSpinnerResponse serviceSpinner = response.body();
                    // The body's authentication flag, compared as text without regard to case,
                    // decides between loading the dropdowns and showing the server's message.
                    if (serviceSpinner.getAuthentication().equalsIgnoreCase("true")) {
                        setSpinner(serviceSpinner);
                    } else {
                        MyApp.showToast(getActivity(), serviceSpinner.getMessage());
                    }
                } else
                    Utils.sendErrMail(getActivity(), response);
            }

            @Override
            public void onFailure(Call<ServicesSpinnerResponse> call, Throwable t) {
                // The dialog is dismissed before the activity check so it never stays open after a
                // failure.
                progress.dismiss();
                if (getActivity() == null)
                    return;
                MyApp.showToast(getActivity(), t.getMessage());
            }
        });
    }

    /**
     * Stores the loyalty settings and reminder switch, sets the visibility of both blocks, then
     * builds one adapter per result and binds it by position.
     */
    private void setSpinner(ServicesSpinnerResponse spinnerResponse) {
        mResults = spinnerResponse.getResults();
        // A refresh replaces the adapters that a rebuilt view reuses.
        mList.clear();
        mMaxPoint=spinnerResponse.getMaxPoint();
        mMinPoint=spinnerResponse.getMinPoint();
        mMemPoint=spinnerResponse.getMemberPoint();
        mPerCoinRate=spinnerResponse.getPerCoinRate();
        mLoyalityOnOff=spinnerResponse.getLoyalityOnOff();
        // Loyalty is hidden when it is switched off, the member has no points, the subtotal is
        // zero or the balance is under the minimum; e.g. a balance of 8 with a minimum of 10 hides
        // it.
        if(mLoyalityOnOff==0 || mMemPoint==0 || BillServiceFragment.mSubTotalValue==0 || mMemPoint<mMinPoint)
            mLayLoyaltyPoint.setVisibility(View.GONE);
        else{
            mLayLoyaltyPoint.setVisibility(View.VISIBLE);
            mTvLoyaltyPts.setText(String.format("Loyalty points : %s(use maximum points : %d)", decimalFormat(mMemPoint),mMaxPoint));
        }
        // A server value of 1 shows the reminder block; any other value hides it.
        isShowReminder=spinnerResponse.getBill_Reminder()==1;
        if(isShowReminder)
            mLayReminder.setVisibility(View.VISIBLE);
        else
            mLayReminder.setVisibility(View.GONE);
        for (int i = 0; i < mResults.size(); i++) {
            Results results = mResults.get(i);

            List<Results.LabelDataSetValue> list = results.getLabelDataSetValue();
            ArrayAdapter<Results.LabelDataSetValue> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.custom_spinner, list);
            int selectedIndex = results.getDropdownIndex();

            // Stored in server order so onCreateView can bind a rebuilt view by the same index.
            mList.add(adapter);

            switch (i) {
                case 0:
                    mTaxMode.setAdapter(adapter);
                    break;
                case 1:
                    mTaxType.setAdapter(adapter);
                    if (adapter.getCount() == 2)
                        mTaxType.setSelection(1);
                    break;
                case 2:
                    mPmodeAdapter = adapter;
                    // The payment adapter is assigned before addPayMode so the new row gets the
                    // payment modes.
                    addPayMode();
                    break;
                case 3:

                    // With staff access data and a nonzero dropdown index, MyApp.isEnabled decides
                    // whether staff can be changed; otherwise the spinner stays enabled.
                    if (results.getStaffAccess() != null && selectedIndex != 0)
                        mStaff.setEnabled(MyApp.isEnabled(getActivity()));
                    else
                        mStaff.setEnabled(true);
                    mStaff.setAdapter(adapter);
                    break;

            }
        }
        Log.i("OkHttp", "setSpinner: ");
    }
    /**
     * Returns null when a payment row or the loyalty field is in error, or when a required tax is
     * not chosen; otherwise returns every form value as strings.
     */
    public Map<String, String> getService() {
        Map<String, String> serviceMap = new HashMap<>();
        if(mIsError || mIsLoyaltyError)
            return null;

        // TOTAL_DUE is set before the tax check, so it changes even when null is returned for a
        // missing tax.
        TOTAL_DUE = Integer.parseInt(mEtTotalDue.getText().toString());
        Results.LabelDataSetValue selectedTaxMode = (Results.LabelDataSetValue) mTaxMode.getSelectedItem();
        Results.LabelDataSetValue selectedTaxType = (Results.LabelDataSetValue) mTaxType.getSelectedItem();
        Results.LabelDataSetValue selectedStaff = (Results.LabelDataSetValue) mStaff.getSelectedItem();
        serviceMap.put("Reminder_Date_Time", mEtRemainder.getText().toString());
        serviceMap.put("Followup_Date_Time", mEtFollowup.getText().toString());
        serviceMap.put("Reminder_Reason", mEtRemainderReason.getText().toString());
        // Result 1 is the tax type list. When it is marked required, an item with an empty id
        // counts as no tax chosen.
        if (mResults.get(1).getRequiredSts() == 1) {

            if (selectedTaxType.getId().equals("")) {
                MyApp.showToast(getActivity(), "Please select tax");
                return null;
            }
        }
        serviceMap.put("Tax_Type", selectedTaxMode.getId());
        serviceMap.put("Tax", selectedTaxType.getId());
        serviceMap.put("Staff", selectedStaff.getId());
        // An empty points field is sent as "0".
        serviceMap.put("pointAmount", mEtLoyalty.getText().toString().equals("")?"0":mEtLoyalty.getText().toString());
        serviceMap.put("memberTotalPointAmount",String.valueOf(mMemPoint));
        serviceMap.put("memberPointCoinRate",String.valueOf(mPerCoinRate));
        // getPaymentJson runs last, and it also sets PAID_AMOUNT and recomputes mTotPaid.
        serviceMap.put("PaymentJson", getPaymentJson());
        return serviceMap;
    }

    /**
     * Opens at today's date; the chosen day is passed on with target so the time picker knows
     * which field to fill.
     */
    private void showDatePickerDialog(int id) {
        final int target = id;
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                final Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                // The time dialog opens only if the date picker's view is still on screen.
                if (view.isShown()) {
                    showTimePickerDialog(target, c);
                }

            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The earliest date is one second before now, so today can be chosen but past days cannot.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
        datePickerDialog.show();
    }

    /**
     * Sets the hour and minute on the picked day; the seconds stay as they were when the day was
     * picked. The 24-hour dialog opens at the current time, and target 0 fills the reminder field
     * while any other value fills the follow-up field.
     */
    private void showTimePickerDialog(final int target, final Calendar calendar) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                String date = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY_HH_MM_SS, new Date(calendar.getTimeInMillis()));
                if (target == 0)
                    mEtRemainder.setText(date);
                else
                    mEtFollowup.setText(date);
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Inflates one payment row, wires its amount field to the shared paid total and its mode
     * spinner to the field hints, and appends it to pModeLV.
     */
    private void addPayMode() {
        View row = getLayoutInflater().inflate(R.layout.bill_pmode_row, (ViewGroup) mView, false);
        TextInputLayout tilPaid = (TextInputLayout) row.findViewById(R.id.tilPaid);
        TextInputLayout tilPaidDet1 = (TextInputLayout) row.findViewById(R.id.tilPaidDet1);
        TextInputLayout tilPaidDet2 = (TextInputLayout) row.findViewById(R.id.tilPaidDet2);
        EditText etPaid = (EditText) row.findViewById(R.id.etPaid);
        EditText etPaidDet1 = (EditText) row.findViewById(R.id.etPaidDet1);
        EditText etPaidDet2 = (EditText) row.findViewById(R.id.etPaidDet2);
        Spinner spinPMode = (Spinner) row.findViewById(R.id.spinPaymentMode);
        // Each row starts at "0". The watcher is not attached yet, so this does not change
        // mTotPaid.
        etPaid.setText("0");
        etPaid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving an empty amount puts "0" back.
                String value = etPaid.getText().toString();
                if (hasFocus) {
                    if (etPaid.getText().toString().equals("0"))
                        etPaid.setText("0");
                } else {
                    if (value.equals("")){
                        etPaid.setText("0");
                        // setText("0") above has already run the watcher. This line then
                        // writes pending again from the due, the loyalty and every row.
                        double pending = mTotalDue+0 - (mTotPaid + mPntamt);
                        mEtPending.setText(String.valueOf(pending));
                    }

                }

            }
        });
        // beforeTextChanged and afterTextChanged together swap the row's old amount for the new
        // one in mTotPaid, e.g. editing 50 to 500 takes 50 out and adds 500.
        etPaid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // take the old amount out of the total; afterTextChanged adds the new one
                if (!etPaid.getText().toString().equals("")) {
                    // Parsed as afterTextChanged parsed it, so an amount it could not add is not
                    // taken out either.
                    try {
                        mTotPaid = mTotPaid - Double.parseDouble(etPaid.getText().toString());
                    } catch (NumberFormatException ignored) {
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    String amount = s.toString();
                    if (!amount.isEmpty()) {
                        mTotPaid = mTotPaid + Double.parseDouble(amount);
                        // Paid plus points at or below the due clears the error, and an exact
                        // match hides pending. Above the due, e.g. due 1000, paid 1100 and points
                        // 0, pending shows -100 and mIsError blocks getService.
                        if((mTotPaid+mPntamt)<=mTotalDue) {
                            if((mTotPaid+mPntamt)==mTotalDue) {
                                mEtPending.setText("0");
                                mLayPending.setVisibility(View.GONE);
                            }
                            else {
                                mLayPending.setVisibility(View.VISIBLE);
                                double pending = mTotalDue+0 - (mTotPaid + mPntamt);
                                mEtPending.setText(String.valueOf(pending));
                            }
                        }else {
                            double pending = mTotalDue+0 - mTotPaid;
                            pending = pending - mPntamt;
                            mEtPending.setText(String.valueOf(pending));
                            tilPaid.setError("Paid amount shouldn't exceed total Due");
                            // mIsError is one flag for all rows, so the next valid amount in any
                            // row clears it.
                            mIsError=true;
                            return;
                        }
                    }
                    else {
                        // An empty amount adds nothing, shows the pending from the other rows and
                        // the points, and leaves the error state unchanged.
                        double pending = mTotalDue+0 - mTotPaid;
                       pending = pending - mPntamt;
                        mEtPending.setText(String.valueOf(pending));
                        mLayPending.setVisibility(View.VISIBLE);
                        return;
                    }
                    tilPaid.setError(null);
                    mIsError=false;
                } catch (NumberFormatException e) {
                    tilPaid.setError("Please don't enter any special characters");
                }
            }
        });
        // On the first fetch this adapter is set before the first row is added, so every row gets
        // the payment modes.
        if (mPmodeAdapter != null)

            spinPMode.setAdapter(mPmodeAdapter);

        spinPMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the mode resets the amount to "0", which through the watcher takes this
                // row's old amount out of mTotPaid.
                etPaid.setText("0");
                Results.LabelDataSetValue selectedItem = (Results.LabelDataSetValue) parent.getSelectedItem();
                String pmodeID = selectedItem.getId();

                // An empty mode id disables the amount field. The detail fields take their hints
                // from the mode and are hidden when a hint is empty.
                etPaid.setEnabled(!pmodeID.equals(""));
                etPaid.requestFocus();
                tilPaidDet1.setHint(selectedItem.getPlaceholder());
                tilPaidDet2.setHint(selectedItem.getPlaceholder2());
                tilPaidDet1.setVisibility(selectedItem.getPlaceholder().equals("") ? View.GONE : View.VISIBLE);
                tilPaidDet2.setVisibility(selectedItem.getPlaceholder2().equals("") ? View.GONE : View.VISIBLE);
                etPaidDet1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                etPaidDet1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Appended last, so the delete button, which removes the last child, removes the newest
        // row.
        pModeLV.addView(row);
        updateDelBtn();
    }

    @Override
    public void onRefresh() {
        getServicesSpinner();
    }

    /**
     * Implemented by the host activity; updateTitle is called with the payment title when the view
     * is built while attached.
     */
    public interface OnBillPaymentFragmentInteractionListener {
        void onUpdatePaymentDetails(Uri uri);

        void updateTitle(String title);
    }
}
