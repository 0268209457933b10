/*
 * Branch start screen that greets the user with the saved business name and location and offers
 * buttons for a trial, members, staff, enquiries, branch change and logout. setCustomScreen
 * applies button visibility, text and background colours, and a background image from stored
 * preferences. Most taps set the static YoConstants.FROM and move on through
 * startIntentWithAnimation. That method plays an ActivitySwitcher exit animation, starts the
 * target with ANIMATION_IN set and then finishes this activity. onResume plays the matching entry
 * animation when this activity was itself launched with ANIMATION_IN or ANIMATION_OUT.
 */
package com.renromex.attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.animation.ActivitySwitcher;

public class ControlActivity extends AppCompatActivity implements View.OnClickListener {


    private Button mStartTrial;
    private ImageView mImageView;
    private TextView mWelcomeText;
    private Context mContext;
    private Button mEnquireNow,mForMembers,mForStaff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        mImageView=findViewById(R.id.imageView);
        mWelcomeText=findViewById(R.id.info);
        mStartTrial=findViewById(R.id.cardStartTrialLay);
        mEnquireNow=findViewById(R.id.btnEnquireNow);
        ConstraintLayout layButton=findViewById(R.id.layButton);
        mForMembers=findViewById(R.id.cardForMembersLay);
        mForStaff=findViewById(R.id.cardForStaffLay);
        // The %s puts the stored business name on its own line under the greeting.
        mWelcomeText.setText(String.format("Welcome To \n%s",PrefUtils.getPreference(this,"business_name")));
        ImageView ivBack = findViewById(R.id.ivBack);
        ImageView ivLogout = findViewById(R.id.ivLogout);
        TextView tvTitleIcon = findViewById(R.id.tvTitleIcon);
        RelativeLayout relativeLayout = findViewById(R.id.actionBarIcon);
        ivLogout.setImageDrawable(getResources().getDrawable(R.drawable.ic_logout_home));
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_select_brach_home));
        tvTitleIcon.setTextColor(getResources().getColor(R.color.white));
        tvTitleIcon.setText(PrefUtils.getPreference(this,"business_location"));
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.blackSemi));
        ivBack.setOnClickListener(this);
        mStartTrial.setOnClickListener(this);
        mForMembers.setOnClickListener(this);
        mForStaff.setOnClickListener(this);
        mEnquireNow.setOnClickListener(this);
        ivLogout.setOnClickListener(this);
        // mContext is assigned only here, before setCustomScreen, which reads every preference
        // through it; moving that call above this line would pass a null context.
        mContext = ControlActivity.this;
        setCustomScreen();
        // Only the button group fades in; the rest of the layout appears at once.
        layButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in));
    }

    private void setCustomScreen() {
        // The defaults differ: the trial button shows unless its flag is stored as false, while
        // the enquiry button stays hidden unless its flag is stored as true.
        if (PrefUtils.getPreference(mContext,"start_trial_status",true)){
            mStartTrial.setVisibility(View.VISIBLE);
        }else {
            mStartTrial.setVisibility(View.GONE);
        }
        if (PrefUtils.getPreference(mContext,"enquire_now_status",false)){
            mEnquireNow.setVisibility(View.VISIBLE);
        }else {
            mEnquireNow.setVisibility(View.GONE);
        }
        String image=PrefUtils.getPreference(mContext,"control_bg_image","");
        String welcomeTextColor=PrefUtils.getPreference(mContext,"welcome_tc","");
        // Each colour is read as a string preference and passed to Utils.parseColor together with
        // a resource colour for that element.
        int textColor=Utils.parseColor(mContext,welcomeTextColor, R.color.white);
        mWelcomeText.setTextColor(textColor);
        String startTrialBG=PrefUtils.getPreference(mContext,"start_trial_bg");
        int startBGColor=Utils.parseColor(mContext,startTrialBG, R.color.startTrialColor);
        // On Lollipop and later the button's background drawable is tinted, keeping its shape;
        // older versions replace the background with a flat colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setBackgroundTintList(mStartTrial, ColorStateList.valueOf(startBGColor));
        } else {
           mStartTrial.setBackgroundColor(startBGColor);
        }
        String startTxColor=PrefUtils.getPreference(mContext,"start_trail_tc");
        int startTxColorFinal=Utils.parseColor(mContext,startTxColor, R.color.white);
        mStartTrial.setTextColor(startTxColorFinal);


        String forMemBG=PrefUtils.getPreference(mContext,"for_members_bg");
        int formemBGColor=Utils.parseColor(mContext,forMemBG, R.color.forMembersColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setBackgroundTintList(mForMembers, ColorStateList.valueOf(formemBGColor));
        } else {
            mForMembers.setBackgroundColor(formemBGColor);
        }
        String forMemTxColor=PrefUtils.getPreference(mContext,"for_members_tc");
        int forMemTxColorFinal=Utils.parseColor(mContext,forMemTxColor, R.color.white);
        mForMembers.setTextColor(forMemTxColorFinal);


        String forStaffBGColor=PrefUtils.getPreference(mContext,"for_staff_bg");
        int forStaffBGColorr=Utils.parseColor(mContext,forStaffBGColor, R.color.forStaffColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setBackgroundTintList(mForStaff, ColorStateList.valueOf(forStaffBGColorr));
        } else {
            mForStaff.setBackgroundColor(forStaffBGColorr);
        }
        String forStaffTxColor=PrefUtils.getPreference(mContext,"for_staff_tc");
        int forStaffTxColorFinal=Utils.parseColor(mContext,forStaffTxColor, R.color.white);
        mForStaff.setTextColor(forStaffTxColorFinal);

        // The image is loaded only when the preference is non-empty; otherwise the layout's own
        // image stays.
        if (!image.equals("")){
            Picasso.with(this).load(image).into(mImageView);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.cardStartTrialLay:
                 // FROM is a static field set before each launch to record the button used: 1 for
                 // trial, 2 for members, 3 for staff.
                 YoConstants.FROM=1;
                 intent = new Intent(ControlActivity.this, MobileNumberActivity.class);
                 // The trial path also passes "from" = 2 as an extra to MobileNumberActivity.
                 intent.putExtra("from",2);
                 startIntentWithAnimation(intent);
                break;
            case R.id.ivLogout:
                MyApp.appLogout(this);
                // After logout this screen is finished, so Back cannot return to it.
                finish();
                break;
            case R.id.ivBack:
                // Branch change uses a plain start with a left-to-right transition and keeps this
                // activity in the stack, unlike the animated launches, which finish it.
                startActivity(new Intent(this, BranchActivity.class));
                overridePendingTransition(R.anim.enter_left_to_right, R.anim.exit_left_right);
                break;

            case R.id.cardForMembersLay:
                YoConstants.FROM=2;
                startIntentWithAnimation(new Intent(this, HomeActivity.class));
                break;
            case R.id.cardForStaffLay:
                YoConstants.FROM=3;
                startIntentWithAnimation(new Intent(this, HomeActivity.class));
                break;
            case R.id.btnEnquireNow:
                startIntentWithAnimation(new Intent(this, EnquireNowActivity.class));
                break;
        }
    }

    /**
     * Runs the exit animation on the container first and only starts the target once that
     * animation reports it has finished.
     */
    private void startIntentWithAnimation(final Intent intent) {
        // The extra asks the started activity to play the entry animation; this class itself
        // honours it in onResume.
        intent.putExtra("ANIMATION_IN", true);
        // NO_ANIMATION suppresses the system transition so it does not run on top of the
        // ActivitySwitcher one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ActivitySwitcher.animationOut(findViewById(R.id.container), getWindowManager(),
                new ActivitySwitcher.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                startActivity(intent);
                // This activity finishes 200 ms after the new one is started, which removes it
                // from the back stack.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });

    }

    @Override
    protected void onResume() {
        // onResume runs on every return to the foreground, so the entry animation replays each
        // time while the launching intent still carries the extra.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("ANIMATION_IN", false)) {
                ActivitySwitcher.animationIn(findViewById(R.id.rootLayout), getWindowManager());
            } else if (getIntent().getBooleanExtra("ANIMATION_OUT", false)) {
                ActivitySwitcher.animationOut2(findViewById(R.id.container), getWindowManager());
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
