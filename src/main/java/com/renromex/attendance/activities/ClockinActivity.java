/*
 * Lets a member pick a service or class and clock in. The member's data arrives as the json_data
 * extra: MemberName for the greeting, MemberID for the request, and a Results array that Gson
 * turns into service entries, each with its own classes. Both adapters report taps through
 * serviceSelected, which stores the chosen id in mServiceId. The check-in button then sends
 * MemberClock and on success goes either home or to CheckInDetailsActivity, when the reply carries
 * a birthday, expiring services or a pending bill.
 */
package com.renromex.attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequest;
import com.renromex.attendance.adapter.ClassesAdapter;
import com.renromex.attendance.adapter.ServicesAdapter;
import com.renromex.attendance.api.response.MemberServicesResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockinActivity extends BaseActivity implements ServicesAdapter.ServiceSelectionListener {

    View content;
    private RecyclerView mRecyclerView, mClassesList;
    private Button mBtnCheckIn;
    private String mServiceId;
    JSONObject mExtraJSONdata;
    private ServicesAdapter mServiceAdapter;
    private TextView mTvStatus, mTvService;
    private LinearLayout mLayClasses, mLayList;
    private ClassesAdapter mClassesAdapter;
    Context mContext;

    @Override
    public void onRefreshComplete() {
        // A refresh rebuilds the header and both lists from the same intent JSON; no request is
        // sent, and only the shown clock-in time changes.
        if (mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        updateClockInDetails();
        addServiceNames();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clockin);
        mContext = this;

        String jsonData = Utils.intentGetExtra(getIntent(), "json_data");
        // The fill methods below treat a null result as no member data: the greeting and lists are
        // then left unfilled.
        mExtraJSONdata = JSONUtils.getJSONObject(jsonData);

        content = findViewById(android.R.id.content);
        mRecyclerView = (RecyclerView) findViewById(R.id.serviceList);
        mClassesList = findViewById(R.id.classesList);
        mLayClasses = findViewById(R.id.classesLay);
        mLayList = findViewById(R.id.layList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mTvStatus = (TextView) findViewById(R.id.tvStatus);
        mTvService = (TextView) findViewById(R.id.tvService);
        // Change animations are turned off on both lists, so rows updated in place redraw without
        // a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setLayoutManager(layoutManager);

        // The classes list scrolls horizontally with reverseLayout true, so the first class sits
        // at the end side (the right in left-to-right layouts).
        LinearLayoutManager layoutClass = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);

        if (mClassesList.getItemAnimator() instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) mClassesList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        mClassesList.setLayoutManager(layoutClass);


        updateClockInDetails();
        addServiceNames();


        mBtnCheckIn = (Button) findViewById(R.id.btnCheckIn);
        mBtnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exec_MemberClock();
            }
        });
    }


    private void updateClockInDetails() {
        TextView tvLocation = findViewById(R.id.tvLocation);
        TextView tvStudioName = findViewById(R.id.tvStudioName);
        TextView tvMemberName = findViewById(R.id.tvMemberName);
        TextView tvClockinTime = findViewById(R.id.tvClockinTime);

        tvLocation.setText(PrefUtils.getPreference(mContext, "business_location"));
        tvStudioName.setText(PrefUtils.getPreference(mContext, "business_name"));
        tvClockinTime.setText(DateUtils.getCurrentDateFormat(DateUtils.FRMT_HH_MM_AA));

        if (mExtraJSONdata != null) {
            tvMemberName.setText("Welcome ".concat(JSONUtils.optString(mExtraJSONdata, "MemberName")));
        }
    }

    private void addServiceNames() {
        if (mExtraJSONdata != null) {
            try {

                JSONArray resultsArr = mExtraJSONdata.getJSONArray("Results");

                Gson gson = new Gson();
                Type servicesListType = new TypeToken<ArrayList<MemberServicesResponse>>() {
                }.getType();

                // Gson maps the Results array, re-serialized to a string, onto
                // MemberServicesResponse objects. Each entry's classes are then flattened into one
                // list, so two services with two and three classes give a classes row of five.
                ArrayList<MemberServicesResponse> memberServicesResponses = gson.fromJson(resultsArr.toString(), servicesListType);
                List<MemberServicesResponse.Classes> classes  = new ArrayList<>();
                int size = memberServicesResponses.size();

                // With no services, the list area is hidden and the status text is shown instead.
                // With services, the classes row appears only if at least one service has classes.
                if (size > 0) {
                    for(int i = 0; i < size; i++) {
                        classes.addAll(memberServicesResponses.get(i).getClasses());
                    }


                    // The activity is both context and selection listener for each adapter, so
                    // taps come back through serviceSelected.
                    mServiceAdapter = new ServicesAdapter(this, memberServicesResponses, this);
                    mRecyclerView.setAdapter(mServiceAdapter);
                    if ( classes.size() > 0 ) {
                        mLayClasses.setVisibility(View.VISIBLE);
                        mClassesAdapter = new ClassesAdapter(this, classes, this);
                        mClassesList.setAdapter(mClassesAdapter);
                    } else {
                        mLayClasses.setVisibility(View.GONE);
                    }

                    mLayList.setVisibility(View.VISIBLE);
                    mTvStatus.setVisibility(View.GONE);
                    mTvService.setVisibility(View.VISIBLE);

                } else {
                    mLayList.setVisibility(View.GONE);
                    mTvStatus.setVisibility(View.VISIBLE);
                    mTvService.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                // A missing Results array ends here, and its message is shown as a long toast
                // while the section visibility stays unchanged.
                e.printStackTrace();
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * A service must be picked first. mServiceId is null until serviceSelected runs, and until
     * then a toast asks for a choice instead of sending.
     */
    private void exec_MemberClock() {

        if (mServiceId != null) {

            String mainData = "";

            mainData = JSONUtils.addQueryStringVals(mainData, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
            mainData = JSONUtils.addQueryStringVals(mainData, "Memberid", JSONUtils.optString(mExtraJSONdata, "MemberID"));
            mainData = JSONUtils.addQueryStringVals(mainData, "Serviceid", mServiceId);
            // ClockinStatus is always sent as "0" from this screen.
            mainData = JSONUtils.addQueryStringVals(mainData, "ClockinStatus", "0");

            WebRequest webRequest = new WebRequest(content,
                    "MemberClock", mainData,
                    true, true, false, new WebRequest.WebCallResponse() {
                @Override
                public void onWebCallResponse(String response, int code) {

                    if (code > WebRequest.FAILED) {
                        // The success toast is shown before the reply is parsed, so it appears
                        // even when the parse below fails and no screen change follows.
                        MyApp.showToast(mContext, "You have checked-in.");
                        try {
                            JSONObject jsonObject = new JSONObject(response);


                            String memberBirthday = "";
                            JSONObject resultObject = jsonObject.getJSONObject("Results");
                            memberBirthday = JSONUtils.optString(resultObject, "memberBirthday");
                            // Results must be an object holding memberExpiryService as an array
                            // and pendingBills as an object. If either is absent, a JSONException
                            // skips all navigation.
                            JSONArray serviceArr = resultObject.getJSONArray("memberExpiryService");
                            JSONObject pendingBillObj = resultObject.getJSONObject("pendingBills");
                            String pendingMessage = JSONUtils.optString(pendingBillObj, "pendingMessage");


                            // Home opens only when all three notices are empty: a blank birthday,
                            // zero expiring services and a blank pendingMessage. A birthday alone,
                            // for example, sends the member to CheckInDetailsActivity instead.
                            if (memberBirthday.equals("") && serviceArr.length() <= 0 && pendingMessage.equals("")) {
                                Intent intent = new Intent(mContext, HomeActivity.class);
                                // CLEAR_TASK together with NEW_TASK makes HomeActivity the root of
                                // a new task, removing this activity and those under it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ClockinActivity.this, CheckInDetailsActivity.class);
                                // These three extras are exactly the strings
                                // CheckInDetailsActivity parses; the array and the object are
                                // passed as JSON text.
                                intent.putExtra("mem_bd", memberBirthday);
                                intent.putExtra("mem_exp_serv", serviceArr.toString());
                                intent.putExtra("pending_bill", pendingBillObj.toString());
                                startActivity(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            webRequest.execute();

        } else {
            MyApp.showToast(mContext, "Please select the service");

        }
    }

    @Override
    public void serviceSelected(String serviceId, int type) {
        mServiceId = serviceId;
        if ( type == 1)
            mRecyclerView.setAdapter(mServiceAdapter);
        else if ( mClassesAdapter != null)
            mClassesList.setAdapter(mClassesAdapter);
    }

}
