/*
 * Gives every screen a shared shell: onCreate installs activity_base (toolbar, swipe-refresh
 * container, bottom bar), and the overridden setContentView inflates each subclass layout into the
 * containerLayout frame instead of replacing the window. Subclasses must call super.onCreate
 * before setContentView, because the override relies on views found there. Toolbar colours come
 * from stored business preferences, and the back and logout controls go to back navigation and app
 * logout. Pull-to-refresh is handed to the abstract onRefreshComplete, and revealActivity and
 * unRevealActivity run a circular reveal on the root view, sharing the stored centre point.
 */
package com.renromex.attendance.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public RelativeLayout mLayActionBarIcon,mLayActionBar;
    public TextView tvBack,tvTitle,tvLogout;
    public ImageView ivBack,ivLogout;
    public LinearLayout layParent;
    public Button mPrevious, mNext;
    public LinearLayout mBottomLay;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    public AppBarLayout appBarLayout;
    public Toolbar toolbar;

    Context mContext;

    private View mRootLayout;
    private int revealX;
    private int revealY;

    public static String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors process every view inflated through
        // this activity, including subclass layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly to bypass the override below, which expects
        // containerLayout to exist already.
        super.setContentView(R.layout.activity_base);
        mContext = this;
        // Hides the soft keyboard if some view already holds focus when the screen is created.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBar);
        layParent = findViewById(R.id.layParent);
        mRootLayout = findViewById(R.id.rootLayout);

        tvBack = toolbar.findViewById(R.id.tvBack);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvLogout = toolbar.findViewById(R.id.tvLogout);
        ivBack = toolbar.findViewById(R.id.ivBack);
        ivLogout = toolbar.findViewById(R.id.ivLogout);
        tvLogout = toolbar.findViewById(R.id.tvLogout);
        mLayActionBarIcon = toolbar.findViewById(R.id.actionBarIcon);
        mLayActionBar = toolbar.findViewById(R.id.actionBar);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mBottomLay = findViewById(R.id.layBottom);

        // The toolbar uses the icon variant of the action bar; the plain variant stays hidden.
        mLayActionBar.setVisibility(View.GONE);
        mLayActionBarIcon.setVisibility(View.VISIBLE);
        // The bottom bar stays visible only when MyApp.isRenroMexCommon() returns true.
        if(!MyApp.isRenroMexCommon())
        {
            mBottomLay.setVisibility(View.GONE);
        }

        // From here on tvTitle points at the title inside the visible icon bar, so setTitle and
        // the theme colour both act on that view.
        tvTitle = toolbar.findViewById(R.id.tvTitleIcon);
        // The base class never stops the spinner itself; each onRefreshComplete implementation
        // must call setRefreshing(false).
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        onRefreshComplete();
                    }
                }
        );

        // Runs after tvTitle is reassigned, so the text colour reaches the icon-bar title.
        setBusinessThemeColor();
        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }
    /**
     * Stores the centre so unRevealActivity can shrink back to the same point. The end radius is
     * 1.1 times the larger side, for example 1920 × 1.1 = 2112 px on a 1080 × 1920 root. It must
     * run after layout, because an unmeasured root gives width and height 0 and so a radius of 0.
     */
    protected void revealActivity(int x, int y){
        revealX = x;
        revealY = y;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float finalRadius = (float) (Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.1);
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, x, y, 0, finalRadius);
            circularReveal.setDuration(400);
            circularReveal.setInterpolator(new AccelerateInterpolator());
            mRootLayout.setVisibility(View.VISIBLE);
            circularReveal.start();
        } else {
            finish();
        }
    }

    /**
     * Shrinks the root into revealX/revealY, the point revealActivity grew it from, then finishes.
     */
    protected void unRevealActivity()
    {
        // Below Lollipop the activity simply finishes, with no animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            float finalRadius = (float) (Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.1);
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout,
                    revealX, revealY, finalRadius, 0);
            circularReveal.setDuration(400);
            // The listener holds back finish until the shrink has ended, and hides the root first.
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRootLayout.setVisibility(View.INVISIBLE);
                    finish();
                }
            });
            circularReveal.start();
        }
    }

    public void showNext() {
        mNext.setVisibility(View.VISIBLE);
        mNext.setText(getString(R.string.next));
    }

    /**
     * Besides showing the previous button, this relabels the next button with the save-bill
     * string.
     */
    public void showPrevious() {
        mPrevious.setVisibility(View.VISIBLE);
        mNext.setText(getString(R.string.save_bill));
    }

    public void updateText() {
        mNext.setText(getString(R.string.save_bill));
    }

    public void hideNext() {
        mNext.setVisibility(View.GONE);
    }

    public void hidePrevious() {
        mPrevious.setVisibility(View.GONE);
    }

    @SuppressLint("RestrictedApi")
    private void setBusinessThemeColor()
    {
        String textColor  = PrefUtils.getPreference(mContext, "business_text_color");
        String headerColor  = PrefUtils.getPreference(mContext, "business_header_color");

        toolbar.setBackgroundColor(Utils.parseColor(mContext, headerColor, R.color.lightGray));

        int darkColor = Utils.parseColor(mContext, textColor, R.color.black);

        tvBack.setTextColor(darkColor);
        tvTitle.setTextColor(darkColor);
        tvLogout.setTextColor(darkColor);
    }

    @Override
    public void setContentView(int layResID) {
        final FrameLayout frameLayout = findViewById(R.id.containerLayout);
        final View view = getLayoutInflater().inflate(layResID, (ViewGroup) mRootLayout, false);
        frameLayout.addView(view);
    }

    public void setTitle(final String title) {
        tvTitle.setText(title);
    }

    /**
     * INVISIBLE keeps the back text's space, so the title does not shift; ivBack is left
     * unchanged.
     */
    public void enableBackBtn(final boolean enable){
        if(enable)
            toolbar.findViewById(R.id.tvBack).setVisibility(View.VISIBLE);
        else
            toolbar.findViewById(R.id.tvBack).setVisibility(View.INVISIBLE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Calls super.onBackPressed directly, so the toolbar back controls skip any subclass override
     * of onBackPressed.
     */
    private void backPressed(){
        super.onBackPressed();
    }
    /**
     * Runs the app-wide logout, then closes this screen.
     */
    private void logout(){
        MyApp.appLogout(mContext);
        finish();
    }
    /**
     * Called on pull-to-refresh; the implementer is responsible for stopping the spinner.
     */
    public abstract void onRefreshComplete();
}
