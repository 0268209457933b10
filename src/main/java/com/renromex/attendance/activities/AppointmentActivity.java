/*
 * Shows one member's appointments in a list fetched from the server for the filter picked in a
 * spinner, and opens add and edit screens. getAppointment is the one loading path: onCreate calls
 * it on first creation, and it also runs on pull-to-refresh, on spinner changes after the first,
 * and when either child screen returns OK. Each successful load refills the shared list and
 * rebuilds the adapter, or shows a status text when the list is empty. The list, the last response
 * and the scroll position are saved in the bundle, so a recreated screen is rebuilt from them and
 * onCreate does not call getAppointment.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.adapter.AppointmentAdapter;
import com.renromex.attendance.api.response.AppointmentResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentActivity extends BaseActivity implements AppointmentAdapter.EditListener {
    private RecyclerView mAppointmentRv;
    /**
     * The same list instance is handed to every adapter and saved in the bundle, so loads clear
     * and refill it rather than replacing it.
     */
    private ArrayList<AppointmentResponse.Results> mAppointmentList = new ArrayList<>();
    private boolean isLoading = false;
    private boolean isOver = false;
    private LinearLayoutManager mLayoutManager;
    private int pgno = 1;
    private int Total_Count = 0;
    private AppointmentAdapter mAdapter;
    private AppCompatSpinner mSpinFilter;
    private static final String LIST_STATE_KEY = "LIST_STATE";
    private Parcelable mListState;
    private TextView mStatus;
    /**
     * Counts spinner selection events, so the automatic selection on layout can be told apart from
     * the user's choices.
     */
    private int check = 0;
    /**
     * Last successful response body; onEdit reads its appointment data, so it must come from a
     * load or a restored bundle.
     */
    private AppointmentResponse mResponse;
    private static final String RESPONSE = "response";
    /**
     * Held as text although the extra is an int, because the request and the edit screen take it
     * as a string.
     */
    private String mMemberId;
    /**
     * One request code is shared by the add and edit screens, so an OK result from either one
     * reloads the list.
     */
    private static final int APPOINTMENT = 111;
    private String mMemberName;
    private int mAppoinment_sts;
    private String mBillid;
    private static final String APPOINTMENT_LIST = "appointmentList";

    @Override
    public void onRefreshComplete() {
        // The swipe indicator is stopped at once because getAppointment shows its own progress
        // dialog while loading.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        getAppointment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoinment);
        TextView tvName = (TextView) findViewById(R.id.tvName);
        mAppointmentRv = (RecyclerView) findViewById(R.id.dataList);
        mStatus = (TextView) findViewById(R.id.tvStatus);
        mSpinFilter = (AppCompatSpinner) findViewById(R.id.spinFilter);
        mLayoutManager = new LinearLayoutManager(this);
        mAppointmentRv.setLayoutManager(mLayoutManager);
        // The memberName extra is required here, since toUpperCase runs on it directly.
        mMemberName = getIntent().getExtras().getString("memberName");
        tvTitle.setText(getString(R.string.appointment_caps));
        tvName.setText(mMemberName.toUpperCase());
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // getInt yields 0 for a missing key, so a caller that omits the member id gives the text
        // "0".
        mMemberId = String.valueOf(getIntent().getExtras().getInt(YoConstants.MEMBER_ID));
        // Reads the status as an int extra, passed on as one to the add screen; a missing key yields 0.
        mAppoinment_sts = getIntent().getExtras().getInt("appointmentStatus");
        mBillid = String.valueOf(getIntent().getExtras().getInt(YoConstants.BILL_ID));

        //used when user clicks the float button
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addAppointment = new Intent(AppointmentActivity.this, AddAppointmentActivity.class);
                addAppointment.putExtra("memberName", mMemberName);
                // Converted back to an int so the add screen gets the same type that this screen
                // received.
                addAppointment.putExtra(YoConstants.MEMBER_ID, Integer.valueOf(mMemberId));
                addAppointment.putExtra("appointmentStatus", mAppoinment_sts);
                startActivityForResult(addAppointment, APPOINTMENT);
            }
        });

        // On recreation the saved list is reused instead of refetched; the scroll state is only
        // kept when a list was restored, and it is applied later in onStart.
        if (savedInstanceState != null) {
            mAppointmentList = (ArrayList<AppointmentResponse.Results>) savedInstanceState.getSerializable(APPOINTMENT_LIST);
            mResponse = (AppointmentResponse) savedInstanceState.getSerializable(RESPONSE);
            if (mAppointmentList != null) {
                mAdapter = new AppointmentAdapter(this, mAppointmentList, this);
                mAppointmentRv.setAdapter(mAdapter);
                mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            }
        } else {
            getAppointment();
        }


        // The selected position itself is sent as the filter in getAppointment, so the order of
        // the spinner entries decides which filter each choice requests.
        mSpinFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // skip the selection fired when the spinner is first laid out
                ++check;
                if (check > 1) {
                    getAppointment();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The scroll position is restored here, after onCreate has attached the layout manager and
        // adapter.
        if (mListState != null) {
            mLayoutManager.onRestoreInstanceState(mListState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(APPOINTMENT_LIST, mAppointmentList);
        // Save list state
        mListState = mLayoutManager.onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, mListState);
        outState.putSerializable(RESPONSE, mResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * reloads the appointments after one was added or edited
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APPOINTMENT && resultCode == RESULT_OK) {
            getAppointment();
        }
    }

    /**
     * used to get appointment details
     */
    private void getAppointment() {
        final ProgressDialog progress = Utils.getProgress(this);
        // Sends the stored access key, the member id, a fixed 0 and the spinner position as text;
        // for example, the third entry sends "2".
        Call<AppointmentResponse> request = Utils.apisWithConverter().getAppointmentDetails(PrefUtils.getPreference(this, "access_key"), mMemberId, 0, String.valueOf(mSpinFilter.getSelectedItemPosition()));
        request.enqueue(new Callback<AppointmentResponse>() {
            @Override
            public void onResponse(Call<AppointmentResponse> call, Response<AppointmentResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    mResponse = response.body();
                    // A successful HTTP reply with a false status is reported as an authentication
                    // failure, and the list is left untouched.
                    if (mResponse.isStatus()) {
                        List<AppointmentResponse.Results> results = mResponse.getResults();
                        // Clearing before addAll drops the old rows, so a new filter shows only
                        // its own results.
                        mAppointmentList.clear();
                        mAppointmentList.addAll(results);

                        if (mAppointmentList.size() > 0) {
                            // A fresh adapter is set on every non-empty load rather than notifying
                            // the existing one.
                            mAdapter = new AppointmentAdapter(AppointmentActivity.this, mAppointmentList, AppointmentActivity.this);
                            mAppointmentRv.setAdapter(mAdapter);
                            mAppointmentRv.setVisibility(View.VISIBLE);
                            mStatus.setVisibility(View.GONE);
                        } else {
                            mAppointmentRv.setVisibility(View.GONE);
                            mStatus.setText("No Appointments scheduled");
                            mStatus.setVisibility(View.VISIBLE);
                        }
                    } else {
                        MyApp.showToast(AppointmentActivity.this, "Authentication failed");
                    }
                } else {
                    // Replies outside the 2xx range are passed to the error-mail helper; the list
                    // and status text stay as they were.
                    Utils.sendErrMail(AppointmentActivity.this, response);

                }
            }

            @Override
            public void onFailure(Call<AppointmentResponse> call, Throwable t) {
                // Network or conversion errors end here; the dialog is dismissed and the
                // throwable's message is shown.
                progress.dismiss();
                MyApp.showToast(AppointmentActivity.this, t.getMessage());

            }
        });
    }

    /**
     * used when member clicks the row which needs to edit
     */
    @Override
    public void onEdit(AppointmentResponse.Results model) {
        Intent appointmentEdit = new Intent(this, AppointmentEditActivity.class);
        appointmentEdit.putExtra("memberName", mMemberName);
        // Unlike the add screen, the edit screen receives the member id as a string.
        appointmentEdit.putExtra(YoConstants.MEMBER_ID, mMemberId);
        appointmentEdit.putExtra("appointment", model);
        // The mobile number is forwarded from this screen's own starting intent.
        appointmentEdit.putExtra("mobileNumber", getIntent().getExtras().getString("mobileNumber"));
        // Passes the appointment data from the last response as a Serializable extra.
        appointmentEdit.putExtra("appointmentStatus", (Serializable) mResponse.getAppointment());
        startActivityForResult(appointmentEdit, APPOINTMENT);

    }
}
