/*
 * Opening screen for a business: it paints the stored business image behind the content, shows the
 * business name and location from preferences, and routes to the check-in flows. On the first
 * launch of a day, when the stored login_date differs from Utils.sdbToday(), it sends an
 * OperatingHour request with the access key and ignores the reply. Otherwise it clicks the
 * customer check-in tile itself, so the user skips this choice.
 */
package com.renromex.attendance.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renromex.attendance.R;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequest;

public class ChooseRole extends AppCompatActivity {
    private View mContent;
    ScrollView topView;
    String imgageUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        topView = findViewById(R.id.topView);
        mContent = findViewById(android.R.id.content);
        // Drawable.createFromPath returns null when the stored path cannot be decoded, and the
        // background is then cleared.
        Drawable businessImage = Drawable.createFromPath(PrefUtils.getPreference(this, "bus_image"));

        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            topView.setBackground(businessImage);
        } else {
            topView.setBackgroundDrawable(businessImage);
        }

        getIntent().getStringExtra("json");
        if (!PrefUtils.getPreference(this, "login_date").equals(Utils.sdbToday())) {
            String mainData = "";
            mainData = JSONUtils.addQueryStringVals(mainData, "AccessKey", PrefUtils.getPreference(this, "access_key"));

            WebRequest webRequest = new WebRequest(mContent,
                    "OperatingHour", mainData,
                    true, true, false, new WebRequest.WebCallResponse() {
                @Override
                public void onWebCallResponse(String response, int code) {
                }
            });
            webRequest.execute();
        } else {
            ((LinearLayout) findViewById(R.id.custCheckin)).performClick();
        }

        ((TextView) findViewById(R.id.welcomeBus)).setText(PrefUtils.getPreference(this, "business_name"));
        ((TextView) findViewById(R.id.welcomeBranch)).setText(PrefUtils.getPreference(this, "business_location"));

    }

    /**
     * Maps the tapped view to a role code for ScanActivity: custCheckin gives 0, staff gives 1,
     * any other view -1. This screen then finishes, so back does not return here.
     */
    public void checkIn(View view) {

        int type = -1;
        switch (view.getId()) {
            case R.id.custCheckin:
                type = 0;
                break;
            case R.id.staff:
                type = 1;
                break;

        }

        Intent intent = new Intent(ChooseRole.this, ScanActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
        finish();


    }

    /**
     * Opens HomeActivity in customer mode (type 0) with imgageUrl, which this class never changes
     * from its empty initial value.
     */
    public void custCheckin(View view) {
        Intent intent = new Intent(ChooseRole.this, HomeActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("imgageUrl", imgageUrl);
        startActivity(intent);
        finish();
    }
}
