/*
 * Lists one member's documents and lets the user add more. onCreate reads the member's name and id
 * from the launching intent and calls getDocumentDetails. That method fetches the list with the
 * saved access key through Retrofit and shows it in the RecyclerView, or shows "No documents
 * available" when it is empty. The floating button opens AddDocumentActivity for a result, and a
 * RESULT_OK return runs the same fetch again.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.adapter.DocumentAdapter;
import com.renromex.attendance.api.response.DocumentResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentActivity extends BaseActivity {

    /**
     * Request code that ties the AddDocumentActivity result back to onActivityResult.
     */
    private static final int ADD_DOCUMENT = 111;
    /**
     * Reused across fetches: cleared and refilled on each successful authenticated reply.
     */
    private ArrayList<DocumentResponse.Results> mResults=new ArrayList<>();
    private RecyclerView mDocumentRv;
    private TextView mStatus;
    private String mMemberName;
    private int mMemberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        mDocumentRv = (RecyclerView)findViewById(R.id.dataList);
        mStatus=(TextView)findViewById(R.id.tvStatus);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        mDocumentRv.setLayoutManager(llm);
        mMemberName=getIntent().getExtras().getString("memberName");
        tvTitle.setText("DOCUMENT");
        // getInt yields 0 when the extra is absent, and that 0 is then sent as the member id.
        mMemberId= getIntent().getExtras().getInt(YoConstants.MEMBER_ID);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DocumentActivity.this, AddDocumentActivity.class);
                intent.putExtra("memberName",mMemberName);
                // The id is read again from the intent rather than from mMemberId; both come from
                // the same extra.
                intent.putExtra(YoConstants.MEMBER_ID,getIntent().getExtras().getInt(YoConstants.MEMBER_ID));
                startActivityForResult(intent, ADD_DOCUMENT);
            }
        });

        getDocumentDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add skips the reload, so the list refreshes only after AddDocumentActivity
        // returns RESULT_OK.
        if (ADD_DOCUMENT==requestCode && resultCode==RESULT_OK){
            getDocumentDetails();

        }
    }

    @Override
    public void onRefreshComplete() {
    }

    private void getDocumentDetails(){
        // The dialog is dismissed first in both callbacks, so it closes whatever the outcome.
        final ProgressDialog progress = Utils.getProgress(this);
        Utils.apisWithConverter().getDocumentDetails(PrefUtils.getPreference(this,"access_key"), String.valueOf(mMemberId)).enqueue(new Callback<DocumentResponse>() {
            @Override
            public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()){
                    DocumentResponse documentResponse = response.body();
                    // Authentication is a string compared case-insensitively, so "true" and "TRUE"
                    // both pass.
                    if (documentResponse.getAuthentication().equalsIgnoreCase("true")){
                        mResults.clear();
                        mResults.addAll(documentResponse.getResults());
                        if (mResults.size()>0){
                            // A new adapter is set on each non-empty load instead of notifying the
                            // old one.
                            DocumentAdapter documentAdapter=new DocumentAdapter(DocumentActivity.this,mResults);
                            mDocumentRv.setAdapter(documentAdapter);
                            mDocumentRv.setVisibility(View.VISIBLE);
                            mStatus.setVisibility(View.GONE);
                        }else {
                            mDocumentRv.setVisibility(View.GONE);
                            mStatus.setText("No documents available");
                            mStatus.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        MyApp.showToast(DocumentActivity.this, "Authentication failed");
                    }
                }else {
                    // Non-2xx HTTP replies go to Utils.sendErrMail and leave the current list on
                    // screen.
                    Utils.sendErrMail(DocumentActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<DocumentResponse> call, Throwable t) {
                progress.dismiss();
                // Network failures show only the throwable's message as a toast.
                MyApp.showToast(DocumentActivity.this,t.getMessage());
            }
        });
    }
}
