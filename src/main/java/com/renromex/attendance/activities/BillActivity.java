/*
 * Lists bookable services as an expandable list fetched from the server, and sends the chosen
 * service to the next screen. onCreate reads the intent extras "isFrom", "from" and either a
 * serialized member or a "memberId". For a member, unless isFrom is 2, it shows a login prompt
 * whose success sets mIsFrom to 3. getServices loads the list with the stored access key into a
 * BillAdapter, and pull-to-refresh repeats it. onViewClick uses mFrom and mIsFrom to choose
 * SaveBillActivity, AddNewMemberActivity or BookingSummary, then finishes.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.CustomViewClickListener;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.adapter.BillAdapter;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.api.response.ServicesResponse;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillActivity extends BaseActivity implements CustomViewClickListener, Utils.LoginCallBack {

    private RecyclerView mRecyclerView;
    private int mMemberId;  //suspect Id, member Id
    private String mMemberEId="";
    /**
     * Read from the "from" extra; it is passed to BillAdapter and tested in onViewClick.
     */
    private int mFrom=-1;
    /**
     * Read from the "isFrom" extra; a successful login prompt in onCreate overwrites it with 3.
     */
    private int mIsFrom = -1;

    private MobileNumberValidationResponse mResult; //member

    @Override
    public void onRefreshComplete() {
        // Stops the spinner left running by BaseActivity before fetching again.
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        getServices();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        tvTitle.setText(getString(R.string.services));

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 for a missing key, so the -1 default is always replaced.
        mIsFrom = bundle.getInt("isFrom");

        if (bundle.getSerializable("member") != null) {

            MobileNumberValidationResponse member = (MobileNumberValidationResponse) bundle.getSerializable("member");
            mMemberId = member.getMemberId();
            mMemberEId = member.getMemberEId();

            // A successful login sets mIsFrom to 3, which with mFrom 0 sends a click to
            // SaveBillActivity. The anonymous callback is used here, so cancelling this prompt
            // does not reach the activity's own loginCancelled.
            if(mIsFrom != 2){
                Utils.showLoginDialog(BillActivity.this, mMemberId, false, new Utils.LoginCallBack() {
                    @Override
                    public void loggedIn() {
                        mIsFrom = 3;
                    }

                    @Override
                    public void loginCancelled() {
                    }

                    @Override
                    public void loginFailed() {
                    }
                });
            }

        } else {
            // Uses get to check that the key is present, because getInt cannot tell a missing key
            // from 0.
            if (bundle.get("memberId") != null) //suspect
                mMemberId = bundle.getInt("memberId");
        }

        mFrom = bundle.getInt("from");
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        // Turns off change animations only when the default animator is in use.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator)
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        getServices();
    }

    private void getServices() {
        // The dialog is dismissed in both callbacks, whatever the outcome.
        final ProgressDialog progress = Utils.getProgress(this);
        Call<ServicesResponse> call = Utils.apisWithConverter().
                getServices(PrefUtils.getPreference(mContext, "access_key"));

        call.enqueue(new Callback<ServicesResponse>() {
            @Override
            public void onResponse(Call<ServicesResponse> call, Response<ServicesResponse> response) {
                progress.dismiss();
                if(response.isSuccessful()) {
                    ServicesResponse servicesResponse = response.body();
                    // The authentication flag is compared case-insensitively with "true";
                    // otherwise nothing is shown.
                    if (servicesResponse.getAuthentication().equalsIgnoreCase("true")) {
                        List<ExpandableGroup> list = servicesResponse.getResults();
                        // An empty result only shows a toast and leaves any earlier adapter in
                        // place.
                        if (list.size() > 0) {
                            BillAdapter adapter = new BillAdapter(BillActivity.this, list, mFrom);
                            adapter.setOnViewClickListener(BillActivity.this);
                            mRecyclerView.setAdapter(adapter);
                        } else {
                            MyApp.showToast(BillActivity.this, "No Services available");
                        }
                    }
                }else {
                    // Non-2xx responses are passed to Utils.sendErrMail.
                    Utils.sendErrMail(BillActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ServicesResponse> call, Throwable t) {
                progress.dismiss();
                // Network or conversion failures show the throwable's message as a toast.
                MyApp.showToast(BillActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Reads the sample.json asset into a UTF-8 string and returns null on IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("sample.json");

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

    @Override
    public void onViewClick(ExpandableGroup.DataSetValue item) {
        //0-suspect, 1-newMember from suspect, 2-member from suspect, 3-NewMember booking
        if(mFrom == 0 && mIsFrom == 3){
            Intent intent = new Intent(BillActivity.this,SaveBillActivity.class);
            intent.putExtra("billService",item);
            intent.putExtra("memberId",mMemberId);
            startActivity(intent);
        }
        else if(mIsFrom == 1){
            Intent intent = new Intent(BillActivity.this,AddNewMemberActivity.class);
            intent.putExtra("suspect",false);
            intent.putExtra("billService",item);
            startActivity(intent);
        }else {
            Intent intent = new Intent(BillActivity.this, BookingSummary.class);
            intent.putExtra("memberId",mMemberEId);
            intent.putExtra("billService",item);
            startActivity(intent);
        }
        // The bill screen closes after every choice, so going back skips it.
        finish();
    }

    @Override
    public void loggedIn() {

    }

    @Override
    public void loginCancelled() {
        // Of the activity's own LoginCallBack methods, only a cancelled login acts, by closing
        // this screen.
        finish();
    }

    @Override
    public void loginFailed() {

    }
}
