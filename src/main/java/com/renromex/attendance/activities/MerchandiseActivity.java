/*
 * Shows two tabs for one member: one to add kits and one listing kits already offered. The member
 * id comes from the intent and is passed to the fragment built for each tab. SectionsPagerAdapter
 * builds the two fragments for a ViewPager that is wired to a TabLayout; tabs are fixed on large
 * screens and scrollable on smaller ones. When the activity is recreated, the fragments the
 * fragment manager kept are collected into mFragments. Most listener callbacks do nothing here,
 * and onFailure shows its message as a toast.
 */
package com.renromex.attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.tabs.TabLayout;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.fragments.ViewMerchandiseFragment;
import com.renromex.attendance.fragments.ViewOfferedFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchandiseActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        Utils.ImageUploadListener, SignaturePad.OnSignedListener {

    private static final String FORM_RESPONSE = "formResponse";
    private static final String FRAG_SIZE = "fragSize";
    private TabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Set only when getItem builds page 1.
     */
    private ViewOfferedFragment mViewOfferedFragment;
    private String mMemberId;
    /**
     * Fragments the fragment manager kept across recreation, keyed by their place in its list; it
     * is filled only when there is saved state, and getPages returns it.
     */
    Map<Integer, Fragment> mFragments = new HashMap<>();

    @Override
    public void onRefreshComplete() {
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_tab);
        // Pull-to-refresh is off, so onRefreshComplete only stops a refresh that is already
        // running.
        mSwipeRefreshLayout.setEnabled(false);

        // getCurrentFocus is null when no view has focus, so the keyboard is hidden only when one
        // does.
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mSlidingTabLayout = (TabLayout) findViewById(R.id.sTab);
        tvTitle.setText("ZEN STUDIO KITS");

        if (getIntent().getExtras() != null) {
            // Stays null when the intent has no extras, and is passed as it is to both tab
            // fragments.
            mMemberId = getIntent().getExtras().getString(YoConstants.MEMBER_ID);
        }

        if (savedInstanceState != null) {
            // The index in the fragment manager's list becomes the key, so keys follow that list's
            // order, not tab positions.
            List<Fragment> listFragments = getSupportFragmentManager().getFragments();
            int count = listFragments.size();
            if (count != 0) {
                for (int i = 0; i < count; i++)
                    mFragments.put(i, listFragments.get(i));
            }
        }

        // Large and extra-large screens get fixed tabs that share the width; other screens scroll
        // the tabs.
        if (isTablet(this))
            mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
        else
            mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Give the TabLayout the ViewPager
        mSlidingTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(this);
    }

    public boolean isTablet(Context context) {
        // The size bits are masked out of screenLayout first; a phone reporting
        // SCREENLAYOUT_SIZE_NORMAL gives false for both checks, so isTablet returns false.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFailure(String message) {
        // Upload failures are reported as a short toast of the message passed in.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(int type, String message) {

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStartSigning() {

    }

    @Override
    public void onSigned() {

    }

    @Override
    public void onClear() {

    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding
     * to one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Indexed by page position, so its length must match getCount.
         */
        private String title[] = {"ADD KITS", "KITS OFFERED"};

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;

            // getCount is 2, so only positions 0 and 1 are asked for; any other position returns
            // null.
            switch (position) {
                case 0:
                    fragment = ViewMerchandiseFragment.newInstance(mMemberId);
                    break;

                case 1:
                    fragment = ViewOfferedFragment.newInstance(mMemberId);
                    // Kept so the activity holds the offered-kits page it created.
                    mViewOfferedFragment = (ViewOfferedFragment) fragment;
                    break;

                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the title array directly, with no range check.
            return title[position];
        }

        public Map<Integer, Fragment> getPages() {
            return mFragments;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    /**
     * Reads the new_enquiry.json asset into a UTF-8 string, or returns null if it cannot be read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("new_enquiry.json");
            // available() is taken as the whole size of the asset, and a single read call fills
            // the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
}
