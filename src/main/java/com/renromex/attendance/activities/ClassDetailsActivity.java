/*
 * Lists today's classes and lets a member enter check-in for one of them. exec_ClassDisplay sends
 * the access key and today's date to ClassDisplay, rebuilds mClassModelList from the Results array
 * and hands it to the adapter, whose bind callback fills each row. Check-in controls appear only
 * when MyApp.isRenroMexCommon() is true. The Enter button and the row both route through
 * startMemberDetailFragment, which opens MemberDetailsActivity only for classes whose Check_Status
 * is "1". A pull to refresh repeats the request.
 */
package com.renromex.attendance.activities;

import android.app.Fragment;
import android.app.FragmentManager;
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
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.RecyclerViewAdapter;
import com.renromex.attendance.RecyclerViewDivider;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.WebRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailsActivity extends BaseActivity {

    TextView tvCurrentDate;
    View content;

    RecyclerViewAdapter recyclerViewAdapter;
    ArrayList<ClassModel> mClassModelList = new ArrayList<>();

    Context mContext;

    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    FragmentManager mManager;

    @Override
    public void onRefreshComplete() {
        // Stops the spinner first, then reloads; the new data reaches the adapter through the same
        // callback as the first load.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        exec_ClassDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_details);
        mContext = this;
        super.setTitle(getString(R.string.class_title));

        tvCurrentDate = (TextView) findViewById(R.id.tvCurrentDate);
        content = findViewById(android.R.id.content);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mContext);

        recyclerView.addItemDecoration(new RecyclerViewDivider(ContextCompat.getDrawable(mContext, R.drawable.line_divider)));
        recyclerView.setLayoutManager(linearLayoutManager);
        // The heading shows today's date in FRMT_DD_MM_YY, while the request sends it in
        // FRMT_YY_MM_DD.
        tvCurrentDate.setText(DateUtils.getCurrentDateFormat(DateUtils.FRMT_DD_MM_YY));

        mManager = getFragmentManager();

        TextView tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        // The request is issued before recyclerViewAdapter is assigned below, and its callback
        // calls setData on that field. The field must therefore be set by the time a response
        // arrives.
        exec_ClassDisplay();

        recyclerViewAdapter = new RecyclerViewAdapter(mContext, R.layout.class_details_row,
                new RecyclerViewAdapter.OnBindCallback() {
                    @Override
                    public void call(View v, int position) {

                        // Positions index mClassModelList directly, which is the list last passed
                        // to setData.
                        ClassModel classModel = mClassModelList.get(position);

                        TextView tvClassName = (TextView) v.findViewById(R.id.tvClassName);
                        TextView tvStaffName = (TextView) v.findViewById(R.id.tvStaffName);
                        TextView tvClassDate = (TextView) v.findViewById(R.id.tvClassDate);
                        final AppCompatButton btnEnter = (AppCompatButton) v.findViewById(R.id.btnEnter);
                        RelativeLayout rootLayout = (RelativeLayout) v.findViewById(R.id.rootLayout);

                        tvClassName.setText(classModel.getClass_Name());
                        tvStaffName.setText(classModel.getStaff_Name());
                        tvClassDate.setText(classModel.getStart_Time() + " - " + classModel.getEnd_Time());

                        // Apply Alternative colors for Cell
                        boolean isAlternative = position % 2 == 0;
                        rootLayout.setBackgroundColor(ContextCompat.getColor(mContext,
                                isAlternative ? R.color.lightGray : R.color.white));

                        // Each clickable view carries its model as a tag, so a click reads the
                        // model bound to that view at click time rather than a captured position.
                        rootLayout.setTag(classModel);
                        btnEnter.setTag(classModel);

                        if (MyApp.isRenroMexCommon()) {
                            // Status "1" shows a green Check in button and "0" hides it. Any other
                            // value shows a red Class full button that still responds to taps.
                            switch (classModel.getCheck_Status()) {
                                case "1":
                                    updateButton(btnEnter, "Check in", R.color.green);
                                    break;
                                case "0":
                                    btnEnter.setVisibility(View.GONE);
                                    break;
                                default:
                                    updateButton(btnEnter, "Class full", R.color.red);
                            }
                        } else {
                            btnEnter.setVisibility(View.GONE);
                        }

                        // A tap on Class full also reaches startMemberDetailFragment, which then
                        // only shows the not-available toast.
                        btnEnter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClassModel model = (ClassModel) v.getTag();
                                startMemberDetailFragment(model);
                            }
                        });

                        // The whole row is tappable only when MyApp.isRenroMexCommon() is true;
                        // otherwise no row listener is set here.
                        if (MyApp.isRenroMexCommon()) {
                            rootLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClassModel model = (ClassModel) v.getTag();
                                    startMemberDetailFragment(model);
                                }
                            });
                        }

                    }
                }
        );
        recyclerView.setAdapter(recyclerViewAdapter);

    }

    /**
     * Makes the button visible first because a recycled row may have been hidden for a status "0"
     * class. On API 21 exactly, the framework tint setter is called; every other level goes
     * through ViewCompat.
     */
    private void updateButton(AppCompatButton btn, String textBtn, int color) {
        btn.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            btn.setBackgroundTintList(ContextCompat.getColorStateList(this, color));
        } else {
            ViewCompat.setBackgroundTintList(btn, ContextCompat.getColorStateList(this, color));
        }
        btn.setText(textBtn);
    }

    /**
     * Only status "1" opens MemberDetailsActivity, passing the class id and the class start time
     * as the class date. Every other status shows a toast and does not navigate.
     */
    private void startMemberDetailFragment(final ClassModel classModel) {

        if (classModel.getCheck_Status().equals("1")) {
            Intent intent = new Intent(mContext, MemberDetailsActivity.class);
            intent.putExtra(MemberDetailsActivity.EXTRA_CLASS_ID, classModel.getClass_Id());
            intent.putExtra(MemberDetailsActivity.EXTRA_CLASS_DATE, classModel.getStart_Time());
            startActivity(intent);
        } else {
            MyApp.showToast(mContext, "Check-in not available");
        }

    }

    /**
     * The query string is built by appending AccessKey and then Start_Date to an empty string
     * through JSONUtils.addQueryStringVals.
     */
    private void exec_ClassDisplay() {

        String mainData = "";
        mainData = JSONUtils.addQueryStringVals(mainData, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
        mainData = JSONUtils.addQueryStringVals(mainData, "Start_Date", DateUtils.getCurrentDateFormat(DateUtils.FRMT_YY_MM_DD));

        WebRequest webRequest = new WebRequest(content,
                "ClassDisplay", mainData,
                true, true, false, new WebRequest.WebCallResponse() {
            @Override
            public void onWebCallResponse(String response, int code) {

                // Only codes above FAILED are treated as a result. For other codes the list is left
                // as it was.
                if (code > WebRequest.FAILED) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray results = jsonObject.getJSONArray("Results");

                        // The list is cleared only after Results is found, so a response without
                        // it keeps the old rows. Clearing before the refill keeps a refresh from
                        // doubling entries.
                        mClassModelList.clear();
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject classObject = results.getJSONObject(i);
                            ClassModel model = new ClassModel();
                            model.setClass_Id(JSONUtils.optString(classObject, "Class_Id"));
                            model.setClass_Name(JSONUtils.optString(classObject, "Class_Name"));
                            model.setStaff_Name(JSONUtils.optString(classObject, "Staff_Name"));
                            model.setStart_Time(JSONUtils.optString(classObject, "Start_Time"));
                            model.setEnd_Time(JSONUtils.optString(classObject, "End_Time"));
                            model.setCheck_Status(JSONUtils.optString(classObject, "Check_Status"));
                            mClassModelList.add(model);
                        }

                        // If any element fails to parse, control jumps to the catch and setData is
                        // not called for this response.
                        recyclerViewAdapter.setData(mClassModelList);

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


    /**
     * Shared by the back key and the on-screen back label. If the fragment in the rootLayout
     * container is a CheckInFragment it is popped off the back stack; otherwise the activity
     * closes.
     */
    private void onBackPress() {
        Fragment fragment = mManager.findFragmentById(R.id.rootLayout);
        if (!(fragment instanceof CheckInFragment)) {
            finish();
        } else {
            mManager.popBackStack();
        }
    }
}
