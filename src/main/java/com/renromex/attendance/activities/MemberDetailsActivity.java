/*
 * Shows the members of one class for check-in and lets staff find a member by attendance id,
 * mobile number or name. onCreate sets up the list and search box, then exec_ClassMemberDisplay
 * fetches today's members for the class id passed in the intent and fills mMemberDetailList. The
 * adapter always binds rows from mMemberDetailDuplicateList, so every search path has to point
 * that field at the list it hands to setData. Tapping a row's check-in button calls initCheckIn,
 * which posts a clock request and, on success, returns to ClassDetailsActivity and closes this
 * screen.
 */
package com.renromex.attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.Models.MemberDetailModel;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.RecyclerViewAdapter;
import com.renromex.attendance.RecyclerViewDivider;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDetailsActivity extends BaseActivity {

    Context mContext;
    SearchView searchView;
    /**
     * Every member from the last load; each search filters this list and clearing the search shows
     * it again.
     */
    ArrayList<MemberDetailModel> mMemberDetailList = new ArrayList<>();
    /**
     * The list the row binder reads by position; it must be the same list last passed to setData,
     * or a row can show or check in a different member.
     */
    ArrayList<MemberDetailModel> mMemberDetailDuplicateList = new ArrayList<>();
    ArrayList<MemberDetailModel> filteredList = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Intent extra key whose value chooses which class's members are requested.
     */
    static final String EXTRA_CLASS_ID = "class_id";
    static final String EXTRA_CLASS_DATE = "class_date";
    View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);
        mContext = this;

        content = findViewById(android.R.id.content);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(true);
        // Pull-to-refresh is switched off here; the member list is loaded once, from onCreate.
        mSwipeRefreshLayout.setEnabled(false);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.addItemDecoration(new RecyclerViewDivider(ContextCompat.getDrawable(mContext, R.drawable.line_divider)));
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerViewAdapter = new RecyclerViewAdapter(mContext, R.layout.member_details_row, new RecyclerViewAdapter.OnBindCallback() {
            @Override
            public void call(View holderView, int position) {
                // Rows are looked up in the currently bound list, not the full one, so positions
                // match the filtered view.
                final MemberDetailModel memModel = mMemberDetailDuplicateList.get(position);

                TextView tvMemberName = (TextView) holderView.findViewById(R.id.tvMemberName);
                TextView tvMemberMobile = (TextView) holderView.findViewById(R.id.tvMemberMobile);
                TextView tvAttdId = (TextView) holderView.findViewById(R.id.tvAttendanceId);
                TextView tvServiceDetails = (TextView) holderView.findViewById(R.id.tvServiceName);
                Button btnCheckIn = (Button) holderView.findViewById(R.id.btnCheckIn);
                AppCompatButton btnCheckOut = (AppCompatButton) holderView.findViewById(R.id.btnCheckOut);
                btnCheckIn.setTextColor(ContextCompat.getColor(mContext, R.color.darkgreen));
                btnCheckOut.setTextColor(ContextCompat.getColor(mContext, R.color.red));

                tvMemberName.setText(memModel.getMember_Name());
                tvMemberMobile.setText(memModel.getMember_Mobile());

                String snAttdId = memModel.getAttd_Id();
                // A member without an attendance id gets no id line instead of an empty one.
                if (snAttdId.equals(""))
                    tvAttdId.setVisibility(View.GONE);
                else
                    tvAttdId.setVisibility(View.VISIBLE);
                tvAttdId.setText(snAttdId);

                tvServiceDetails.setText(memModel.getServiceDetails());

                MyApp.setImageSrc(holderView, memModel.getMember_Image(), R.id.ivMemberImage);

                // Only a Check_Status of exactly "1" shows the check-in button; any other value
                // hides it.
                final boolean canCheckIn = (memModel.getCheck_Status().equals("1")) ? true : false;
                if (canCheckIn) {
                    btnCheckIn.setVisibility(View.VISIBLE);
                }
                else {
                    btnCheckIn.setVisibility(View.GONE);
                }

                btnCheckIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // canCheckIn is fixed when the row is bound; the button is only visible
                        // when it is true, so the toast branch is a guard.
                        if (canCheckIn)
                            initCheckIn(memModel);
                        else
                            MyApp.showToast(mContext, "Could not check in for this member");
                    }
                });
            }
        });
        recyclerView.setAdapter(recyclerViewAdapter);

        setSearchListener();

        // The load starts only after the adapter is attached, so the response can be handed
        // straight to it.
        exec_ClassMemberDisplay();
    }

    private void setSearchListener() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the collapsed search view opens it for typing, not only a tap
                // on its icon.
                searchView.setIconified(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                hideInputKeyboard();
                // Closing the search puts the full member list back in the view.
                recyclerViewAdapter.setData(mMemberDetailList);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A fresh list on each submit, so the list bound by an earlier search is left as
                // it was.
                filteredList = new ArrayList<>();

                query = query.toLowerCase();
                if (query.equals("")) {
                    hideInputKeyboard();
                    recyclerViewAdapter.setData(mMemberDetailList);
                }
                else {
                    // A member matches on an exact attendance id, an exact search mobile, or a
                    // name that starts with the query, all compared in lower case; for example
                    // "an" matches "Anita" but not "Joanna".
                    for (int i = 0; i < mMemberDetailList.size(); i++) {
                        if (mMemberDetailList.get(i).getAttd_Id().toLowerCase().equals(query.toLowerCase()) ||
                                mMemberDetailList.get(i).getSearch_Mobile().toLowerCase().equals(query.toLowerCase()) ||
                                mMemberDetailList.get(i).getMember_Name().toLowerCase().indexOf(query.toLowerCase()) == 0) {
                            filteredList.add(mMemberDetailList.get(i));
                        }
                    }

                    // The filtered list becomes the list the binder reads, so row positions and
                    // taps refer to the members shown.
                    mMemberDetailDuplicateList = new ArrayList<>();
                    mMemberDetailDuplicateList = filteredList;
                    recyclerViewAdapter.setData(mMemberDetailDuplicateList);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only clearing the text acts here; typing alone does not filter until the query
                // is submitted.
                if (s.equals("")) {
                    hideInputKeyboard();

                    mMemberDetailDuplicateList = new ArrayList<>();
                    // The bound list now refers to the same object as the full list, not a copy.
                    mMemberDetailDuplicateList = mMemberDetailList;

                    recyclerViewAdapter.setData(mMemberDetailList);
                }
                return true;
            }
        });
    }

    private void exec_ClassMemberDisplay() {
        String queryString = "";

        String accessKey = PrefUtils.getPreference(mContext, "access_key");
        // The class date sent is the device's current date in FRMT_YY_MM_DD form.
        String snClassDate = DateUtils.getCurrentDateFormat(DateUtils.FRMT_YY_MM_DD);
        String snClassId = Utils.intentGetExtra(getIntent(), EXTRA_CLASS_ID);

        queryString = JSONUtils.addQueryStringVals(queryString, "AccessKey", accessKey);
        queryString = JSONUtils.addQueryStringVals(queryString, "Class_Date", snClassDate);
        queryString = JSONUtils.addQueryStringVals(queryString, "Class_Id", snClassId);

        new WebRequest(content, "ClassMemberDisplay", queryString, true, true, false, new WebRequest.WebCallResponse() {
            @Override
            public void onWebCallResponse(String callResult, int status) {
                // Only a status above FAILED is treated as success. Any other status leaves the
                // list as it was.
                if (status > WebRequest.FAILED) {
                    try {
                        JSONObject jResp = new JSONObject(callResult);
                        // Each entry of the "Results" array becomes one member, appended to
                        // whatever mMemberDetailList already holds.
                        JSONArray jarray = jResp.getJSONArray("Results");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobj = jarray.getJSONObject(i);
                            MemberDetailModel mMemDetailModel = new MemberDetailModel();
                            mMemDetailModel.setBill_Id(JSONUtils.optString(jobj, "Bill_Id"));
                            mMemDetailModel.setMember_Id(JSONUtils.optString(jobj, "Member_Id"));
                            mMemDetailModel.setMember_Name(JSONUtils.optString(jobj, "Member_Name"));
                            mMemDetailModel.setSearch_Mobile(JSONUtils.optString(jobj, "Search_Mobile"));
                            mMemDetailModel.setMember_Mobile(JSONUtils.optString(jobj, "Member_Mobile"));
                            mMemDetailModel.setMember_Mail(JSONUtils.optString(jobj, "Member_Mail"));
                            mMemDetailModel.setMember_Image(JSONUtils.optString(jobj, "Member_Image"));
                            mMemDetailModel.setCheck_Status(JSONUtils.optString(jobj, "Check_Status"));
                            mMemDetailModel.setClockInStatus(JSONUtils.optString(jobj, "clockStatus"));
                            mMemDetailModel.setServiceDetails(JSONUtils.optString(jobj, "Service_Details"));
                            mMemDetailModel.setAttd_Id(JSONUtils.optString(jobj, "Attd_Id"));
                            mMemberDetailList.add(mMemDetailModel);

                            mMemberDetailDuplicateList = new ArrayList<>();
                            // Points the bound list at the full list on every row; after the loop
                            // both fields refer to one list.
                            mMemberDetailDuplicateList = mMemberDetailList;
                        }
                        // The adapter is updated once, after every row has parsed; a JSONException
                        // skips this call.
                        recyclerViewAdapter.setData(mMemberDetailDuplicateList);
                    }
                    catch (JSONException  jsonEx) {
                        jsonEx.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Posts a clock request with the member id, the bill id as Serviceid and the member's clock-in
     * status; if the request fails, nothing changes on this screen.
     */
    public void initCheckIn(final MemberDetailModel memberDetail) {
        String queryStr = "";

        queryStr = JSONUtils.addQueryStringVals(queryStr, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
        queryStr = JSONUtils.addQueryStringVals(queryStr, "Memberid", memberDetail.getMember_Id());
        queryStr = JSONUtils.addQueryStringVals(queryStr, "Serviceid", memberDetail.getBill_Id());
        queryStr = JSONUtils.addQueryStringVals(queryStr, "ClockinStatus", memberDetail.getClockInStatus());

        new WebRequest(content, "MemberClock", queryStr, true, true, false, new WebRequest.WebCallResponse() {
            @Override
            public void onWebCallResponse(String callResult, int status) {
                if (status > WebRequest.FAILED) {
                    Intent intent = new Intent(mContext, ClassDetailsActivity.class);
                    // CLEAR_TOP brings back a ClassDetailsActivity already in the task and removes
                    // the activities above it, including this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    MyApp.showToast(mContext, "You have checked-in");
                    // Closes this screen in case it is still on the stack after the new activity
                    // starts.
                    finish();
                }
            }
        }).execute();
    }

    private void hideInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search view's window token is used because the keyboard is only raised for the
        // search box.
        imm.hideSoftInputFromWindow(searchView.getWindowToken(),0);
    }

    /**
     * Empty because pull-to-refresh is switched off in onCreate.
     */
    @Override
    public void onRefreshComplete() {

    }
}
