/*
 * Shows the dashboard: a two-column grid filled by DashBoardAdapter, under a banner coloured and
 * labelled from business settings stored in preferences. MyApp.isRenroMexCommon() picks the
 * layout, back icon, title and where the back icon leads, either an animated transition via
 * MyApp.startIntentWithAnimation or BranchActivity. onResume plays an entry or exit animation when
 * the launching intent flags one.
 */
package com.renromex.attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.adapter.DashBoardAdapter;
import com.renromex.attendance.animation.ActivitySwitcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen. Layout, back icon and title all depend on MyApp.isRenroMexCommon().
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private View mContent;
    RelativeLayout layoutAddMember, layoutAddEnquiry, layoutRequest,
            layoutRefer, layoutPurchase, layoutClasses, layoutViewProfile, layoutCheckInOut;
    public static final String EXTRA_FLAG_VISIBILITY = "back_button_visible";
    /**
     * Stored as a string in preferences and parsed here; backBtnPress only returns to branch
     * selection when it is greater than 1.
     */
    int branchCount = 0;
    public static final String EXTRA_JSON_DATA = "json_Data";
    int mFrom = 0;
    Context mContext;
    private RelativeLayout layParent;
    private ImageView ivBusinessLogo;
    private TextView mTvBranch;
    private LinearLayout layBanner;

    @Override
    public void onRefreshComplete() {
        Log.i("OkHttp", "onRefreshComplete: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        if(MyApp.isRenroMexCommon()){
            setContentView(R.layout.activity_home_new_renromex);
        }else {
            setContentView(R.layout.activity_home_new);
        }

        mContext = this;
        // Integer.parseInt throws NumberFormatException if the stored value is not a plain
        // integer, which would stop onCreate here.
        branchCount = Integer.parseInt(PrefUtils.getPreference(mContext, "business_branch_count", "0"));
        mContent = findViewById(android.R.id.content);
        if(MyApp.isRenroMexCommon()){
            ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_update));
        }else {
            ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_select_brach));
        }
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // With swipe refresh disabled, onRefreshComplete has nothing to do but log.
        mSwipeRefreshLayout.setEnabled(false);

        if(MyApp.isRenroMexCommon()){
            // Only a FROM value of 2 shows the members title; every other value shows the staff
            // title.
            if(YoConstants.FROM == 2){
                tvTitle.setText(getResources().getString(R.string.for_members));
            }else {
                tvTitle.setText(getResources().getString(R.string.for_staff));
            }
        }else {
            tvTitle.setText("");
        }

        layParent = findViewById(R.id.llParentLayout);
        ivBusinessLogo = findViewById(R.id.ivBusinessLogo);
        layBanner = findViewById(R.id.layBanner);
        mTvBranch = findViewById(R.id.tvBranchLocality);
        setHeaderImage();
        RecyclerView recyclerView = findViewById(R.id.dashboard);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new DashBoardAdapter(this));
    }

    /**
     * Each stored colour string goes to Utils.parseColor together with a colour resource: white
     * for the banner, black for the branch text, accent for the parent layout. The logo loads only
     * when its URL is non-empty, showing a placeholder until it arrives.
     */
    private void setHeaderImage() {
        String mLogoUrl = PrefUtils.getPreference(mContext, "business_image", "");
        String mBannerBgColor = PrefUtils.getPreference(mContext, "business_banner_background_color", "");
        layBanner.setBackgroundColor(Utils.parseColor(mContext, mBannerBgColor, R.color.white));
        String mTextColor = PrefUtils.getPreference(mContext, "business_text_color");
        int mPrimaryColorInt = Utils.parseColor(mContext, mTextColor, R.color.black);
        mTvBranch.setTextColor(mPrimaryColorInt);
        String mBgColor = PrefUtils.getPreference(mContext, "business_logo_background_color");
        int mBgColorInt = Utils.parseColor(mContext, mBgColor, R.color.colorAccent);
        layParent.setBackgroundColor(mBgColorInt);
        String mLocation = PrefUtils.getPreference(mContext, "business_location");
        mTvBranch.setText(mLocation);
        layParent.setVisibility(View.VISIBLE);
        if (!mLogoUrl.equals("")) {
            Picasso.with(this).load(mLogoUrl).placeholder(R.drawable.ic_loding).into(ivBusinessLogo);
        }
    }

    @Override
    public void onClick(View view) {
        // Both the icon and the text trigger the same navigation.
        switch (view.getId()) {
            case R.id.ivBack:
            case R.id.tvBack:
                if(MyApp.isRenroMexCommon()){
                    MyApp.startIntentWithAnimation(this,findViewById(R.id.rootLayout));
                }else {
                    startActivity(new Intent(mContext,BranchActivity.class));
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        // ANIMATION_IN is checked before ANIMATION_OUT, and only ANIMATION_IN is removed, so the
        // entry animation does not replay on later resumes.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("ANIMATION_IN", false)) {
                ActivitySwitcher.animationIn(findViewById(R.id.rootLayout), getWindowManager());
            } else if (getIntent().getBooleanExtra("ANIMATION_OUT", false)) {
                ActivitySwitcher.animationOut2(findViewById(R.id.container), getWindowManager());
            }
            getIntent().removeExtra("ANIMATION_IN");
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back always uses the animated transition, whatever isRenroMexCommon() returns.
        MyApp.startIntentWithAnimation(this,findViewById(R.id.rootLayout));
    }

    /**
     * With more than one branch, it starts BranchActivity in a new task, clearing the existing
     * one, and forwards the JSON only if it parsed. A parse failure just drops that extra. With
     * one branch or none, it falls back to onBackPressed.
     */
    public void backBtnPress() {
        JSONObject mJsonData = null;
        String result = null;
        result = Utils.intentGetExtra(getIntent(), "json_data");
        try {
            mJsonData = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (branchCount > 1) {
            Intent intent = new Intent(mContext, BranchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (mJsonData != null) {
                intent.putExtra("json_data", mJsonData.toString());
            }
            startActivity(intent);
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the transition animation used when this screen is destroyed.
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }


}
