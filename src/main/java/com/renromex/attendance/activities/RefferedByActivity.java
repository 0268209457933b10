/*
 * Lets the user search for the person who referred them and returns the picked entry to the
 * caller. The toolbar's normal action bar is swapped for a search field. Tapping the search button
 * sends the non-empty text with the access key, and the reply fills a RecyclerView through
 * ReferredByAdapter. When a row is picked, the adapter calls selected, which puts the chosen
 * Results into the "referredBy" extra with RESULT_OK and closes the screen. That result reaches
 * only a caller that started this screen for a result.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.adapter.ReferredByAdapter;
import com.renromex.attendance.api.response.ReferredByResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefferedByActivity extends BaseActivity implements View.OnClickListener, ReferredByAdapter.SelectListener {
    private EditText mEtSearch;
    private RecyclerView mRecyclerView;
    private TextView mStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reffered_by);
        // Both views live inside the toolbar that BaseActivity provides. The title bar is hidden
        // and the search layout shown in its place.
        toolbar.findViewById(R.id.actionBar).setVisibility(View.GONE);
        toolbar.findViewById(R.id.searchableLayout).setVisibility(View.VISIBLE);
        mStatus = (TextView) findViewById(R.id.status);
        mStatus.setText("Whom are you referred by?");
        mRecyclerView = (RecyclerView) findViewById(R.id.referredBy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With change animations off, a row that is re-bound does not cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mEtSearch = (EditText) toolbar.findViewById(R.id.etSearch);
        ImageButton search = (ImageButton) toolbar.findViewById(R.id.imgSearch);
        // Only this image button starts a search; typing alone sends nothing.
        search.setOnClickListener(this);
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onClick(View v) {
        String searchKey = mEtSearch.getText().toString();
        // With empty search text the tap does nothing: no request and no message.
        if (!searchKey.isEmpty()) {
            final ProgressDialog progress = Utils.getProgress(this);
            // The access key and the raw search text are the only parameters sent.
            Call<ReferredByResponse> call = Utils.apisWithConverter().referredByRequest(PrefUtils.getPreference(mContext, "access_key"), searchKey);
            call.enqueue(new Callback<ReferredByResponse>() {
                @Override
                public void onResponse(Call<ReferredByResponse> call, Response<ReferredByResponse> response) {
                    progress.dismiss();
                    mRecyclerView.setVisibility(View.GONE);
                    mStatus.setVisibility(View.VISIBLE);
                    if(response.isSuccessful()){
                        ReferredByResponse responseObject = response.body();
                        List<ReferredByResponse.Results> results = responseObject.getResults();
                        // Each reply first hides the earlier results and shows the status text. A
                        // non-empty result replaces the whole adapter, shows the list and hides the
                        // status text; otherwise the status text tells what happened.
                        if(results.size()>0){
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mStatus.setVisibility(View.GONE);
                            ReferredByAdapter adapter = new ReferredByAdapter(RefferedByActivity.this, results);
                            adapter.setOnSelectedListener(RefferedByActivity.this);
                            mRecyclerView.setAdapter(adapter);
                        }else{
                            // The list is already hidden and the status visible from the start of
                            // this callback, so only the text needs changing.
                            mStatus.setText("No Profile Already available");
                        }
                    }else{
                        // An HTTP error is reported through sendErrMail, and the user sees a
                        // generic status line.
                        Utils.sendErrMail(RefferedByActivity.this, response);
                        mStatus.setText("There is something problem");
                    }
                }

                @Override
                public void onFailure(Call<ReferredByResponse> call, Throwable t) {
                    // On a network failure the list is hidden and the throwable's message is shown
                    // as the status.
                    progress.dismiss();
                    mRecyclerView.setVisibility(View.GONE);
                    mStatus.setVisibility(View.VISIBLE);
                    mStatus.setText(t.getMessage());
                }
            });
        }
    }

    @Override
    public void selected(ReferredByResponse.Results results) {
        Intent intent = new Intent();
        intent.putExtra("referredBy", results);
        setResult(RESULT_OK, intent);
        finish();
    }
}
