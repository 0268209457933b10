/*
 * Builds the home tiles once, in the constructor, as two parallel lists of labels and intents. The
 * order of the add calls is the order of the tiles on screen. Whether the staff tiles are included
 * depends on YoConstants.FROM. A tap starts a copy of the intent stored at that tile's position.
 * With FROM equal to 2 there are six tiles: member check-in, classes, add member, enquiry, profile
 * and feedback. Any other value gives ten, with staff check-in, aspire, suspect and pay link
 * added.
 */
package com.renromex.attendance.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.R;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.activities.AddEnquiryActivity;
import com.renromex.attendance.activities.AddNewMemberActivity;
import com.renromex.attendance.activities.ClassDetailsActivity;
import com.renromex.attendance.activities.FeedBackActivity;
import com.renromex.attendance.activities.HomeActivity;
import com.renromex.attendance.activities.MobileNumberActivity;
import com.renromex.attendance.activities.ScanActivity;
import com.renromex.attendance.activities.SendPayLinkActivity;
import com.renromex.attendance.activities.ViewProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home grid: one tile a screen, each opening it with the extras it reads. Members
 * (YoConstants.FROM 2) get the self-service tiles, staff the front-desk ones too.
 */
public class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.TileHolder> {
    private final HomeActivity mActivity;
    /**
     * The intents are parallel to mLabels: index i of each list describes the same tile, and only
     * add writes to either list.
     */
    private final List<Intent> mIntents = new ArrayList<>();
    private final List<Integer> mLabels = new ArrayList<>();

    public DashBoardAdapter(HomeActivity activity) {
        mActivity = activity;
        // Read only here, so a later change to YoConstants.FROM does not change the tiles until a
        // new adapter is built.
        boolean staff = YoConstants.FROM != 2;
        // The same scan screen serves both kinds of check-in: "type" is 0 under the member label
        // and 1 under the staff label.
        add(R.string.member_check_in, new Intent(activity, ScanActivity.class).putExtra("type", 0));
        if (staff) {
            add(R.string.staff_check_in, new Intent(activity, ScanActivity.class).putExtra("type", 1));
        }
        add(R.string.class_title, new Intent(activity, ClassDetailsActivity.class));
        // "isFrom" tells billing who books: 2 a member (online payment), else staff, who log in.
        add(R.string.addMember, new Intent(activity, MobileNumberActivity.class).putExtra("from", 0).putExtra("isFrom", YoConstants.FROM));
        // Staff open the enquiry form directly, while members reach it through the mobile number
        // screen with "from" set to 1.
        add(R.string.addEnquiry, staff ? new Intent(activity, AddEnquiryActivity.class) : new Intent(activity, MobileNumberActivity.class).putExtra("from", 1));
        add(R.string.profile_title, new Intent(activity, ViewProfileActivity.class));
        if (staff) {
            add(R.string.aspire, new Intent(activity, MobileNumberActivity.class).putExtra("from", 3));
            add(R.string.add_suspect, new Intent(activity, AddNewMemberActivity.class).putExtra("suspect", true));
            add(R.string.send_pay_link, new Intent(activity, SendPayLinkActivity.class));
        }
        add(R.string.feedback, new Intent(activity, FeedBackActivity.class).putExtra("from", 0));
    }

    /**
     * Appends to both lists together, which keeps them the same length and aligned.
     */
    private void add(int label, Intent intent) {
        mLabels.add(label);
        mIntents.add(intent);
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, final int position) {
        holder.name.setText(mLabels.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Intent copied from the stored one is started, so the stored intent itself
                // is never handed to the system.
                mActivity.startActivity(new Intent(mIntents.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Equals mLabels.size() as well, since add grows both lists together.
        return mIntents.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TileHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvTileName);
        }
    }
}
