/*
 * Builds the billing form for one service variation and one member, keeps its discounted subtotal
 * in step with the discount field and discount type, and turns the form into a request map.
 * newInstance stores the data set and member id as arguments, and onCreate reads them and retains
 * the instance. onCreateView fills in the amounts, then either requests the dropdown data from the
 * server or, when the view is rebuilt, reuses the adapters kept in mList. The discount watcher and
 * the discount-type listener both reset the subtotal to the undiscounted base before setDiscount
 * applies the discount, and the resulting amounts live in static fields shared by every instance.
 * Picking a start date asks the server for the expiry date, and getService checks the form and
 * returns an empty map on any failure.
 */
package com.renromex.attendance.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.activities.SaveBillActivity;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.api.response.ServicesSpinnerResponse;
import com.renromex.attendance.api.response.ServicesSpinnerResponse.Results;
import com.renromex.attendance.api.response.ServicesSpinnerResponse.Results.LabelDataSetValue;
import com.renromex.attendance.interfaces.SwipeRefreshListener;
import com.renromex.expandablerecyclerview.models.ExpandableGroup.DataSetValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillServiceFragment extends Fragment implements View.OnClickListener, SwipeRefreshListener {

    /**
     * Keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_DATA_SET = "param1";
    private static final String ARG_MEMBER_ID = "param2";

    private DataSetValue mDataSet;
    private String mParam2;
    private String mMemberId;
    private OnBillServiceFragmentInteractionListener mListener;
    /**
     * Static, so these values are shared by all instances and outlive the fragment. mSubTotalValue
     * holds the discounted amount and is reset to the fee, plus the registration fee when
     * isRegisterFee holds, before each discount is applied. mTotalValue is kept equal to it.
     */
    public static int mSubTotalValue,mTotalValue;
    private EditText mDiscount,mSubTotal,mEtTotal,mDiscountReason;
    private LinearLayout mPersonalTrainer;
    private Spinner mDiscountType;
    private LinearLayout mLayDiscount;
    private EditText mStartDate, mExpDate, mPurchaseDate;
    /**
     * Results of the last dropdown request, indexed the same way as mList; a rebuilt view reads
     * the dropdown index of position 0 from here.
     */
    private List<Results> mResults;
    private TextInputLayout mDiscountReasonTil, mDiscountTil, mStartDateTil, mExpDateTil;

    private boolean mControlChanging;
    /**
     * Written by setDiscount when a discount is accepted and reset to 0 when the field is cleared;
     * getService sends it as Discount_Amount.
     */
    public static int mDiscountValue;
    private Spinner mSalesRep, mSpinBatch, mSpinPersonalTrainer;
    /**
     * mIsGetExpDate turns true after an expiry date is fetched, and from then on a click on the
     * expiry field no longer requests one. mIsOnCreate is true only from an onCreate with
     * arguments until the next onDestroyView, and it decides whether onCreateView fetches the
     * dropdowns or reuses mList.
     */
    private boolean mIsGetExpDate = false, mIsOnCreate = false;
    /**
     * Holds one adapter per server result position, or null where that result had no values.
     * Positions 0 to 3 feed the sales rep, batch, discount type and personal trainer spinners; a
     * position past 3 is kept but bound to no spinner.
     */
    private ArrayList<ArrayAdapter<LabelDataSetValue>> mList = new ArrayList<>();
    /**
     * Purchase-date rule sent by the server; it stays -1 until a response arrives, and -1 sets no
     * bounds on the picker.
     */
    private int mDateType = -1;
    private TextView mTvServiceName;
    /**
     * Taken from the data set. The value 6 selects the short form: duration, dates, sales rep,
     * batch and trainer are hidden, and the bill uses today as its start date.
     */
    private int mServiceType = 0;
    private LinearLayout mLaySalesRep, mLayBatch;

    public BillServiceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor so that the data set and member id travel in
     * the arguments bundle and onCreate restores them.
     */
    public static BillServiceFragment newInstance(DataSetValue dataSet, String memberId) {
        BillServiceFragment fragment = new BillServiceFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA_SET, dataSet);
        args.putString(ARG_MEMBER_ID, memberId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("OkHttp","onCreate: ");
        // A retained instance does not run onCreate again on a configuration change. mIsOnCreate
        // therefore stays false after onDestroyView, and the rebuilt view reuses mList and
        // mResults instead of calling the server again.
        setRetainInstance(true);
        if (getArguments() != null) {
            mDataSet = getArguments().getParcelable(ARG_DATA_SET);
            mMemberId = getArguments().getString(ARG_MEMBER_ID);
            mIsOnCreate = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("OkHttp","onCreateView: ");
        // Hides the soft keyboard left open by whichever view had focus when this form opens.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        // Hands this fragment to SaveBillActivity as its SwipeRefreshListener; onRefresh reloads
        // the dropdown data.
        SaveBillActivity.setSwipeRefrehListener(this);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bill_service, container, false);

        mSalesRep = (Spinner)view.findViewById(R.id.spinSalesRep);
        mTvServiceName = (TextView)view.findViewById(R.id.tvName);
        mSpinBatch = (Spinner)view.findViewById(R.id.spinBatch);
        mSpinPersonalTrainer = (Spinner)view.findViewById(R.id.spinPersonalTrainer);
        mPersonalTrainer = (LinearLayout)view.findViewById(R.id.layPersonalTrainer);

        mLaySalesRep = (LinearLayout)view.findViewById(R.id.laySalesRep);
        mLayBatch = (LinearLayout)view.findViewById(R.id.layBatch);

        mDiscountType = (Spinner)view.findViewById(R.id.spinDiscountType);

        mPurchaseDate = (EditText)view.findViewById(R.id.etPurchaseDate);
        mStartDate = (EditText)view.findViewById(R.id.etStartDate);
        mExpDate = (EditText)view.findViewById(R.id.etExpiryDate);
        mDiscount = (EditText)view.findViewById(R.id.etDiscount);
        mDiscountTil = (TextInputLayout)view.findViewById(R.id.tilDiscount);
        mStartDateTil = (TextInputLayout)view.findViewById(R.id.tilStartDate);
        mExpDateTil = (TextInputLayout)view.findViewById(R.id.tilExpiryDate);
        mDiscountReason = (EditText)view.findViewById(R.id.etDiscountReason);
        mDiscountReasonTil =(TextInputLayout) view.findViewById(R.id.tilDiscountReason);
        mSubTotal = (EditText)view.findViewById(R.id.etSubTotal);
        mEtTotal = (EditText)view.findViewById(R.id.etTotal);

        mLayDiscount = (LinearLayout)view.findViewById(R.id.layDiscount);

        // The discount row shows only when MyApp.isRenroMexCommon() is true, but getService sends
        // mDiscountValue either way.
        if (MyApp.isRenroMexCommon()){
            mLayDiscount.setVisibility(View.VISIBLE);
        }else {
            mLayDiscount.setVisibility(View.GONE);
        }

       if (mDataSet!=null){
           int total;
            // Example: a fee of 1000 and a registration fee of 200 with isRegisterFee true give a
            // subtotal and total of 1200; without that flag both are 1000.
            if (mDataSet.isRegisterFee()){
                mSubTotalValue = mDataSet.getRegistrationFee() + mDataSet.getFee();
                total = mDataSet.getRegistrationFee() + mDataSet.getFee();
            }else {
                mSubTotalValue = mDataSet.getFee();
                total = mDataSet.getFee();
            }
            mTotalValue = mSubTotalValue;
            mSubTotal.setText(String.valueOf(mTotalValue));
            mTvServiceName.setText(mDataSet.getServiceVariationName());
            // These setText calls run before the TextWatcher is attached, so they don't reach
            // setDiscount. The field ends up holding getDiscValue, written a few lines below,
            // while the subtotal shows the undiscounted amount.
            mDiscount.setText(String.valueOf(mDataSet.getDiscount()));

            mControlChanging = true;
            // Any discount type other than 0 selects the second entry, which setDiscount reads as
            // a flat amount.
            if (mDataSet.getDiscType() == 0){
                mDiscountType.setSelection(0);
            }else {
                mDiscountType.setSelection(1);
            }

            mDiscount.setText(String.valueOf(mDataSet.getDiscValue()));
            // The total field gets the undiscounted amount here and is not written again in this
            // class.
            mEtTotal.setText(String.valueOf(total));
            mSubTotal.setText(String.valueOf(mSubTotalValue));
            mServiceType = mDataSet.getServiceType();
       }

        mDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged( CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged( Editable editable) {


                // The base is rebuilt on every edit so that the new discount replaces the old one
                // instead of compounding. With a base of 1200, typing "3" and then "30" as a flat
                // amount ends at 1170, not 1197 minus 30.
                if (mDataSet.isRegisterFee()){
                    mSubTotalValue = mDataSet.getRegistrationFee() + mDataSet.getFee();
                }else {
                    mSubTotalValue = mDataSet.getFee();
                }
                mTotalValue = mSubTotalValue;

                // An empty field means no discount: it shows the undiscounted subtotal, clears
                // the error and hides the reason field.
                if (!editable.toString().isEmpty()){
                    int i = mDiscountType.getSelectedItemPosition();
                    setDiscount(editable.toString(),i);

                }else {
                    mDiscountValue = 0;
                    mDiscountTil.setError(null);
                    mDiscountReasonTil.setVisibility(View.GONE);
                    mSubTotal.setText(String.valueOf(mSubTotalValue));
                }
            }
        });

        mDiscountType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The same base reset runs on a type change, then the current text is applied
                // under the new type. For example, "30" becomes a 30 percent discount when the
                // selection moves from flat to percentage.
                if (mDataSet.isRegisterFee()){
                    mSubTotalValue = mDataSet.getRegistrationFee() + mDataSet.getFee();
                }else {
                    mSubTotalValue = mDataSet.getFee();
                }
                mTotalValue = mSubTotalValue;
                String discText = mDiscount.getText().toString();
                setDiscount(discText, i);
                // Because the subtotal is written after setDiscount, a rejected value still shows
                // the undiscounted base. Empty discount text under the percentage type runs
                // setDiscount with a value of 0, which clears the error and shows the reason
                // field.
                mSubTotal.setText(String.valueOf(mSubTotalValue));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        TextView tvDuration = (TextView)view.findViewById(R.id.tvDuration);
        tvDuration.setText(mDataSet.getDuration());

        mPurchaseDate.setOnClickListener(this);
        // The start date can be chosen only through the picker, so typing into the field is
        // blocked.
        mStartDate.setFocusable(false);
        mStartDate.setOnClickListener(this);
        if (mListener != null) {
            mListener.updateTitle("BILL");
        }

        // The server is asked only on the first view after onCreate; later views take the loop
        // below.
        if (mIsOnCreate){
            getServicesSpinner();
        }else {

            // Reuse the adapters loaded before the view was recreated
            for (int i = 0; i < mList.size(); i++) {
                // mList holds one entry per result position, null for a result without values,
                // which setSpinner skipped too.
                ArrayAdapter<LabelDataSetValue> adapter = mList.get(i);
                if (adapter == null)
                    continue;
                switch (i) {
                    case 0:
                        mSalesRep.setAdapter(adapter);
                        // Of the reused spinners, only the sales rep gets its selection set from
                        // mResults here; the discount type is not reselected from the data set on
                        // this path.
                        mSalesRep.setSelection(mResults.get(0).getDropdownIndex());
                        break;

                    case 1:
                        mSpinBatch.setAdapter(adapter);
                        break;

                    case 2:
                        mDiscountType.setAdapter(adapter);
                        break;

                    case 3:
                        {
                            mPersonalTrainer.setVisibility(View.VISIBLE);
                            mSpinPersonalTrainer.setAdapter(adapter);
                            break;
                    }
                }
            }
        }

        // On the reuse path this runs after the spinners are set, so these rows stay hidden. When
        // the server reply arrives later, setSpinner keeps the batch row hidden for this type, but
        // it makes the trainer row visible whenever a fourth result has values.
        if (mServiceType == 6){
            tvDuration.setVisibility(View.GONE);
            mStartDateTil.setVisibility(View.GONE);
            mExpDateTil.setVisibility(View.GONE);
            mLaySalesRep.setVisibility(View.GONE);
            mPersonalTrainer.setVisibility(View.GONE);
            mLayBatch.setVisibility(View.GONE);

        }

        return view;
    }

    /**
     * discountType 1 means a flat amount that must not exceed the current subtotal. Any other
     * value means a percentage that must not exceed 100. A rejected value, or text that is not
     * such a number (e.g. "12.5" as a flat amount, or "."), leaves mSubTotalValue at the base set
     * by the caller and sets an error on the field, and getService refuses to bill while that
     * error is present.
     */
    private void setDiscount(String s, int discountType) {
        // A flat amount is read as a whole number; a percentage may have decimals.
        double value;
        try {
            // Empty text becomes 0 without going through a parser.
            value = s.isEmpty() ? 0 : discountType == 1 ? Integer.parseInt(s) : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            mDiscountTil.setError("Please enter a valid discount");
            mDiscountReasonTil.setVisibility(View.GONE);
            return;
        }
        if (discountType == 1){

            // An empty flat amount changes nothing, not even an error set earlier.
            if (!s.isEmpty()) {
                // Example: with a base of 1200, "1200" is accepted and leaves a subtotal of 0,
                // while "1201" sets the error and the subtotal stays 1200.
                if (value <= mSubTotalValue) {
                    mDiscountValue = (int) value;
                    mSubTotalValue -= value;
                    mDiscountTil.setError(null);
                    mSubTotal.setText(String.valueOf(mSubTotalValue));
                    mDiscountReasonTil.setVisibility(View.VISIBLE);
                    mTotalValue = mSubTotalValue;

                } else {
                    String errorMsg = "Discount doesn't exceed total amount";
                    mDiscountTil.setError(errorMsg);
                    mDiscountReasonTil.setVisibility(View.GONE);
                }
            }
        }else {

                // The limit here is 100, not the subtotal. Whatever
                // Utils.calculateAmountFromPercentage returns for the subtotal and percentage
                // becomes mDiscountValue and is subtracted.
                if (value <= 100) {
                    mDiscountValue = Utils.calculateAmountFromPercentage(mSubTotalValue, value);
                    mSubTotalValue = mSubTotalValue-mDiscountValue;
                    mDiscountTil.setError(null);
                    mSubTotal.setText(String.valueOf(mSubTotalValue));
                    mDiscountReasonTil.setVisibility(View.VISIBLE);
                    mTotalValue = mSubTotalValue;
                } else {
                    String errorMsg = "Discount doesn't exceed total amount";
                    mDiscountTil.setError(errorMsg);
                    mDiscountReasonTil.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("OkHttp","onAttach: ");
        // The host activity must implement the interface; attaching to any other context throws at
        // once.
        if (context instanceof OnBillServiceFragmentInteractionListener) {
            mListener = (OnBillServiceFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBillServiceFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("OkHttp","onResume: ");
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        final int month = Calendar.getInstance().get(Calendar.MONTH);
        final int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Runs only after a response has set mDateType to 3. From then on, every start writes
        // today's date into the purchase field, replacing the date the server sent.
        if (mDateType == 3){
            setDateValue(year, month, dayOfMonth, 0);
        }
        Log.i("OkHttp","onStart: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("OkHttp","onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("OkHttp","onStop: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a detached host.
        mListener = null;
        Log.i("OkHttp","onDetach: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTotalValue = mSubTotalValue;
        Log.i("OkHttp","onDestroy: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the next onCreateView as a rebuild that reuses mList; because the instance is
        // retained, onCreate does not set the flag back to true.
        mIsOnCreate = false;
        Log.i("OkHttp","onDestroyView: ");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.i("OkHttp","onViewStateRestored: ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("OkHttp","onActivityCreated: ");
    }


    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface OnBillServiceFragmentInteractionListener {
        void onUpdateServiceDetails(Uri uri);
        void updateTitle(String title);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.etPurchaseDate:
                showDatePickerDialog(0);
                break;
            case R.id.etStartDate:
                showDatePickerDialog(1);
                break;
            case R.id.etExpiryDate:
                String StartDate = mStartDate.getText().toString();
                // The expiry date is fetched from here only while none has been fetched yet and
                // only when a start date is present.
                if (!mIsGetExpDate){
                    if (!StartDate.isEmpty()){
                        getExpDate(StartDate);
                    }else {
                        MyApp.showToast(getActivity(),"Please select start date");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * target 0 means the purchase date and 1 means the start date.
     */
    private void showDatePickerDialog(int target) {
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        final int month = Calendar.getInstance().get(Calendar.MONTH);
        final int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                setDateValue(year, month, dayOfMonth, target);
            }

        }, year, month, dayOfMonth);

        // Purchase date range depends on the date type returned by the server
        if (target == 0){
            // The bound is one second before the current time. Type 0 allows dates from it onward,
            // type 1 up to it, and type 3 pins the picker to today. Any other type, including -1
            // before the server replies, leaves the range open. The start date picker is never
            // bounded.
            long now = new Date().getTime() - 1000;
            switch (mDateType){
                case 0:
                    datePickerDialog.getDatePicker().setMinDate(now);
                    break;
                case 1:
                    datePickerDialog.getDatePicker().setMaxDate(now);
                    break;
                case 3:
                    datePickerDialog.getDatePicker().setMinDate(now);
                    datePickerDialog.getDatePicker().setMaxDate(now);
                    break;
            }
        }
        datePickerDialog.show();
    }

    private void setDateValue(int year, int month, int dayOfMonth, int target) {
        Calendar calendar = Calendar.getInstance();
        // Only the date is replaced; the Calendar keeps the current time of day before the value
        // is formatted with DateUtils.FRMT_DD_MM_YY.
        calendar.set(year, month, dayOfMonth);
        Date date =new Date();
        date.setTime(calendar.getTimeInMillis());
        String dateServer = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY, date);
        // A new start date always refetches the expiry date, even after mIsGetExpDate is set.
        // Service type 6 is the exception, because its expiry field is hidden.
        if (target == 1){
            mStartDate.setText(dateServer);
            if (mServiceType != 6){
                getExpDate(dateServer);
            }
        }else {
            mPurchaseDate.setText(dateServer);
        }
    }

    private void getServicesSpinner() {
        // Sends the stored access_key, the service variation id and the member id. The progress
        // dialog is dismissed in both callbacks. A status of true passes the body to setSpinner, a
        // status of false shows the server's message, an HTTP error goes to Utils.sendErrMail, and
        // a network failure shows the throwable's message.
        ProgressDialog progress=Utils.getProgress(getActivity());
        String api_key = PrefUtils.getPreference(getActivity(), "access_key");
        Utils.apisWithConverter().getServicesSpinner(api_key,String.valueOf(mDataSet.getServiceVariationId()),mMemberId).enqueue(new Callback<ServicesSpinnerResponse>() {
            @Override
            public void onResponse( Call<ServicesSpinnerResponse> call, Response<ServicesSpinnerResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()){
                    ServicesSpinnerResponse sprResponse = response.body();
                    if (sprResponse.isStatus()){
                        setSpinner(sprResponse);
                    }else {
                        MyApp.showToast(getActivity(),sprResponse.getMessage());
                    }
                }else {
                    Utils.sendErrMail(getActivity(),response);
                }
            }

            @Override
            public void onFailure( Call<ServicesSpinnerResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(getActivity(),t.getMessage());

            }
        });
    }

    private void setSpinner(ServicesSpinnerResponse sprResponse) {

        // Each response replaces the date rule and the results, and the purchase field takes the
        // server's date, which onStart overwrites with today when the rule is 3.
        mDateType = sprResponse.getDateType();
        mResults = sprResponse.getResults();
        // A refresh replaces the adapters that a rebuilt view reuses.
        mList.clear();
        mPurchaseDate.setText(sprResponse.getDate());

        for (int i=0; i<mResults.size(); i++){
            Results results = mResults.get(i);
            List<LabelDataSetValue> labelDataSetValues = results.getLabelDataSetValue();
            // A null value list gets a null placeholder in mList, so that mList positions keep
            // matching result positions.
            if (labelDataSetValues != null){
                ArrayAdapter<LabelDataSetValue> adapter = new ArrayAdapter<LabelDataSetValue>(getActivity().getApplicationContext(), R.layout.custom_spinner, labelDataSetValues);
                mList.add(adapter);
                int selectedIndex = results.getDropdownIndex();
                switch (i) {
                    case 0:
                        mSalesRep.setAdapter(adapter);
                        mSalesRep.setSelection(selectedIndex);
                        // The same access rule is repeated for each spinner. When the result
                        // carries staff access and the server preselected an entry other than the
                        // first, MyApp.isEnabled decides whether the spinner can be changed;
                        // otherwise it stays editable.
                        if (results.getStaffAccess() != null && selectedIndex != 0){
                            mSalesRep.setEnabled(MyApp.isEnabled(getActivity()));
                        }else {
                            mSalesRep.setEnabled(true);
                        }
                        break;

                    case 1:
                        // An empty batch list hides the batch row, but its adapter is still kept
                        // in mList and bound to the batch spinner on a rebuild.
                        if (labelDataSetValues.size() > 0){
                            mSpinBatch.setAdapter(adapter);
                            mSpinBatch.setSelection(selectedIndex);
                            if (results.getStaffAccess() != null && selectedIndex != 0){
                                mSpinBatch.setEnabled(MyApp.isEnabled(getActivity()));
                            }else {
                                mSpinBatch.setEnabled(true);
                            }
                            if (mServiceType == 6){
                                mLayBatch.setVisibility(View.GONE);
                            }else {
                                mLayBatch.setVisibility(View.VISIBLE);
                            }
                        }else {
                            mLayBatch.setVisibility(View.GONE);
                        }


                        break;

                    case 2:
                        mDiscountType.setAdapter(adapter);
                        mControlChanging = true;
                        // The selected discount type follows the data set, not the server's
                        // dropdown index; that index only feeds the enabled check below.
                        if (mDataSet.getDiscType() == 0){
                            mDiscountType.setSelection(0);
                        }else {
                            mDiscountType.setSelection(1);
                        }

                        if (results.getStaffAccess() != null && selectedIndex != 0){
                            mDiscountType.setEnabled(MyApp.isEnabled(getActivity()));
                        }else {
                            mDiscountType.setEnabled(true);
                        }
                        break;

                    case 3:
                        mPersonalTrainer.setVisibility(View.VISIBLE);
                        mSpinPersonalTrainer.setAdapter(adapter);
                        mSpinPersonalTrainer.setSelection(selectedIndex);
                        if (results.getStaffAccess() != null && selectedIndex != 0){
                            mSpinPersonalTrainer.setEnabled(MyApp.isEnabled(getActivity()));
                        }else {
                            mSpinPersonalTrainer.setEnabled(true);
                        }
                        break;

                }
            } else {
                mList.add(null);
            }
        }
    }

    /**
     * Returns the bill fields when the form passes every check, or an empty map after a toast
     * naming the first failure. The checks run in this order: discount error, missing dates, staff
     * id, staff name, sales rep. Callers can use isEmpty() to tell the two outcomes apart.
     */
    public Map<String, String> getService() {
        Map<String,String> map = new HashMap<>();
        String purchaseDate = mPurchaseDate.getText().toString();
        String startDate = mStartDate.getText().toString();
        String expDate = mExpDate.getText().toString();
        if (mDiscountTil.getError() == null){
            LabelDataSetValue salesRep = (LabelDataSetValue)mSalesRep.getSelectedItem();
            LabelDataSetValue batch = (LabelDataSetValue)mSpinBatch.getSelectedItem();
            if (mServiceType != 6){
                // Regular services need purchase, start and expiry dates; type 6 needs only the
                // purchase date, though it still needs a sales rep even with that row hidden.
                if (purchaseDate.isEmpty()|| startDate.isEmpty() || expDate.isEmpty()){
                    String errorMsg = "Please fill all fields";
                    MyApp.showToast(getActivity(),errorMsg);
                    return map;
                }
            }else {
                if (purchaseDate.isEmpty()){
                    String errorMsg = "Please fill all fields";
                    MyApp.showToast(getActivity(),errorMsg);
                    return map;
                }
            }

            // The staff id and name come from shared YoConstants values, and a null in either one
            // aborts billing.
            if (YoConstants.STAFF_ID_VALUE == null){
                MyApp.showToast(getActivity(),"We can't get the staff id, please login again for billing");
                return map;
            }

            if (YoConstants.STAFF_NAME_VALUE == null){
                MyApp.showToast(getActivity(),"We can't get the staff name, please login again for billing");
                return map;
            }

            // No list yet, or an id of "" or "0", counts as no sales rep selected.
            if (salesRep != null && !salesRep.getId().equals("") && !salesRep.getId().equals("0")){
                map.put("Service_Variation_Id", String.valueOf(mDataSet.getServiceVariationId()));
                map.put("Invoice_Date", purchaseDate);

                // For type 6 the start date is set to today through setDateValue and read back
                // from the field. Target 1 skips the expiry request for this type, and no batch is
                // sent.
                if (mServiceType == 6){

                    final int year = Calendar.getInstance().get(Calendar.YEAR);
                    final int month = Calendar.getInstance().get(Calendar.MONTH);
                    final int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    setDateValue(year, month, dayOfMonth, 1);
                    map.put("Start_Date", mStartDate.getText().toString());
                    map.put("Batch","");

                }else {

                    map.put("Start_Date", startDate);
                    map.put("Batch",batch != null ? batch.getId() : "");
                }
                map.put("CrbyID",YoConstants.STAFF_ID_VALUE);
                map.put("CrbyName", YoConstants.STAFF_NAME_VALUE);
                map.put("Sales_Rep", salesRep.getId() == null ? "" : salesRep.getId());
                // Discount_Amount is the static mDiscountValue as last written by setDiscount or
                // by the empty-field branch. Registeration_Fee carries the fee only when
                // isRegisterFee holds, and "0" otherwise.
                map.put("Discount_Amount", "" + mDiscountValue);
                map.put("Discount_Reason", mDiscountReason.getText().toString());
                if (mDataSet.isRegisterFee()){
                    map.put("Registeration_Fee", String.valueOf(mDataSet.getRegistrationFee()));
                }else {
                    map.put("Registeration_Fee", "0");
                }
                // The trainer id is sent only while its row is visible, which setSpinner turns on
                // when a fourth result has values.
                if (mPersonalTrainer.getVisibility() == View.VISIBLE){
                    LabelDataSetValue personalTrainer = (LabelDataSetValue)mSpinPersonalTrainer.getSelectedItem();
                    map.put("Personal_Trainer", personalTrainer.getId());
                }else {
                    map.put("Personal_Trainer", "");
                }

                return map;
            }else {
                String errorMsg = "select SalesRep";
                MyApp.showToast(getActivity(),errorMsg);
                return map;
            }
        }else {
            String errorMsg = "Discount doesn't exceed total amount";
            MyApp.showToast(getActivity(),errorMsg);
        }
        return map;
    }

    private void getExpDate(String StartDate) {
        ProgressDialog progress= Utils.getProgress(getActivity());
        String api_key = PrefUtils.getPreference(getActivity(), "access_key");
        // Asks the server for this variation's expiry date from the given start date. On success
        // it fills mExpDate and sets mIsGetExpDate, and it reports a false status, an HTTP error
        // or a network failure the same way getServicesSpinner does.
        Utils.apisWithConverter().getExpirationDate(api_key,String.valueOf(mDataSet.getServiceVariationId()),StartDate).enqueue(new Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse( Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()){
                    MobileNumberValidationResponse expiryResponse = response.body();
                    if (expiryResponse.isStatus()){
                        mExpDate.setText(expiryResponse.getEndDate());
                        mIsGetExpDate = true;
                    }else {
                        MyApp.showToast(getActivity(),expiryResponse.getMessage());
                    }
                }else {
                    Utils.sendErrMail(getActivity(),response);
                }
            }

            @Override
            public void onFailure( Call<MobileNumberValidationResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(getActivity(),t.getMessage());
            }
        });

    }

    @Override
    public void onRefresh() {
        // Refetches the dropdowns and the date rule; setSpinner then replaces mResults and mList.
        getServicesSpinner();
    }
}
