/*
 * Lists the business's branches by city from JSON stored under "business_branch_json_data" and
 * lets the user pick one. populateBranch groups the "Results" entries by CityId, fills the city
 * spinner, and preloads the first city's branches into mLoginModel before setRecyclerViewAdapter
 * hands that list to the adapter. A spinner selection swaps in another city's list, and tapping a
 * row sends that branch's LoginModel to MyApp.execute_webService_selectBranch with this activity
 * as listener. The back button is gated by the "exit_frm_branch_activity" preference, and
 * onStartActivity opens the next screen in a cleared task.
 */
package com.renromex.attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.renromex.attendance.Models.BranchClass;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.RecyclerViewAdapter;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchActivity extends BaseActivity implements MyApp.ActivityListener, AdapterView.OnItemSelectedListener {


    Context mContext;

    View content;

    RecyclerView recyclerView;
    RecyclerViewAdapter mAdapter;

    ImageView ivBackBtn;

    LinearLayoutManager mLinearLayoutManager;
    /**
     * Starts as an empty object, so populateBranch still runs when parsing fails; the missing
     * "Results" then throws and is caught.
     */
    JSONObject extra_json_data = new JSONObject();

    /**
     * Branches of the selected city; each selection replaces it with that group's own list.
     */
    private ArrayList<BranchClass.LoginModel> mLoginModel = new ArrayList<>();

    private Spinner mSpinner;
    /**
     * City groups in HashMap iteration order, so the spinner order need not follow the JSON order.
     */
    private  ArrayList mArrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_branch);

        String json = null;
        mContext = this;

        content = findViewById(android.R.id.content);
        mSpinner = findViewById(R.id.cityList);
        recyclerView = findViewById(R.id.recyclerView);

        tvBack = findViewById(R.id.tvBack);
        // The text back control is hidden but keeps its listener; both it and ivBack go through
        // onBackPressed, so the exit-flag rule applies to each.
        tvBack.setVisibility(View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);

        try {
            json = PrefUtils.getPreference(mContext, "business_branch_json_data");
            // If the stored text is missing or not valid JSON, extra_json_data stays empty and no
            // branch is listed.
            extra_json_data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must run before setRecyclerViewAdapter, which passes the preloaded mLoginModel to the
        // adapter.
        populateBranch();

        setRecyclerViewAdapter();
    }

    private void setRecyclerViewAdapter() {

        mAdapter = new RecyclerViewAdapter(mContext, R.layout.branch_layout_row_new, new RecyclerViewAdapter.OnBindCallback() {
            @Override
            public void call(View view, final int position) {

                TextView tvBranchName = view.findViewById(R.id.tvBranchName);
                TextView tvBranchType = view.findViewById(R.id.tvBranchType);
                LinearLayout rootLayout = view.findViewById(R.id.rootLayout);

                BranchClass.LoginModel item = mLoginModel.get(position);
                tvBranchName.setText(item.getBussinessName());
                tvBranchType.setText(item.getLocation());

                // The row is tagged with its own model so the click handler reads the item bound
                // to that row; any other tag is ignored.
                rootLayout.setTag(item);
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof BranchClass.LoginModel) {
                            final BranchClass.LoginModel model = (BranchClass.LoginModel) v.getTag();
                            // The number 2 is passed through unchanged, and this activity is given
                            // as the ActivityListener.
                            MyApp.execute_webService_selectBranch(content, mContext, model, 2, BranchActivity.this);
                        }
                    }
                });

                ImageView arrowImg = (ImageView) view.findViewById(R.id.right_arrow);
                setDrawableTint(arrowImg);
            }
        });

        recyclerView.setAdapter(mAdapter);

        mAdapter.setData(mLoginModel);
    }

    private void populateBranch() {
        try {
            // A missing "Results" array throws here, which skips the spinner setup and leaves the
            // list empty.
            JSONArray jarray = extra_json_data.getJSONArray("Results");

            Map<String, BranchClass> hashMap = new HashMap<>();

            for (int i = 0; i < jarray.length(); i++) {

                JSONObject jsonObject = jarray.getJSONObject(i);

                String cityId = JSONUtils.optString(jsonObject, "CityId");
                String cityName = JSONUtils.optString(jsonObject, "CityName");

                // Grouping example: entries with CityId "1", "2" and "1" produce two groups, and
                // group "1" holds two branches. Putting an existing group back into the map only
                // replaces it with itself.
                BranchClass branchClass = hashMap.get(cityId);
                BranchClass.LoginModel loginModel = MyApp.getLoginModelFromJSON(jsonObject);

                if (branchClass != null) {
                    branchClass.getLoginModels().add(loginModel);
                } else {
                    branchClass = new BranchClass();
                    branchClass.setCityId(cityId);
                    branchClass.setCityName(cityName);

                    ArrayList<BranchClass.LoginModel> mLoginModels = new ArrayList<>();
                    mLoginModels.add(loginModel);

                    branchClass.setLoginModels(mLoginModels);
                }
                hashMap.put(cityId, branchClass);
            }
            //convert hashMap to arrayList
            mArrayList = new ArrayList(hashMap.values());

            // ArrayAdapter shows each BranchClass in the spinner using its toString text.
            ArrayAdapter<BranchClass> dataAdapter = new ArrayAdapter<BranchClass>(getApplicationContext(),
                    R.layout.custom_spinner, mArrayList);

            mSpinner.setAdapter(dataAdapter);
            mSpinner.setOnItemSelectedListener(this);

            // With no result the list stays empty. Index 0 fills the list before the spinner
            // reports a selection.
            if (mArrayList.isEmpty())
                return;
            BranchClass branchClass = (BranchClass) mArrayList.get(0);
            mLoginModel = branchClass.getLoginModels();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Recolours the row arrow. When the vector cannot be created, the image keeps whatever the
     * layout set. mutate keeps the tint from spreading to other users of the same drawable.
     */
    private void setDrawableTint(ImageView arrowImg) {
        VectorDrawableCompat arrowVector = VectorDrawableCompat.create(mContext.getResources(), R.drawable.arrow, mContext.getTheme());
        if (arrowVector != null) {
            Drawable wrapped = DrawableCompat.wrap(arrowVector);
            DrawableCompat.setTint(wrapped.mutate(), ContextCompat.getColor(mContext, R.color.arrowColor));

            arrowImg.setImageDrawable(wrapped);
        }
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onBackPressed() {
        backBtnPress();
    }

    /**
     * "exit_frm_branch_activity" defaults to "1". For any value other than "0", back is swallowed
     * and the flag is written back as "1". Only "0" lets back leave: to ControlActivity when
     * isRenroMexCommon, otherwise as a normal back.
     */
    private void backBtnPress() {
        String exit_flag = PrefUtils.getPreference(mContext, "exit_frm_branch_activity", "1");
        if (!exit_flag.equals("0")) {
            PrefUtils.setPreference(mContext, "exit_frm_branch_activity", "1");
        } else {


            if (MyApp.isRenroMexCommon())
                onStartActivity();
            else
                super.onBackPressed();


        }
    }

    @Override
    public void onStartActivity() {

        // Start Next Activity
        Intent mIntent;
        // Next screen: ControlActivity for the isRenroMexCommon build, HomeActivity otherwise.
        if (MyApp.isRenroMexCommon())
            mIntent = new Intent(mContext, ControlActivity.class);
        else
        mIntent = new Intent(mContext, HomeActivity.class);
        // Clear the existing task and start the next activity in a new one
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions follow mArrayList order. The chosen city's list replaces mLoginModel and is
        // passed to the adapter, which mAdapter must already hold by the time the spinner reports
        // a selection.
        BranchClass item = (BranchClass) adapterView.getAdapter().getItem(position);
        mLoginModel = item.getLoginModels();
        mAdapter.setData(mLoginModel);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
