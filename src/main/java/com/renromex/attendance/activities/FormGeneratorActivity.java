/*
 * Builds a multi-page member or enquiry form from a server-supplied definition, collects the
 * answers from every page and posts them back. onCreate reads the launch extras, then either
 * restores the definition from saved state or fetches it with getForms, and setForm hands its
 * sections to SectionsPagerAdapter, which creates one FormFragment per section and caches it in
 * mFragments. A submit tap runs saveForm, which merges each page's values into mFormView and
 * chooses a route: new members go to TermsAndConditions for a signature, while updates and
 * enquiries go straight on. Each route re-enters saveForm with isPager false, which pads missing
 * parameters and hands the map to saveMember for the final post. The public static fields
 * REFFERED_ID and mChosenImage outlive the activity and are reset in onDestroy.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.tabs.TabLayout;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.FormResponse;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.fragments.FormFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FormGeneratorActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, Utils.ImageUploadListener, SignaturePad.OnSignedListener {
    /**
     * Sent with every save as Referred_Id; onDestroy resets it to empty.
     */
    public static String REFFERED_ID = "";
    /**
     * Launch extra "from": 0 selects the member form (add or update), and any other value selects
     * the enquiry form; each page also receives it as "type".
     */
    public static int mFrom;
    public static String mChosenImage;
    private static String FRAGMENT_TAG = "fragmentTag_";
    private static final String FORM_RESPONSE = "formResponse";
    private static final String FRAG_SIZE = "fragSize";
    private FormResponse mFormRes;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    private Button mSubmit;
    private SignaturePad mSignaturePad;
    private Map<String, String> mFormView = new HashMap<>();
    /**
     * mIsSignaturePad marks a final save as under way or a signature already taken: while true, a
     * submit tap still merges page values but stops before opening signing or saving again.
     * saveMember clears it whenever the save does not succeed.
     */
    private boolean mIsSign, mIsSignaturePad = false;
    /**
     * "0" means a new member; any other id switches the labels to update, skips the terms screen
     * and is posted as memberId.
     */
    private String mMemberId = "0";
    /**
     * Read from the launch extras only when adding a new member, and forwarded to BillActivity
     * after a successful save.
     */
    private int mIsFrom = -1;
    /**
     * Page fragments keyed by pager position; the adapter's getItem reads and fills it, and
     * saveForm walks it from position 0 upward.
     */
    private Map<Integer, Fragment> mFragments = new HashMap<>();

    @Override
    public void onRefreshComplete() {
        // Stop the refresh spinner before reloading the form definition from the server.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        getForms();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_tab);

        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        mViewPager = findViewById(R.id.container);
        mSlidingTabLayout = findViewById(R.id.sTab);
        mSwipeRefreshLayout.setEnabled(false);
        mSubmit = findViewById(R.id.btnSubmit);

        // The launch intent must carry extras; a null bundle throws here and in the other
        // getExtras calls.
        mFrom = getIntent().getExtras().getInt("from");

        // Without a MEMBER_ID extra the id stays "0", so the screen acts as an add form.
        if (getIntent().getExtras().getString(YoConstants.MEMBER_ID) != null)
            mMemberId = getIntent().getExtras().getString(YoConstants.MEMBER_ID);


        if (mFrom == 0) {
            if (!mMemberId.equals("0")) {
                mSubmit.setText(getString(R.string.update));
                tvTitle.setText(getString(R.string.updateMember));
            } else {
                // Only the add-member case reads isFrom; updates keep -1.
                mIsFrom = getIntent().getExtras().getInt("isFrom");
                mSubmit.setText(getString(R.string.addMemberAndBill));
                tvTitle.setText(getString(R.string.addMember));
            }
        } else {
            mSubmit.setText(getString(R.string.addEnquiry));
            if (!MyApp.isRenroMexCommon())
                tvTitle.setText("THE FIRST STEP");
            else
                tvTitle.setText(getString(R.string.addEnquiry));
        }

        mSubmit.setOnClickListener(this);
        // After recreation the form comes from the saved state rather than the network. The form
        // pages the manager restored are indexed by the pager position in their arguments so that
        // the adapter reuses them instead of creating empty pages.
        if (savedInstanceState != null) {
            mFormRes = (FormResponse) savedInstanceState.getSerializable(FORM_RESPONSE);
            List<Fragment> fragList = getSupportFragmentManager().getFragments();
            int size = fragList.size();

            if (size != 0)
                for (int i = 0; i < size; i++)
                    if (fragList.get(i) instanceof FormFragment)
                        mFragments.put(fragList.get(i).getArguments().getInt("position"), fragList.get(i));

            setForm();
        } else
            getForms();

        mViewPager.addOnPageChangeListener(this);

        mSubmit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every click takes the full pager route, including signing for new members.
        saveForm(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate rebuild the pages after recreation without a second network call.
        outState.putSerializable(FORM_RESPONSE, mFormRes);
    }

    private void saveForm(boolean isPager) {
        try {
            // The loop expects a fragment at every position from 0 to size-1; any exception on the
            // way ends in the "Form error" toast below.
            Map<Integer, Fragment> frags = mSectionsPagerAdapter.getPages();

            mFormView.put("AccessKey", PrefUtils.getPreference(mContext, "access_key"));
            mFormView.put("Referred_Id", REFFERED_ID);
            for (int i = 0; i < frags.size(); i++) {
                FormFragment frag = (FormFragment) frags.get(i);
                Map<String, String> fragformView = frag.getFormView();

                // A page returning null cannot supply its values, so the whole submit stops at the
                // first such page and nothing is sent.
                if (fragformView == null) {
                    MyApp.showToast(this, "Please fill all fields");
                    return;
                }

                // Keys repeated on several pages take the value from the later page.
                mFormView.putAll(fragformView);
                Log.i("OkHttp", "onClick: " + mFormView.toString());
            }

            // The final pass, reached only through the recursive calls below: it pads the map and
            // posts it.
            if (!isPager) {
                // Send every expected parameter, empty when the form left it out
                List<FormResponse.Params> params = mFormRes.getParams();
                for (int i = 0; i < params.size(); i++) {
                    String param = params.get(i).getParameter();
                    // For example, if params lists a parameter that no page filled in, it is
                    // posted with the value "", so the server always gets every declared key.
                    if (mFormView.get(param) == null)
                        mFormView.put(param, "");
                }
                saveMember(mFormView);
                return;
            }

            // A save or signature is already under way, so a repeated tap only refreshes the
            // merged values.
            if (mIsSignaturePad) {
                return;
            }

            // New members go to the terms screen and return through onActivityResult with request
            // code 222; existing members are saved at once with a blank signature.
            if (mFrom == 0) {
                if (mMemberId.equals("0")) {
                    Intent i = new Intent(this, TermsAndConditions.class);
                    i.putExtra("isSigned", mFormRes.getSigned());
                    i.putExtra("memberName", mFormView.get("Full_Name"));
                    i.putExtra("from", 1);
                    startActivityForResult(i, 222);
                } else {
                    mFormView.put("Sign_Image", "");
                    // Set before the recursive call so that another tap during the network save
                    // stops at the check above.
                    mIsSignaturePad = true;
                    saveForm(false);
                }
            } else {
                // A fresh map holding only Sign_Image; the recursive call re-adds the access key,
                // the referral id and all page values before posting.
                mFormView = new HashMap<>();
                mFormView.put("Sign_Image", "");
                saveForm(false);
            }
        } catch (Exception e) {
            MyApp.showToast(this, "Form error");
        }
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

    @Override
    public void onSuccess(int responseCode, String image) {
        // Upload callback: restart the map with the returned image, and the final pass re-merges
        // every page on top of it.
        mFormView = new HashMap<>();
        mFormView.put("Sign_Image", image);
        saveForm(false);
    }

    @Override
    public void onFailure(String responseBody) {
        Toast.makeText(this, responseBody, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null)
                if (requestCode == 222) {
                    // The terms screen's signature starts a fresh map; saveForm(false) then
                    // rebuilds the page values around it and posts.
                    mFormView = new HashMap<>();
                    mFormView.put("Sign_Image", data.getExtras().getString("signResponse"));
                    // Taken from the terms screen, so a later submit tap stops before opening
                    // signing again.
                    mIsSignaturePad = data.getExtras().getBoolean("isSignature");
                    saveForm(false);
                }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mSectionsPagerAdapter != null) {
            // getItem returns the cached fragment for this position, so the image goes to the page
            // already shown rather than a new one.
            FormFragment f = (FormFragment) mSectionsPagerAdapter.getItem(position);
            // Applies the shared cropped image, when one exists, to the page just selected.
            if (YoConstants.YO_IMAGE != null && YoConstants.YO_IMAGE.getCroppedImage() != null) {
                f.loadImage(f.mImage, YoConstants.YO_IMAGE.getCroppedImage(), 0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mChosenImage and REFFERED_ID are static and outlive this activity, so they are cleared here.
        mChosenImage = null;
        REFFERED_ID = "";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reads the whole asset into a buffer sized by available(), filled with one read, and decodes
     * it as UTF-8; returns null if opening or reading fails.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("new_enquiry.json");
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

    private void getForms() {
        ProgressDialog progressDoalog = Utils.getProgress(this);
        // The third argument is 0 for the common build and 1 otherwise, the same flag saveMember
        // sends as Flag.
        Utils.apisWithConverter().getForms(getIntent().getExtras().getInt("from"), mMemberId,
                MyApp.isRenroMexCommon() ? 0 : 1, PrefUtils.getPreference(mContext, "access_key")).enqueue(new Callback<FormResponse>() {
            @Override
            public void onResponse(Call<FormResponse> call, Response<FormResponse> response) {
                progressDoalog.dismiss();
                if (response.isSuccessful()) {
                    mFormRes = response.body();
                    // Emptying the cache makes the adapter build new pages for the freshly loaded
                    // sections instead of reusing pages from an earlier definition.
                    mFragments = new HashMap<>();
                    setForm();
                } else {
                    // Non-2xx responses are reported through Utils.sendErrMail and leave the form
                    // unchanged.
                    Utils.sendErrMail(FormGeneratorActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<FormResponse> call, Throwable t) {
                progressDoalog.dismiss();
                MyApp.showToast(FormGeneratorActivity.this, t.getMessage());
            }
        });
    }

    private void setForm() {
        // Authentication is a string compared without case; any value other than "true" shows the
        // server's error and builds no pages.
        if (mFormRes.getAuthentication().equalsIgnoreCase("true")) {
            // Only a Signed value of 1 counts as signed.
            mIsSign = mFormRes.getSigned() == 1 ? true : false;

            List<FormResponse.Results> sections = mFormRes.getResults();

            if (sections.size() > 1) {
                // With several sections, every page stays attached. This keeps their entered
                // values while the user moves between tabs, and submit checks the tabs never opened.
                mViewPager.setOffscreenPageLimit(sections.size() - 1);
                mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                // With a single section a limit of 1 is enough, and fixed tabs fill the bar.
                mViewPager.setOffscreenPageLimit(1);
                mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            // Create the adapter that returns a fragment for each form section.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), sections,
                    mFormRes.getProfileImage(), getIntent().getExtras().getString("mobileNumber"),
                    getIntent().getExtras().getString("cCode"));

            // Set up the ViewPager with the sections adapter.
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mSlidingTabLayout.setupWithViewPager(mViewPager);
        } else {
            MyApp.showToast(this, mFormRes.getError());
        }
    }

    private void saveMember(Map<String, String> map) {
        ProgressDialog progressDoalog = Utils.getProgress(this);

        // Flag and memberId are added to the caller's map, so they also stay in mFormView.
        map.put("Flag", String.valueOf(MyApp.isRenroMexCommon() ? 0 : 1));
        map.put("memberId", mMemberId);
        // The post goes to the URL named in the form definition, not to a fixed endpoint.
        Utils.apisWithConverter().saveForm(mFormRes.getUrlLink(), map).enqueue(new Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                progressDoalog.dismiss();
                if (response.isSuccessful()) {
                    MobileNumberValidationResponse member = response.body();

                    // A 2xx reply can still report failure through its status, which is handled
                    // like a network error.
                    if (member.isStatus()) {
                        int from = getIntent().getExtras().getInt("from");
                        // For a new member the bill screen opens next; on every successful save
                        // the message is shown and the activity finishes.
                        if (from == 0) {
                            if (mMemberId.equals("0")) {
                                Intent i = new Intent(FormGeneratorActivity.this, BillActivity.class);
                                i.putExtra("member", member);
                                i.putExtra("from", from);
                                i.putExtra("isFrom", mIsFrom);
                                startActivity(i);
                            }

                            MyApp.showToast(FormGeneratorActivity.this, member.getMessage());
                        } else {
                            MyApp.showToast(FormGeneratorActivity.this, member.getMessage());
                        }
                        finish();
                    } else {
                        // Reset so the user can correct the form and submit again.
                        mIsSignaturePad = false;
                        MyApp.showToast(FormGeneratorActivity.this, member.getMessage());
                    }
                } else {
                    mIsSignaturePad = false;
                    Utils.sendErrMail(FormGeneratorActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                progressDoalog.dismiss();
                MyApp.showToast(FormGeneratorActivity.this, t.getMessage());
                mIsSignaturePad = false;
            }
        });
    }

    /**
     * Supplies one FormFragment per form section and keeps them in the activity's mFragments map,
     * so pages restored after recreation and pages already seen are reused rather than rebuilt.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private final List<FormResponse.Results> mResults;
        private final String mMobileNumber;
        private final String mCCode;
        private String profileImage;

        public SectionsPagerAdapter(FragmentManager fm, List<FormResponse.Results> results, String profileImage, String mobileNumber, String cCode) {
            super(fm);
            mResults = results;
            this.profileImage = profileImage;
            mMobileNumber = mobileNumber;
            mCCode = cCode;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages restored in onCreate are already in the map under their saved position.
            Fragment fragment = mFragments.get(position);

            if (fragment == null) {
                fragment = new FormFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("section_number", mResults.get(position));
                // Stored so that onCreate can key restored pages by position after recreation.
                bundle.putInt("position", position);
                bundle.putString("mobileNumber", mMobileNumber);
                bundle.putString("cCode", mCCode);
                bundle.putString("profileImage", profileImage);
                // Each page gets the member id and form type, so it can tell an update from an add
                // or an enquiry.
                bundle.putString(YoConstants.MEMBER_ID, mMemberId);
                bundle.putInt("type", mFrom);
                fragment.setArguments(bundle);
                mFragments.put(position, fragment);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come straight from each section's tab name.
            return mResults.get(position).getTabName();
        }

        @Override
        public int getCount() {
            return mResults.size();
        }

        /**
         * Returns the live map, so saveForm sees every page created so far, in or out of view.
         */
        public Map<Integer, Fragment> getPages() {
            return mFragments;
        }
    }
}
