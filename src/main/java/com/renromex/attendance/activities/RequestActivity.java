/*
 * Lets a member pick a request type from a list the server supplies, add comments, and submit the
 * request. getRequest loads the types into the spinner on start and on every pull-to-refresh. The
 * spinner's selection listener copies the chosen type's id into mId. sendChangeRequest then posts
 * that id with the member id from the intent, the access key and the comment text. A successful
 * reply with a true status closes the screen.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.api.response.RequestTypeResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestActivity extends BaseActivity {

    private EditText mComments;
    private Spinner mRequest;
    /**
     * Id of the selected request type. It stays 0 until the spinner reports a selection, and
     * sendChangeRequest sends whatever value it holds.
     */
    private int mId;

    @Override
    public void onRefreshComplete() {
        // Stops the swipe indicator before reloading; the reload shows its own progress dialog
        // instead.
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        getRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        tvTitle.setText("REQUEST");
        mRequest = (Spinner) findViewById(R.id.spinRequest);
        Button btnRequest = (Button) findViewById(R.id.btnRequest);
        mComments = (EditText) findViewById(R.id.etComments);
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChangeRequest();
            }
        });
        mRequest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the selected item instead of using position i. The cast relies on the
                // adapter set in getRequest, which holds RequestTypeResponse.Results.
                RequestTypeResponse.Results item = (RequestTypeResponse.Results) adapterView.getSelectedItem();
                if(item != null){
                    // Setting a non-empty adapter selects its first entry, so mId normally takes
                    // that entry's id without any tap.
                    mId = item.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        getRequest();
    }

    /**
     * Performs no client-side check before sending: empty comments are sent, and so is mId at
     * whatever value it holds.
     */
    private void sendChangeRequest() {
        final ProgressDialog progress = Utils.getProgress(this);
        String access_key = PrefUtils.getPreference(this, "access_key");
        Bundle bundle = getIntent().getExtras();
        // getInt gives 0 when the "memberId" extra is absent.
        int memberId = bundle.getInt("memberId");
        String memberString = String.valueOf(memberId);
        String comments = mComments.getText().toString();
        Call<MobileNumberValidationResponse> call = Utils.apisWithConverter().sendChangeRequestTypes(access_key, memberString, mId, comments);
        call.enqueue(new Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                progress.dismiss();
                if(response.isSuccessful()){
                    MobileNumberValidationResponse resp = response.body();
                    MyApp.showToast(RequestActivity.this, resp.getMessage());
                    // A false status keeps the screen open and shows only the server's message.
                    if (resp.isStatus())
                        finish();
                }else{
                    // An HTTP error goes to sendErrMail with no toast.
                    Utils.sendErrMail(RequestActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(RequestActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Called from onCreate and from each refresh. Every non-empty reply replaces the spinner's
     * adapter, which can reset the selection and so mId.
     */
    private void getRequest() {
        final ProgressDialog progress = Utils.getProgress(this);
        String access_key = PrefUtils.getPreference(this, "access_key");
        Call<RequestTypeResponse> call = Utils.apisWithConverter().getRequestTypes(access_key);
        call.enqueue(new Callback<RequestTypeResponse>() {
            @Override
            public void onResponse(Call<RequestTypeResponse> call, Response<RequestTypeResponse> response) {
                progress.dismiss();
                if(response.isSuccessful()){
                    RequestTypeResponse resp = response.body();
                    List<RequestTypeResponse.Results> results = resp.getResults();
                    // An empty list keeps the previous adapter and shows response.message(), the
                    // HTTP status text, not a message from the body.
                    if(results.size()>0){
                        // ArrayAdapter shows each Results entry through its toString(), so that
                        // method decides the spinner's row text.
                        ArrayAdapter<RequestTypeResponse.Results> typesAdapter = new ArrayAdapter<>(RequestActivity.this, R.layout.custom_spinner, results);
                        mRequest.setAdapter(typesAdapter);
                    }else{
                        MyApp.showToast(RequestActivity.this, response.message());
                    }
                }else{
                    Utils.sendErrMail(RequestActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<RequestTypeResponse> call, Throwable t) {
                progress.dismiss();
                // A network failure shows the throwable's message and leaves the spinner as it
                // was.
                MyApp.showToast(RequestActivity.this, t.getMessage());
            }
        });
    }
}
