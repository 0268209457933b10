/*
 * Shows the notices returned by a member check-in: a birthday line, the member's expiring services
 * and any pending bill. It reads three string extras that ClockinActivity sets: mem_bd,
 * mem_exp_serv (a JSON array) and pending_bill (a JSON object). Each extra shows or hides its own
 * section.
 */
package com.renromex.attendance.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.Models.MemberDetailModel;
import com.renromex.attendance.R;
import com.renromex.attendance.RecyclerViewAdapter;
import com.renromex.attendance.Utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInDetailsActivity extends BaseActivity {

    View content;


    RecyclerViewAdapter recyclerViewAdapter;
    ArrayList<MemberDetailModel> mMemberDetailList = new ArrayList<>();
    ArrayList<MemberDetailModel> mMemberDetailDuplicateList = new ArrayList<>();
    ArrayList<MemberDetailModel> filteredList = new ArrayList<>();


    Context mContext;

    static final String EXTRA_CLASS_ID = "class_id";
    static final String EXTRA_CLASS_DATE = "class_date";

    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    SearchView searchView;

    @Override
    public void onRefreshComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in_details);
        mContext = this;
        // Pull-to-refresh is turned off because every value shown comes from the launching intent,
        // which is also why onRefreshComplete is empty.
        mSwipeRefreshLayout.setEnabled(false);
        content = findViewById(android.R.id.content);
        LinearLayout layBirthday = findViewById(R.id.layBirthday);
        TextView tvBirthday = findViewById(R.id.tvBirthday);
        LinearLayout layPendingPayment = findViewById(R.id.layPendingPayment);
        TextView tvPendingPayments = findViewById(R.id.tvPendingPayments);
        LinearLayout layServices = findViewById(R.id.layServices);
        TextView tvServices = findViewById(R.id.tvServices);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String memBd = extras.getString("mem_bd");
            String memExpServ = extras.getString("mem_exp_serv");
            String pendingBill = extras.getString("pending_bill");

            // An empty birthday string hides the section; any other value is shown as it is.
            if (memBd.equals("")) {
                layBirthday.setVisibility(View.GONE);
            } else {
                tvBirthday.setText(memBd);
                layBirthday.setVisibility(View.VISIBLE);
            }
            // Both JSON parses share this try, so a malformed services string also skips the
            // pending-bill block below and leaves that section in its layout default.
            try {
                JSONArray servicesArray = new JSONArray(memExpServ);

                if (servicesArray.length() > 0) {
                    layServices.setVisibility(View.VISIBLE);
                    String bullets = "";
                    // Each service becomes one bullet line ending in a newline, listing its name,
                    // variation name and expiry; two services give two lines in tvServices.
                    for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject jsonObject = servicesArray.getJSONObject(i);

                        bullets += getString(R.string.bullets) + " ServiceName: " + JSONUtils.optString(jsonObject, "serviceName") + ", " +
                                "" + "Service variation name: " + JSONUtils.optString(jsonObject, "serviceVariationName") + ""
                                + ", Expiry Date: " + JSONUtils.optString(jsonObject, "serviceExpiry") + "\n";
                    }
                    tvServices.setText(bullets);

                } else {
                    layServices.setVisibility(View.GONE);
                }

                JSONObject pendingBillObj = new JSONObject(pendingBill);

                // The section appears only when pendingMessage is non-empty, but the text shown is
                // pendingAmount, e.g. "Pending Amount : 40" for an amount of 40.
                if (!JSONUtils.optString(pendingBillObj, "pendingMessage").equals("")) {
                    layPendingPayment.setVisibility(View.VISIBLE);
                    tvPendingPayments.setText("Pending Amount : " + JSONUtils.optString(pendingBillObj, "pendingAmount"));
                } else {
                    layPendingPayment.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen and returns to whatever sits below it in the task.
        finish();
    }


}
