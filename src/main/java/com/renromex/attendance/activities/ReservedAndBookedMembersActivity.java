/*
 * Shows the members booked into one class and lets staff open check-in for that class. The class
 * arrives as a serialized ClassModel in the "model" extra. Its id drives exec_ClassDisplay, which
 * posts AllMemberClassAttendance through WebRequest, parses "Results" into mMemberList, and hands
 * that list to the RecyclerViewAdapter; pull-to-refresh runs it again. Check-in is a
 * CheckInFragment added over R.id.rootLayout and put on the back stack. Both the toolbar's back
 * text and the hardware back button pop that fragment if it is showing, and finish the activity
 * otherwise.
 */
package com.renromex.attendance.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.CheckInFragment;
import com.renromex.attendance.Models.ClassModel;
import com.renromex.attendance.Models.MemberListModel;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.RecyclerViewAdapter;
import com.renromex.attendance.RecyclerViewDivider;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.WebRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservedAndBookedMembersActivity extends BaseActivity {

    /**
     * Set to this at the start of onCreate, before any view setup that uses it.
     */
    Context mContext;
    TextView tvCurrentDate;
    RecyclerView recyclerView;
    /**
     * The activity's content root; WebRequest receives it as its view.
     */
    View content;
    LinearLayoutManager linearLayoutManager;
    private String mClassId;
    private ClassModel classModel;
    /**
     * Backing list for the adapter. Each successful load clears and refills it, and the bind
     * callback reads it by position.
     */
    ArrayList<MemberListModel> mMemberList = new ArrayList<>();
    RecyclerViewAdapter recyclerViewAdapter;
    FragmentManager mManager;

    @Override
    public void onRefreshComplete() {
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        exec_ClassDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_details);
        mContext = this;
        // The class-details layout is reused here, so its date line and divider are hidden below.
        super.setTitle(getString(R.string.booked_members));

        tvCurrentDate = (TextView) findViewById(R.id.tvCurrentDate);
        View divider = findViewById(R.id.divider);
        tvCurrentDate.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        content = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.addItemDecoration(new RecyclerViewDivider(ContextCompat.getDrawable(mContext, R.drawable.line_divider)));
        recyclerView.setLayoutManager(linearLayoutManager);

        Intent intent = getIntent();
        // getSerializableExtra returns null when "model" is absent, so this screen must be started
        // with that extra set.
        ClassModel classModel = (ClassModel) intent.getSerializableExtra("model");
        mClassId = classModel.getClass_Id();
        // The class name goes into tvCurrentDate even though that view was hidden just above.
        tvCurrentDate.setText(classModel.getClass_Name());
        // The platform (android.app) FragmentManager, matching the android.app.Fragment type that
        // onBackPress checks.
        mManager = getFragmentManager();
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same path as the hardware back button.
                onBackPress();
            }
        });
        exec_ClassDisplay();

        // Fills each row from mMemberList by position, so the row count must come from the same
        // list that setData receives.
        recyclerViewAdapter = new RecyclerViewAdapter(mContext, R.layout.member_item_row, new RecyclerViewAdapter.OnBindCallback() {
            @Override
            public void call(View v, int position) {
                final MemberListModel model = mMemberList.get(position);
                TextView tvName = (TextView) v.findViewById(R.id.tvMemberName);
                TextView tvPhone = (TextView) v.findViewById(R.id.tvMobileNumber);
                AppCompatButton btnEnter = (AppCompatButton) v.findViewById(R.id.btnEnter);
                RelativeLayout rootLayout = (RelativeLayout) v.findViewById(R.id.rootLayout);

                tvName.setText(model.getMemberName());
                tvPhone.setText(model.getMemberMobile());

                // Rows alternate colors by index. Example: positions 0 and 2 are light gray,
                // positions 1 and 3 are white.
                boolean isEven = position%2 == 0;

                rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, isEven ? R.color.lightGray : R.color.white));
                rootLayout.setTag(model);
                btnEnter.setTag(model);
                btnEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens check-in for the class from the intent, not for the member in this
                        // row. The row's member model is kept only in the view tags.
                        startMemberDetailFragment(classModel);
                    }
                });
                // A tap on the whole row opens check-in only when isRenroMexCommon() is true.
                // Otherwise only the Enter button does.
                if(MyApp.isRenroMexCommon()){
                    rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startMemberDetailFragment(classModel);
                        }
                    });
                }
            }
        });

        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * color is a color-state-list resource id used as the tint. API 21 exactly uses the View's
     * own setter; every other level goes through ViewCompat.
     */
    private void updateButton(AppCompatButton button, String s, int color) {
        button.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            button.setBackgroundTintList(ContextCompat.getColorStateList(this, color));
        }else{
            ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, color));
        }
        button.setText(s);
    }

    /**
     * Only a Check_Status of exactly "1" opens check-in. Any other value, such as "0", shows a
     * toast instead. equals is called on the status, so it must not be null.
     */
    private void startMemberDetailFragment(ClassModel model) {
        String check_status = model.getCheck_Status();
        if(check_status.equals("1")) {
            FragmentTransaction transaction = mManager.beginTransaction();
            // The fragment is added on top of rootLayout rather than replacing it, and
            // addToBackStack lets onBackPress remove it with popBackStack. The arguments are the
            // class id, its start time and 0.
            transaction.add(R.id.rootLayout, CheckInFragment.newInstance(model.getClass_Id(), model.getStart_Time(), 0));
            transaction.addToBackStack(null);
            transaction.commit();
        }else{
            MyApp.showToast(mContext, "Check-in not available");
        }
    }

    private void exec_ClassDisplay(){
        // The query string is built up from empty through JSONUtils.addQueryStringVals, one key at
        // a time.
        String queryString = "";
        queryString = JSONUtils.addQueryStringVals(queryString, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
        queryString = JSONUtils.addQueryStringVals(queryString, "Class_id", mClassId);
        WebRequest webRequest = new WebRequest(content, "AllMemberClassAttendance", queryString, true, true,false, new WebRequest.WebCallResponse() {
            @Override
            public void onWebCallResponse(String result, int type) {
                // Only a type above FAILED is parsed. With NO_REPLY or FAILED the list is
                // left unchanged.
                if(type > WebRequest.FAILED){
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONArray array = object.getJSONArray("Results");
                        // The list is cleared only after "Results" parses, so a reply without that
                        // array keeps the old list. An exception inside the loop leaves the list
                        // partly filled and skips setData.
                        mMemberList.clear();
                                for (int i = 0; i<array.length();i++ ) {
                                    JSONObject memberObject = array.getJSONObject(i);
                                    // Only the name, mail and mobile fields are read for each
                                    // member; nothing else from the entry is kept.
                                    String memberName = JSONUtils.optString(memberObject, "memberName");
                                    String memberEmail = JSONUtils.optString(memberObject, "memberMail");
                                    String memberPhoneNumber = JSONUtils.optString(memberObject, "memberMobile");
                                    MemberListModel memberListModel = new MemberListModel();
                                    memberListModel.setMemberName(memberName);
                                    memberListModel.setMemberMobile(memberPhoneNumber);
                                    memberListModel.setMemberMail(memberEmail);
                                    mMemberList.add(memberListModel);
                                }
                        // The same list instance is handed over on every load, so the adapter and
                        // this activity share it.
                        recyclerViewAdapter.setData(mMemberList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        webRequest.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    private void onBackPress(){
        // Checks which fragment sits in rootLayout. Example: while a CheckInFragment is showing,
        // back pops just that fragment; otherwise the activity finishes.
        Fragment fragment = mManager.findFragmentById(R.id.rootLayout);
        if(!(fragment instanceof CheckInFragment)) {
            finish();
        }else{
            mManager.popBackStack();
        }
    }
}
