/*
 * Runs a two-step bill entry screen: a service step and a payment step shown in the same
 * container, with Next moving forward and the back controls moving back. onCreate reads the
 * member, appointment and status extras, then replaceFragment shows the step held in mPosition.
 * Moving to the payment step needs a non-empty service map from the service fragment, which is
 * kept in mService. On the payment step Next calls saveBill, which merges the payment map and
 * request keys into mService and posts it; a true status opens the member profile and finishes.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.AddBillResponse;
import com.renromex.attendance.fragments.BillPaymentFragment;
import com.renromex.attendance.fragments.BillServiceFragment;
import com.renromex.attendance.interfaces.SwipeRefreshListener;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveBillActivity extends BaseActivity implements View.OnClickListener,
        BillServiceFragment.OnBillServiceFragmentInteractionListener,
        BillPaymentFragment.OnBillPaymentFragmentInteractionListener {
    /**
     * Static, so the id read in onCreate can be read outside this instance and is overwritten by
     * each launch that has extras; it goes to both fragments and is sent as Member_Id.
     */
    public static int MEMBER_ID;
    /**
     * Serves as the service step's fragment tag and back-stack name, and also as the extras key
     * for the incoming DataSetValue.
     */
    private final String mTagBillService = "billService";
    private final String mTagBillPayment = "billPayment";
    /**
     * True only while the payment step is shown; it decides whether Next advances or saves.
     */
    private boolean mIsLastPage = false;
    /**
     * 0 is the service step and 1 the payment step; it is saved across recreation so the same step
     * is rebuilt.
     */
    private int mPosition = 0;
    private ExpandableGroup.DataSetValue mDataSetValue;
    private FragmentManager mFragmentManager;
    private Map<String, String> mService;
    /**
     * Read from the launch extras with 0 as the default, and sent as apptId and entryStatus when
     * saving.
     */
    private int apptId = 0, stsUpdate = 0;
    /**
     * Static holder for a listener that is told when a refresh completes; it stays set until
     * setSwipeRefrehListener replaces it.
     */
    private static SwipeRefreshListener mSwipeRefrehListener;
    private String POSITION = "position";

    static {
        // Lets vector drawables be loaded from resources through the compat library; it runs once,
        // when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static void setSwipeRefrehListener(SwipeRefreshListener listener) {
        mSwipeRefrehListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_bill);
        mPrevious = (Button) findViewById(R.id.btnPrev);
        mNext = (Button) findViewById(R.id.btnNext);
        mFragmentManager = getSupportFragmentManager();

        // Without extras the fields keep their defaults: no DataSetValue, ids of 0, and MEMBER_ID
        // left as any earlier launch set it.
        Bundle bundle = getIntent().getExtras();
        tvTitle.setText("BILL");
        if (bundle != null) {
            mDataSetValue = (ExpandableGroup.DataSetValue) bundle.get(mTagBillService);
            MEMBER_ID = bundle.getInt("memberId");
            apptId = bundle.getInt("apptId", 0);
            stsUpdate = bundle.getInt("stsUpdate", 0);
        }

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        mPrevious.setOnClickListener(this);
        mNext.setOnClickListener(this);

        // Both branches rebuild the step in mPosition, which is the saved step after recreation
        // and otherwise 0, the service step.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(POSITION);
            replaceFragment(mPosition);
        } else {
            replaceFragment(mPosition);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, mPosition);
    }

    @Override
    public void onRefreshComplete() {
        // Stops the refresh indicator if it is spinning, then passes the event on to the static
        // listener when one is set.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (mSwipeRefrehListener != null) {
            mSwipeRefrehListener.onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        // The three back controls share one path: hide Previous, then run the same logic as the
        // system back key.
        switch (view.getId()) {
            case R.id.tvBack:
            case R.id.btnPrev:
            case R.id.ivBack:
                hidePrevious();
                onBackPressed();
                break;
            case R.id.btnNext:
                // From the service step Next asks for step 1. If the service map is empty,
                // replaceFragment changes neither the screen nor mIsLastPage, so the user stays on
                // the service step.
                if (!mIsLastPage) {
                    mPosition = 1;
                    replaceFragment(mPosition);
                } else {
                    saveBill();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A count above 1 means the payment step was pushed after the first service entry: the
        // initial add records one entry and the payment replace records a second.
        Fragment frag = mFragmentManager.findFragmentByTag(mTagBillService);
        int count = mFragmentManager.getBackStackEntryCount();
        if (frag != null && count > 1) {
            Fragment fragment = mFragmentManager
                    .findFragmentById(R.id.bill);
            // Returning from payment shows the existing service fragment again instead of popping
            // the stack, and resets the flags so Next advances again. Any other fragment in the
            // container finishes the activity.
            if (fragment instanceof BillPaymentFragment) {
                mPosition = 0;
                replaceFragment(mPosition);
                mIsLastPage = false;
                hidePrevious();
                showNext();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onUpdateServiceDetails(Uri uri) {

    }

    @Override
    public void onUpdatePaymentDetails(Uri uri) {

    }

    @Override
    public void updateTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Builds one transaction per call and commits it at the end, even when nothing was added to
     * it.
     */
    private void replaceFragment(int position) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        BillServiceFragment billServiceFragment = (BillServiceFragment) mFragmentManager
                .findFragmentByTag(mTagBillService);
        if (position == 0) { /*If Bill Service Fragment already exists then it will be not recreated*/
            Fragment fragment = mFragmentManager.findFragmentByTag(mTagBillService);
            // Only the first creation is recorded on the back stack; showing an existing service
            // fragment again replaces it in place without a new entry.
            if (fragment == null) {
                fragmentTransaction
                        .add(R.id.bill,
                                BillServiceFragment.newInstance(mDataSetValue, String.valueOf(MEMBER_ID)),
                                mTagBillService);
                fragmentTransaction.addToBackStack(mTagBillService);
            } else {
                fragmentTransaction.replace(R.id.bill, fragment, mTagBillService);
            }
            showNext();
            mIsLastPage = false;
        } else {
            // Step 1 needs the service fragment to exist. Its map is kept in mService for
            // saveBill.
            mService = billServiceFragment.getService();
            if (mService.size() > 0) {
                Fragment fragment = mFragmentManager.findFragmentByTag(mTagBillPayment);
                if (fragment == null) {//If Payment Fragment not found then create a new one
                    fragmentTransaction
                            .replace(R.id.bill, BillPaymentFragment.newInstance(MEMBER_ID),
                                    mTagBillPayment);
                } else { //If Payment fragment already exists then the same fragment will be shown
                    fragmentTransaction.replace(R.id.bill, fragment, mTagBillPayment);
                }
                fragmentTransaction.addToBackStack(mTagBillPayment);
                showPrevious();
                mIsLastPage = true;
            }
        }
        fragmentTransaction.commit();
    }

    private void saveBill() {
        // Only reachable once mIsLastPage is true, that is, after the payment fragment was shown
        // under its tag. A null payment map sends nothing and shows no message.
        BillPaymentFragment billPaymentFragment = (BillPaymentFragment) mFragmentManager.findFragmentByTag(mTagBillPayment);
        Map<String, String> map = billPaymentFragment.getService();
        if (map != null) {
            // These keys overwrite same-named keys from the payment map. putAll then lets payment
            // values overwrite service values that share a key.
            map.put("apptId", String.valueOf(apptId));
            map.put("entryStatus", String.valueOf(stsUpdate));
            map.put("Member_Id", String.valueOf(MEMBER_ID));
            map.put("AccessKey", PrefUtils.getPreference(this, "access_key"));
            mService.putAll(map);
            final ProgressDialog progress = Utils.getProgress(this);
            // The request body is the merged mService map. Both callbacks dismiss the progress
            // dialog.
            Call<AddBillResponse> responseCall = Utils.apisWithConverter().saveBill(mService);
            responseCall.enqueue(new Callback<AddBillResponse>() {
                @Override
                public void onResponse(Call<AddBillResponse> call,
                                       Response<AddBillResponse> response) {
                    progress.dismiss();
                    if (response.isSuccessful()) {
                        AddBillResponse addBillResponse = response.body();
                        // A successful HTTP reply with a false status stays on this screen and
                        // shows the server message.
                        if (addBillResponse.isStatus()) {
                            Intent intent = new Intent(SaveBillActivity.this, ViewProfileActivity.class);
                            intent.putExtra("mobileNumber", addBillResponse.getMobileNo());
                            intent.putExtra("cCode", addBillResponse.getCCode());
                            YoConstants.MEMBER_ID = String.valueOf(addBillResponse.getMemberId());
                            YoConstants.BILL_ID = String.valueOf(addBillResponse.getBillId());
                            YoConstants.BILL_PAID_ID = String.valueOf(addBillResponse.getBillPaidId());
                            intent.putExtra("isViewProfile", true);
                            // Invoice extras are added only when something was paid and the reply
                            // has a non-empty mail. invoiceGST is true when the paid amount equals
                            // the total due: 500 paid of 500 due gives true, and 300 of 500 gives
                            // false.
                            if (BillPaymentFragment.PAID_AMOUNT != 0 && !addBillResponse.getMail().isEmpty()) {
                                intent.putExtra("invoiceChoice", true);
                                intent.putExtra("invoiceGST", BillPaymentFragment.PAID_AMOUNT == BillPaymentFragment.TOTAL_DUE);
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            MyApp.showToast(SaveBillActivity.this, addBillResponse.getMessage());
                        }
                    } else {
                        // Replies outside the 2xx range go to Utils.sendErrMail with the raw
                        // response, and the screen stays open.
                        Utils.sendErrMail(SaveBillActivity.this, response);
                    }
                }

                @Override
                public void onFailure(Call<AddBillResponse> call, Throwable t) {
                    progress.dismiss();
                    MyApp.showToast(SaveBillActivity.this, t.getMessage());
                }
            });
        }
    }
}
