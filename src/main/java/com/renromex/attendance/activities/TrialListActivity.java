/*
 * Lists the trials handed over by the caller. The title comes from the trialTypes extra and the
 * rows from the serializable trialList extra, shown in a vertical list. When
 * MyApp.isRenroMexCommon() holds, both the toolbar back icon and system back call
 * MyApp.startIntentWithAnimation with the root layout.
 */
package com.renromex.attendance.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.adapter.TrialListAdapter;

import java.util.List;

public class TrialListActivity extends BaseActivity {

    private RecyclerView mTrialsRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_list);
        // Refresh is switched off here, which matches the empty onRefreshComplete.
        mSwipeRefreshLayout.setEnabled(false);
        mTrialsRv = (RecyclerView) findViewById(R.id.dataList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mTrialsRv.setLayoutManager(layoutManager);
        // The extras must be present, because both lookups call getExtras() directly.
        tvTitle.setText(getIntent().getExtras().getString("trialTypes"));
        mTrialsRv.setAdapter(new TrialListAdapter(this, (List) getIntent().getExtras().getSerializable("trialList"),
                findViewById(R.id.rootLayout)));
        if (MyApp.isRenroMexCommon())
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApp.startIntentWithAnimation(TrialListActivity.this, findViewById(R.id.rootLayout));
                }
            });
    }

    @Override
    public void onBackPressed() {
        // The animated start runs first, and the normal back handling then still runs for this
        // screen.
        if (MyApp.isRenroMexCommon())
            MyApp.startIntentWithAnimation(TrialListActivity.this, findViewById(R.id.rootLayout));

        super.onBackPressed();
    }

    @Override
    public void onRefreshComplete() {

    }
}
