/*
 * Android screen that books an appointment for one member. onCreate reads the member, bill and
 * date bounds from the intent extras and calls getAppointmentFields, whose reply setFields turns
 * into spinner lists. Choosing an appointment type swaps the service list, and choosing a service
 * loads its variations and staff. Radio buttons set the appointment mode and repeat mode, and the
 * date field opens a date picker and then a time picker; for recurring bookings getExpDate fetches
 * the list of dates. Save or Add Bill validates the form, sends saveAppointmentCall (after a login
 * dialog when billing) and may open the bill screen through getApptBillDets.
 */
package com.renromex.attendance.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.MyCustom;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.AppointmentExpDateResponse;
import com.renromex.attendance.api.response.AppointmentFieldResponse;
import com.renromex.attendance.api.response.ApptSerVarResponse;
import com.renromex.attendance.api.response.SerVarDetResponse;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to its own spinners, radio buttons, weekday boxes and buttons, and keeps the form's
 * choices in fields that later build the save and expiry requests.
 */
public class AddAppointmentActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Mode codes are sent to the server as strings through String.valueOf(mAppointMode).
     */
    private static final int ONE_TIME = 0;
    private static final int RECURRING = 1;

    /**
     * Repeat codes are sent as strings too; WEEKLY also switches the date field to a time-only
     * value.
     */
    private static final int DAILY = 0;
    private static final int WEEKLY = 1;
    private static final int MONTHLY = 2;
    private AppCompatSpinner mAppointmentSpinner;
    private AppCompatSpinner mAppointmentTagSpinner;
    private AppCompatSpinner mServiceSpinner, mSerVarSpinner;
    private AppCompatSpinner mStaffSpinner;
    private EditText mEtMessage;
    private TextView mExpiryDate;
    private TextInputLayout mTilDateTime;
    private RadioButton mDaily, mRecurring, mWeekly;
    private LinearLayout mLayRepeat, mLayRepeatType, mLayWeek, layServices;
    private TextInputLayout mTilMessage;
    private EditText mEtDateTime;
    private TextView mServiceExpiryDate;
    private String mDateString;
    //    0 = one time, 1 = recurring
    private int mAppointMode = -1;
    private RadioGroup mRepeatRadioGroup, mAppModeTypeRadioGroup, mAppoinmentCatGroup;
    //    0 = daily, 1 = weekly, 2 = monthly
    private int mRepeatMode = -1;
    private AppCompatCheckBox mSun, mMon, mTue, mWed, mThu, mFri, mSat;
    /**
     * Set to -1 before any weekday box is touched, 0 after every checked box is cleared again, and
     * 1 while at least one box is checked; onClick needs 1 for weekly restricted bookings.
     */
    private int mIsDaysChecked = -1;
    /**
     * Running count of checked weekday boxes, raised and lowered in onCheckedChanged.
     */
    private int mSelectedDays = 0;
    private Button mBtnAddBill;
    /**
     * mDateList holds the server's date list from getExpDate for recurring bookings; mStartDate
     * and mExpiryDateValue bound the date picker when sessions are restricted.
     */
    private String mDateTime, mDateList = "", mMemberName, mStartDate, mExpiryDateValue;
    private int mMemberId, mBillid, mAppoinment_sts;
    /**
     * Stays "0" until a service is chosen; getApptSerVar treats "0" or empty as no service and
     * skips the variation request.
     */
    private String mServiceId = "0";

    /**
     * A pull to refresh stops the indicator and reloads every list from the server, which rebuilds
     * all spinners through setFields.
     */
    @Override
    public void onRefreshComplete() {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        getAppointmentFields();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appointment);

        tvTitle.setText(getString(R.string.addAppointment));
        TextView tvName = findViewById(R.id.tvName);
        mExpiryDate = findViewById(R.id.tvExpiry);

        mExpiryDate = findViewById(R.id.tvExpiry);
        mRepeatRadioGroup = findViewById(R.id.rgRepeat);
        mAppModeTypeRadioGroup = findViewById(R.id.rgUseType);
        mAppoinmentCatGroup = findViewById(R.id.rgAppoinment_type);
        mAppointmentTagSpinner = findViewById(R.id.spinAppointmentstag);
        mAppointmentSpinner = findViewById(R.id.spinAppointments);
        mServiceSpinner = findViewById(R.id.spinService);
        mSerVarSpinner = findViewById(R.id.spinServicevariation);
        mStaffSpinner = findViewById(R.id.spinStaff);
        RadioButton onetime = findViewById(R.id.oneTime);
        mDaily = findViewById(R.id.daily);
        RadioButton monthly = findViewById(R.id.monthly);
        mRecurring = findViewById(R.id.recurring);
        mWeekly = findViewById(R.id.weekly);
        mLayRepeat = findViewById(R.id.layRepeat);
        mLayRepeatType = findViewById(R.id.layRepeatType);
        mLayWeek = findViewById(R.id.layWeek);
        mTilMessage = findViewById(R.id.tilMessage);
        mTilDateTime = findViewById(R.id.tilDateTime);
        mEtDateTime = findViewById(R.id.etDateTime);
        mServiceExpiryDate = findViewById(R.id.tvServiceExpiry);
        mSun = findViewById(R.id.sun);
        mMon = findViewById(R.id.mon);
        mTue = findViewById(R.id.tue);
        mWed = findViewById(R.id.wed);
        mThu = findViewById(R.id.thu);
        mFri = findViewById(R.id.fri);
        mSat = findViewById(R.id.sat);

        mEtMessage = findViewById(R.id.etMessage);
        Button btnSave = findViewById(R.id.btnSave);
        mBtnAddBill = findViewById(R.id.btnAddBill);
        layServices = findViewById(R.id.layServices);

        RadioButton services = findViewById(R.id.service);
        services.setOnCheckedChangeListener(this);

        RadioButton complementry = findViewById(R.id.complementry);
        complementry.setOnCheckedChangeListener(this);

        mRecurring.setOnCheckedChangeListener(this);
        onetime.setOnCheckedChangeListener(this);
        mWeekly.setOnCheckedChangeListener(this);
        mDaily.setOnCheckedChangeListener(this);
        monthly.setOnCheckedChangeListener(this);

        mSun.setOnCheckedChangeListener(this);
        mMon.setOnCheckedChangeListener(this);
        mTue.setOnCheckedChangeListener(this);
        mWed.setOnCheckedChangeListener(this);
        mThu.setOnCheckedChangeListener(this);
        mFri.setOnCheckedChangeListener(this);
        mSat.setOnCheckedChangeListener(this);

        mAppointmentTagSpinner.setOnItemSelectedListener(this);
        mAppointmentSpinner.setOnItemSelectedListener(this);
        mServiceSpinner.setOnItemSelectedListener(this);
        mStaffSpinner.setOnItemSelectedListener(this);

        mEtDateTime.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        mBtnAddBill.setOnClickListener(this);

        // The launching intent must carry extras with a memberName, because the header text
        // upper-cases it directly.
        mMemberName = getIntent().getExtras().getString("memberName");
        tvName.setText(String.format("%s'S %s", mMemberName.toUpperCase(), getString(R.string.appointment_ws).toUpperCase()));

        mMemberId = getIntent().getExtras().getInt(YoConstants.MEMBER_ID);
        mAppoinment_sts = getIntent().getExtras().getInt("appointmentStatus", 0);
        mBillid = getIntent().getExtras().getInt(YoConstants.BILL_ID, 0);

        // Without a start_date extra the lower bound is today; without service_exp_date the upper
        // bound stays null and the date picker gets no maximum.
        mStartDate = getIntent().getExtras().getString("start_date", Utils.sdbToday());
        mExpiryDateValue = getIntent().getExtras().getString("service_exp_date", null);

        // With a bill id above 0 the recurring option is offered and Add Bill is hidden; without
        // one (0), recurring is hidden and Add Bill is shown.
        mRecurring.setVisibility(mBillid > 0 ? View.VISIBLE : View.GONE);
        mBtnAddBill.setVisibility(mBillid == 0 ? View.VISIBLE : View.GONE);

        // Runs last because the request uses the member, bill and status values read just above.
        getAppointmentFields();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        switch (parent.getId()) {
            // A new service first reloads its variations, then picks the staff list according to
            // the current appointment type.
            case R.id.spinService:
                getApptSerVar();

                AppointmentFieldResponse.Results.ServiceData serviceData = (AppointmentFieldResponse.Results.ServiceData) parent.getSelectedItem();
                AppointmentFieldResponse.Results.LblDataSet appointmentType = (AppointmentFieldResponse.Results.LblDataSet) mAppointmentSpinner.getSelectedItem();
                mServiceRestriction = appointmentType.getSessionRestriction();

                List<AppointmentFieldResponse.Results.StaffData> list;

                // When the type restricts sessions and the service has an id, the date bounds and
                // staff come from that service, and the expiry line shows its end date and
                // remaining session count.
                if (mServiceRestriction == 1 && !serviceData.getServiceId().isEmpty()) {
                    mStartDate = serviceData.getStartDate();
                    mExpiryDateValue = serviceData.getExpiryDate();
                    list = serviceData.getStaffData();
                    mExpiryDate.setVisibility(View.VISIBLE);
                    mExpiryDate.setText("Service Will be expired on " + serviceData.getExpiryDate() + " for remaining "
                            + serviceData.getTotalSession() + " sessions");
                } else {
                    // Otherwise the full staff list kept from the fields response is used and the
                    // expiry line is hidden.
                    list = mResults.getStaffData();
                    mExpiryDate.setVisibility(View.GONE);
                }

                if (list != null) {
                    mStaffAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, list);
                    mStaffSpinner.setAdapter(mStaffAdapter);
                }
                break;
            // A new appointment type clears the mode, repeat mode, repeat radios and expiry line,
            // so the user must choose them again for this type.
            case R.id.spinAppointments:
                AppointmentFieldResponse.Results.LblDataSet lblDataSet = (AppointmentFieldResponse.Results.LblDataSet) parent.getSelectedItem();
                mServiceRestriction = lblDataSet.getSessionRestriction();
                mAppointmentId = String.valueOf(lblDataSet.getId());
                mRepeatMode = -1;
                mAppointMode = -1;
                mLayRepeatType.setVisibility(View.GONE);
                mTilMessage.setVisibility(View.VISIBLE);
                mTilDateTime.setHint("Date & Time");
                mRepeatRadioGroup.clearCheck();
                mExpiryDate.setVisibility(View.GONE);
                mAppModeTypeRadioGroup.clearCheck();

                // For a restricted type the service list becomes the type's own services and
                // recurring booking is offered; otherwise the full service list (or an empty one)
                // is shown and the repeat options are hidden.
                if (mServiceRestriction == 1 && mServiceAdapter != null) {
                    mServiceAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, lblDataSet.getServiceData());
                    mServiceSpinner.setAdapter(mServiceAdapter);
                    mRecurring.setVisibility(View.VISIBLE);
                    mLayRepeat.setVisibility(View.VISIBLE);
                } else {
                    mServiceAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, mResults.getServiceData() != null
                            ? mResults.getServiceData() : new ArrayList<AppointmentFieldResponse.Results.ServiceData>());
                    mServiceSpinner.setAdapter(mServiceAdapter);
                    mRecurring.setVisibility(View.GONE);
                    mLayRepeat.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // True while the date field is still empty. Once it is set, a recurring appointment asks
        // again for its dates when the repeat mode or the weekdays change.
        boolean isDateEmpty = mEtDateTime.getText().toString().isEmpty();
        switch (compoundButton.getId()) {
            // The two category radios set mAppointmentCat to 0 for the first category and 1 for
            // the second, and toggle the service section, the appointment-type section and Add
            // Bill.
            case R.id.service:
                if (isChecked) {
                    mAppointmentCat = 0;
                    layServices.setVisibility(View.VISIBLE);
                    findViewById(R.id.layApptType).setVisibility(View.GONE);
                    mBtnAddBill.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.recurring:
                if (isChecked) {
                    mLayRepeatType.setVisibility(View.VISIBLE);
                    mLayRepeat.setVisibility(View.VISIBLE);
                    mTilMessage.setVisibility(View.GONE);
                    mAppointMode = RECURRING;
                    // Checking recurring checks daily as the default repeat, which re-enters this
                    // listener through the daily case and sets mRepeatMode.
                    mDaily.setChecked(true);
                    break;
                }
            case R.id.oneTime:
                if (isChecked) {
                    mLayRepeatType.setVisibility(View.GONE);
                    mLayRepeat.setVisibility(View.GONE);
                    mTilMessage.setVisibility(View.VISIBLE);
                    mAppointMode = ONE_TIME;
                }

            case R.id.daily:
                if (isChecked) {
                    mRepeatMode = DAILY;
                    mTilDateTime.setHint("Date & Time");
                    mLayWeek.setVisibility(View.GONE);
                    // Only a recurring booking with a date already picked asks the server again
                    // for its dates when the repeat changes.
                    if (mAppointMode == RECURRING && !isDateEmpty) getExpDate();
                }
                break;
            case R.id.monthly:
                if (isChecked) {
                    mTilDateTime.setHint("Date & Time");
                    mRepeatMode = MONTHLY;
                    mLayWeek.setVisibility(View.GONE);
                    if (mAppointMode == RECURRING && !isDateEmpty) getExpDate();
                }
                break;
            case R.id.weekly:
                // Weekly clears the date field because weekly bookings take only a time, picked by
                // onClick through showTimePickerDialog with mode 1.
                if (isChecked) {
                    mRepeatMode = WEEKLY;
                    mTilDateTime.setHint("Time");
                    mEtDateTime.setText("");
                    mLayWeek.setVisibility(View.VISIBLE);
                } else {
                    mTilDateTime.setHint(getString(R.string.date_time));
                    mLayWeek.setVisibility(View.GONE);
                }
                break;
            case R.id.sun:
            case R.id.mon:
            case R.id.tue:
            case R.id.wed:
            case R.id.thu:
            case R.id.fri:
            case R.id.sat:
                // Counts the checked weekday boxes: checking Mon and Wed gives 2; unchecking Mon
                // leaves 1 and keeps mIsDaysChecked at 1; unchecking Wed gives 0 and sets it to 0.
                if (isChecked) {
                    mIsDaysChecked = 1;
                    mSelectedDays = mSelectedDays + 1;
                } else {
                    mSelectedDays = mSelectedDays - 1;
                    if (mSelectedDays == 0)
                        mIsDaysChecked = 0;
                    else
                        mIsDaysChecked = 1;
                }
                if (mAppointMode == RECURRING && !isDateEmpty) getExpDate();
                break;

            case R.id.complementry:
                if (isChecked) {
                    mAppointmentCat = 1;
                    mBtnAddBill.setVisibility(View.GONE);
                    layServices.setVisibility(View.GONE);
                    findViewById(R.id.layApptType).setVisibility(View.VISIBLE);
                    break;
                }
        }
    }

    private int mServiceRestriction = 0, mAppointmentCat = 0;
    private String mTime = "";

    @Override
    public void onClick(View v) {
        // The same checks guard all three clickable views, so the date field opens only after the
        // service, variation and mode checks pass.
        boolean isValid = true;
        // A spinner position of 0 counts as no choice for services and variations.
        if (layServices.getVisibility() == View.VISIBLE && mServiceSpinner.getSelectedItemPosition() == 0) {
            isValid = false;
            MyApp.showToast(this, "Please select service");
        } else if (findViewById(R.id.laySerVar).getVisibility() == View.VISIBLE
                && mSerVarSpinner.getSelectedItemPosition() == 0) {
            isValid = false;
            MyApp.showToast(this, "Please select service variation");
        } else if (mServiceRestriction == 1) {
            if (mRepeatMode == WEEKLY && mIsDaysChecked != 1) {
                isValid = false;
                MyApp.showToast(this, "Please select week days");
            }
        } else {
            // When the repeat section is hidden (setFields hides it without a bill id), one-time
            // is chosen automatically by checking its radio, which also runs onCheckedChanged.
            if (mAppointMode == -1 && findViewById(R.id.layRepeatTot).getVisibility() == View.GONE) {
                mAppointMode = ONE_TIME;
                ((RadioButton) findViewById(R.id.oneTime)).setChecked(true);
            }
            if (mAppointMode == -1) {
                isValid = false;
                MyApp.showToast(this, "Please select appointment mode");
            }
        }

        if (isValid) {
            switch (v.getId()) {
                case R.id.btnSave:
                    submitAppt(false);
                    break;
                case R.id.btnAddBill:
                    submitAppt(true);
                    break;
                case R.id.etDateTime:
                    if (mRepeatMode == WEEKLY) {
                        showTimePickerDialog(Calendar.getInstance(), 1);
                    } else {
                        showDatePickerDialog();
                    }
                    break;
            }
        }
    }

    /**
     * An empty staff spinner leaves staffId empty, so the staff check below stops the save.
     */
    private void submitAppt(boolean createBill) {
        AppointmentFieldResponse.Results.StaffData staffData = (AppointmentFieldResponse.Results.StaffData) mStaffSpinner.getSelectedItem();
        String staffName = "", staffId = "";
        if (staffData != null) {
            staffId = staffData.getId();
            staffName = staffData.getName();
        }
        String dateTimeValue = mEtDateTime.getText().toString();
        // The appointment-type section is visible only for the second category, so only then must
        // a type beyond position 0 be picked; both branches otherwise run the same checks in the
        // same order.
        if (findViewById(R.id.layApptType).getVisibility() != View.GONE) {
            if (mAppointmentSpinner.getSelectedItemPosition() <= 0)
                MyApp.showToast(this, "Please select appointment type");
            else if (mRepeatMode == -1)
                MyApp.showToast(this, "Please select appointment mode");
            else if (dateTimeValue.equals(""))
                MyApp.showToast(this, "Please choose date");
            else if (staffId.equals(""))
                MyApp.showToast(this, "Please select staff");
            else if (mAppointMode != RECURRING && mEtMessage.getText().toString().isEmpty())
                MyApp.showToast(this, "Please Enter message");
            else
                saveAppointment(staffId, staffName, createBill);
        } else {
            // A message is required only for non-recurring bookings, because choosing recurring
            // hides the message field.
            if (mRepeatMode == -1)
                MyApp.showToast(this, "Please select appointment mode");
            else if (dateTimeValue.equals(""))
                MyApp.showToast(this, "Please choose date");
            else if (staffId.equals(""))
                MyApp.showToast(this, "Please select staff");
            else if (mAppointMode != RECURRING && mEtMessage.getText().toString().isEmpty())
                MyApp.showToast(this, "Please Enter message");
            else
                saveAppointment(staffId, staffName, createBill);
        }
    }

    /**
     * Creating a bill first needs a successful login in the dialog; if login is cancelled or
     * fails, nothing is sent and the screen stays open.
     */
    private void saveAppointment(String staffId, String staffName, boolean createBill) {
        if (createBill) {
            Utils.showLoginDialog(AddAppointmentActivity.this, 0, true,
                    new Utils.LoginCallBack() {
                        @Override
                        public void loggedIn() {
                            saveAppointmentCall(staffId, staffName, createBill);
                        }

                        @Override
                        public void loginCancelled() {

                        }

                        @Override
                        public void loginFailed() {

                        }

                    });
            return;
        }
        saveAppointmentCall(staffId, staffName, createBill);
    }

    private String mAppointmentId;
    private String mAppointmentTagId;

    private void saveAppointmentCall(String staffId, String staffName, boolean createBill) {
        // Weekdays are sent twice: as the checkbox labels and as numeric day codes, both empty
        // unless the repeat is weekly.
        String repeatDays = getWeekDays();
        String serviceday = getWeekDaysVal();

        // Service, variation, type and tag ids are read again from the spinners at send time, so
        // they match what is on screen.
        AppointmentFieldResponse.Results.ServiceData service = (AppointmentFieldResponse.Results.ServiceData) mServiceSpinner.getSelectedItem();
        if (service != null) {
            mServiceId = String.valueOf(service.getServiceId());
        }

        ApptSerVarResponse.ResultsItem servicevar = (ApptSerVarResponse.ResultsItem) mSerVarSpinner.getSelectedItem();
        if (servicevar != null) {
            mServiceVarId = String.valueOf(servicevar.getServiceVariationId());
        }

        mAppointmentId = String.valueOf(((AppointmentFieldResponse.Results.LblDataSet) mAppointmentSpinner.getSelectedItem()).getId());
        mAppointmentTagId = "" + ((AppointmentFieldResponse.Results.AppointmentTag) mAppointmentTagSpinner.getSelectedItem()).getTagId();
        final ProgressDialog progress = Utils.getProgress(this);
        // Weekly bookings send the time-only text from the field and others send mDateTime;
        // one-time bookings send the picked date mDateString and recurring ones the server date
        // list in mDateList.
        Call<AppointmentExpDateResponse> call = Utils.apisWithConverter().saveAppointment(PrefUtils.getPreference(mContext, "access_key"),
                String.valueOf(((AppointmentFieldResponse.Results.LblDataSet) mAppointmentSpinner.getSelectedItem()).getId()),
                mRepeatMode == WEEKLY ? mEtDateTime.getText().toString() : mDateTime,
                String.valueOf(mAppointMode), String.valueOf(mRepeatMode), repeatDays, serviceday,
                mAppointMode == ONE_TIME
                        ? mDateString : mDateList, mMemberId,
                mMemberName, mEtMessage.getText().toString(), staffId, staffName, mAppointmentTagId, mAppointmentCat + "", mServiceVarId, mBillid, createBill ? 1 : 0);
        call.enqueue(new Callback<AppointmentExpDateResponse>() {
            @Override
            public void onResponse(Call<AppointmentExpDateResponse> call, Response<AppointmentExpDateResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    AppointmentExpDateResponse appointmentExpDateResponse = response.body();

                    // On success with a new appointment id and a selected service, the screen
                    // finishes only after getApptBillDets calls back; otherwise it returns
                    // RESULT_OK at once.
                    if (appointmentExpDateResponse.isStatus()) {
                        int lastInsertId = appointmentExpDateResponse.getAppointmentId();
                        if (lastInsertId > 0 && service != null) {
                            // The ids are parsed back from the strings held in mServiceId and
                            // mServiceVarId, and 0 is passed as stsUpdate.
                            getApptBillDets(AddAppointmentActivity.this, Integer.valueOf(mServiceId), Integer.valueOf(mServiceVarId), mMemberId, lastInsertId, 0,
                                    new OnBeforeBill() {
                                        @Override
                                        public void onSuccess() {
                                            setResult(Activity.RESULT_OK);
                                            AddAppointmentActivity.this.finish();
                                        }
                                    });
                        } else {
                            setResult(Activity.RESULT_OK);
                            AddAppointmentActivity.this.finish();
                        }

                    } else
                        MyApp.showToast(AddAppointmentActivity.this, appointmentExpDateResponse.getMessage());
                } else {
                    Utils.sendErrMail(AddAppointmentActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<AppointmentExpDateResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(AddAppointmentActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Static so other screens can reuse it with their own activity; it fetches the service
     * variation details for a member and, when they exist, opens SaveBillActivity with them.
     */
    public static void getApptBillDets(final Activity mContext, final int mServiceId, final int mServiceVarId,
                                       final int mMemberId, final int lastInsertId, final int stsUpdate, final OnBeforeBill onBeforeBill) {
        final ProgressDialog progress = Utils.getProgress(mContext);
        Call<SerVarDetResponse> call = Utils.apisWithConverter().getSerVarDet(PrefUtils.getPreference(mContext, "access_key"), mMemberId, mServiceId + "", mServiceVarId);
        call.enqueue(new Callback<SerVarDetResponse>() {
            @Override
            public void onResponse(Call<SerVarDetResponse> call, Response<SerVarDetResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    SerVarDetResponse serVarDetResponse = response.body();
                    // The authentication field must equal "True", ignoring case, before the
                    // results are used.
                    if (serVarDetResponse.getAuthentication().equalsIgnoreCase("True")) {
                        ExpandableGroup.DataSetValue serVarDes = serVarDetResponse.getResults();
                        // Opens the bill screen only when the details carry a variation name; in
                        // both cases onBeforeBill.onSuccess runs, so the caller can finish.
                        if (serVarDes != null && serVarDes.getServiceVariationName() != null) {
                            Intent serVarDet = new Intent(mContext, SaveBillActivity.class);
                            serVarDet.putExtra("billService", serVarDes);
                            serVarDet.putExtra("memberId", mMemberId);
                            serVarDet.putExtra("apptId", lastInsertId);
                            serVarDet.putExtra("stsUpdate", stsUpdate);
                            mContext.startActivity(serVarDet);

                            onBeforeBill.onSuccess();

                        } else {
                            onBeforeBill.onSuccess();
                        }
                    } else {
                        // On an authentication failure, an HTTP error or a network failure
                        // onSuccess is never called, and the calling screen stays open.
                        MyApp.showToast(mContext, serVarDetResponse.getMessage());
                    }
                } else {
                    Utils.sendErrMail(mContext, response);
                }
            }

            @Override
            public void onFailure(Call<SerVarDetResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(mContext, t.getMessage());
                Log.v("Appt onFailure", call.toString());
            }
        });
    }


    /**
     * Sends the member, bill id and appointment status from the intent, and passes an
     * authenticated reply to setFields.
     */
    private void getAppointmentFields() {
        final ProgressDialog progress = Utils.getProgress(this);
        Call<AppointmentFieldResponse> call = Utils.apisWithConverter()
                .getAppointmentFields(PrefUtils.getPreference(mContext, "access_key"), mMemberId,
                        mBillid, mAppoinment_sts);
        call.enqueue(new Callback<AppointmentFieldResponse>() {
            @Override
            public void onResponse(Call<AppointmentFieldResponse> call, Response<AppointmentFieldResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    AppointmentFieldResponse appointmentFieldResponse = response.body();
                    if (appointmentFieldResponse.getAuthentication().equalsIgnoreCase("True")) {
                        setFields(appointmentFieldResponse);
                    } else {
                        MyApp.showToast(AddAppointmentActivity.this, appointmentFieldResponse.getMessage());
                    }
                } else {
                    Utils.sendErrMail(AddAppointmentActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<AppointmentFieldResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(AddAppointmentActivity.this, t.getMessage());
                Log.v("Appt onFailure", call.toString());
            }
        });
    }

    private AppointmentFieldResponse.Results mResults;

    /**
     * The variation row shows only when a real service (position above 0) is selected.
     */
    private void getApptSerVar() {
        AppointmentFieldResponse.Results.ServiceData service = (AppointmentFieldResponse.Results.ServiceData) mServiceSpinner.getSelectedItem();
        findViewById(R.id.laySerVar).setVisibility(service != null && mServiceSpinner.getSelectedItemPosition() > 0 ? View.VISIBLE : View.GONE);
        if (service != null && mServiceSpinner.getSelectedItemPosition() > 0) {
            mServiceId = String.valueOf(service.getServiceId());
            // An empty or "0" service id hides the row again and gets an empty variation list
            // instead of a request.
            findViewById(R.id.laySerVar).setVisibility("".equals(mServiceId) || "0".equals(mServiceId) ? View.GONE : View.VISIBLE);
            if (mServiceId == null || "".equals(mServiceId) || "0".equals(mServiceId)) {
                ArrayList<ApptSerVarResponse.ResultsItem> serVar = new ArrayList<>();
                mSerVarAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, serVar);
                mSerVarSpinner.setAdapter(mSerVarAdapter);
            } else {
                final ProgressDialog progress = Utils.getProgress(this);
                Call<ApptSerVarResponse> call = Utils.apisWithConverter().getApptSerVar(PrefUtils.getPreference(mContext, "access_key"), mServiceId);
                call.enqueue(new Callback<ApptSerVarResponse>() {
                    @Override
                    public void onResponse(Call<ApptSerVarResponse> call, Response<ApptSerVarResponse> response) {
                        progress.dismiss();
                        if (response.isSuccessful()) {
                            ApptSerVarResponse apptSerVarResponse = response.body();
                            if (apptSerVarResponse.getAuthentication().equalsIgnoreCase("True")) {
                                // A null result list gives an empty spinner rather than keeping
                                // the old variations.
                                ArrayList<ApptSerVarResponse.ResultsItem> serVar = new ArrayList<>();
                                if (apptSerVarResponse.getResults() != null)
                                    serVar.addAll(apptSerVarResponse.getResults());
                                mSerVarAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, serVar);
                                mSerVarSpinner.setAdapter(mSerVarAdapter);
                            } else {
                                MyApp.showToast(AddAppointmentActivity.this, apptSerVarResponse.getMessage());
                            }
                        } else {
                            Utils.sendErrMail(AddAppointmentActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApptSerVarResponse> call, Throwable t) {
                        progress.dismiss();
                        MyApp.showToast(AddAppointmentActivity.this, t.getMessage());
                        Log.v("Appt SerVar onFailure", call.toString());
                    }
                });
            }

        }
    }

    private ArrayAdapter<ApptSerVarResponse.ResultsItem> mSerVarAdapter;
    private ArrayAdapter<AppointmentFieldResponse.Results.ServiceData> mServiceAdapter;
    private ArrayAdapter<AppointmentFieldResponse.Results.StaffData> mStaffAdapter;

    /**
     * Copies each server list into a new list before building adapters; only the service list is
     * checked for null before copying.
     */
    private void setFields(AppointmentFieldResponse appointmentFieldResponse) {
        List<AppointmentFieldResponse.Results.AppointmentCategory> appointmentCategories = new ArrayList<>();
        List<AppointmentFieldResponse.Results.StaffData> staffDatas = new ArrayList<>();
        List<AppointmentFieldResponse.Results.ServiceData> serviceDatas = new ArrayList<>();
        List<AppointmentFieldResponse.Results.LblDataSet> lblDataSets = new ArrayList<>();
        List<AppointmentFieldResponse.Results.AppointmentTag> appointmentTags = new ArrayList<>();
        // Kept in a field so onItemSelected can fall back to the full service and staff lists
        // later.
        mResults = appointmentFieldResponse.getResults();
        if (mResults != null) {
            appointmentCategories.addAll(mResults.getAppointmentCategory());
            appointmentTags.addAll(mResults.getAppointmentTag());
            lblDataSets.addAll(mResults.getLblDataSet());
            staffDatas.addAll(mResults.getStaffData());
            if (mResults.getServiceData() != null)
                serviceDatas.addAll(mResults.getServiceData());
        }
        ArrayAdapter<AppointmentFieldResponse.Results.LblDataSet> lblAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, lblDataSets);
        mAppointmentSpinner.setAdapter(lblAdapter);

        ArrayAdapter<AppointmentFieldResponse.Results.AppointmentTag> tagAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, appointmentTags);
        mAppointmentTagSpinner.setAdapter(tagAdapter);

        mServiceAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, serviceDatas);
        mServiceSpinner.setAdapter(mServiceAdapter);

        mStaffAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.custom_spinner, staffDatas);
        mStaffSpinner.setAdapter(mStaffAdapter);

        findViewById(R.id.layApptCat).setVisibility(View.GONE);

        // The category radios are shown only when there are at least two categories and no bill
        // id, and they take the names of the first two categories.
        if (appointmentCategories.size() > 1 && mBillid == 0) {
            findViewById(R.id.layApptCat).setVisibility(View.VISIBLE);
            ((RadioButton) findViewById(R.id.service)).setText(appointmentCategories.get(0).getCatName());
            ((RadioButton) findViewById(R.id.complementry)).setText(appointmentCategories.get(1).getCatName());
        }

        layServices.setVisibility(serviceDatas.size() == 0 ? View.GONE : View.VISIBLE);
        // The repeat section shows only with a bill id, and the appointment-type section stays
        // hidden until the second category is chosen.
        findViewById(R.id.layRepeatTot).setVisibility(mBillid == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.layApptType).setVisibility(View.GONE);
    }

    private void showDatePickerDialog() {

        // The picker opens on today's date; the picked date is stored in mDateString and the time
        // picker opens with mode 0, but only while the date picker is still shown.
        DatePickerDialog datePickerDialog = new DatePickerDialog(AddAppointmentActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                Date date = new Date();
                date.setTime(calendar.getTimeInMillis());

                mDateString = DateUtils.getDateInFormat(DateUtils.FRMT_YY_MM_DD, date);
                if (datePicker.isShown()) {
                    showTimePickerDialog(calendar, 0);
                }
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // Restricted types limit the picker from the service start date to its expiry date; a
        // parse failure prints the trace and leaves that bound unset.
        if (mServiceRestriction == 1) {
            try {
                if (mStartDate != null) {
                    long mindate = MyCustom.calendarFormat.parse(mStartDate).getTime();
                    datePickerDialog.getDatePicker().setMinDate(mindate);
                }

                if (mExpiryDateValue != null) {
                    Date date_expiration = MyCustom.calendarFormat.parse(mExpiryDateValue);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date_expiration);
                    // The maximum is moved to 23:59:59 of the expiry day, so the expiry day itself
                    // can still be picked.
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    datePickerDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        try {
            datePickerDialog.show();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Mode 0 writes the full date and time into the field and mode 1 writes only the time;
     * mDateTime always gets the full date and time from the calendar.
     */
    private void showTimePickerDialog(final Calendar calendar, final int mode) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(AddAppointmentActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (timePicker.isShown()) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);

                    String format = mode == 0 ?
                            DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY_HH_MM_SS, new Date(calendar.getTimeInMillis()))
                            : DateUtils.getDateInFormat(DateUtils.FRMT_HH_MM_SS, new Date(calendar.getTimeInMillis()));

                    mEtDateTime.setText(format);
                    // For weekly bookings the calendar is today's date with the chosen time,
                    // because onClick passes Calendar.getInstance().
                    mDateTime = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY_HH_MM_SS, new Date(calendar.getTimeInMillis()));
                    // Every time picked for a recurring booking fetches the date list and expiry
                    // again.
                    if (mAppointMode == RECURRING) {
                        getExpDate();
                    }
                }
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Sends the type, service, date-time, mode, repeat and weekday labels; on success it stores
     * the server date list used by saveAppointmentCall and shows the expiry date.
     */
    private void getExpDate() {
        mServiceId = String.valueOf(((AppointmentFieldResponse.Results.ServiceData) mServiceSpinner.getSelectedItem()).getServiceId());
        mAppointmentId = String.valueOf(((AppointmentFieldResponse.Results.LblDataSet) mAppointmentSpinner.getSelectedItem()).getId());
        String repeatDays = getWeekDays();
        final ProgressDialog progress = Utils.getProgress(this);
        Call<AppointmentExpDateResponse> call = Utils.apisWithConverter().getAppointmentExpDate(PrefUtils.getPreference(mContext, "access_key"),
                mAppointmentId, mServiceId, mDateTime, String.valueOf(mAppointMode), String.valueOf(mRepeatMode), repeatDays);
        call.enqueue(new Callback<AppointmentExpDateResponse>() {
            @Override
            public void onResponse(Call<AppointmentExpDateResponse> call, Response<AppointmentExpDateResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    AppointmentExpDateResponse appointmentExpDateResponse = response.body();
                    if (appointmentExpDateResponse.isStatus()) {
                        AppointmentExpDateResponse.Results results = appointmentExpDateResponse.getResults();
                        mDateList = results.getDateList();
                        mServiceExpiryDate.setVisibility(View.VISIBLE);
                        mServiceExpiryDate.setText(results.getExpiryDate());
                    } else
                        MyApp.showToast(AddAppointmentActivity.this, appointmentExpDateResponse.getMessage());
                } else {
                    Utils.sendErrMail(AddAppointmentActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<AppointmentExpDateResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(AddAppointmentActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Joins the labels of the checked boxes with commas in Sunday-to-Saturday order, so checking
     * Tue and Sat gives the two labels joined by one comma; it returns empty for other repeats.
     */
    private String getWeekDays() {
        String weekDays = "";
        if (mRepeatMode == WEEKLY) {
            List<String> daysList = new ArrayList<>();
            if (mSun.isChecked()) {
                daysList.add(mSun.getText().toString());
            }
            if (mMon.isChecked()) {
                daysList.add(mMon.getText().toString());
            }
            if (mTue.isChecked()) {
                daysList.add(mTue.getText().toString());
            }
            if (mWed.isChecked()) {
                daysList.add(mWed.getText().toString());
            }
            if (mThu.isChecked()) {
                daysList.add(mThu.getText().toString());
            }
            if (mFri.isChecked()) {
                daysList.add(mFri.getText().toString());
            }
            if (mSat.isChecked()) {
                daysList.add(mSat.getText().toString());
            }

            weekDays = TextUtils.join(",", daysList);
        }
        return weekDays;
    }

    /**
     * Stays "0" when no variation is selected, and that value is sent with the save.
     */
    private String mServiceVarId = "0";

    /**
     * Same walk as getWeekDays but with codes 0 for Sunday to 6 for Saturday, so Mon and Thu give
     * "1,4".
     */
    private String getWeekDaysVal() {
        String weekDays = "";
        if (mRepeatMode == WEEKLY) {
            List<String> daysList = new ArrayList<>();
            if (mSun.isChecked()) {
                daysList.add("0");
            }
            if (mMon.isChecked()) {
                daysList.add("1");
            }
            if (mTue.isChecked()) {
                daysList.add("2");
            }
            if (mWed.isChecked()) {
                daysList.add("3");
            }
            if (mThu.isChecked()) {
                daysList.add("4");
            }
            if (mFri.isChecked()) {
                daysList.add("5");
            }
            if (mSat.isChecked()) {
                daysList.add("6");
            }

            weekDays = TextUtils.join(",", daysList);
        }
        return weekDays;
    }

    /**
     * Called once the bill details step is done; saveAppointmentCall uses it to return RESULT_OK
     * and close the screen.
     */
    public interface OnBeforeBill {
        void onSuccess();
    }
}
