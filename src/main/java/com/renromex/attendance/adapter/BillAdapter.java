package com.renromex.attendance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.renromex.attendance.CustomViewClickListener;
import com.renromex.attendance.Models.BillCategoryViewHolder;
import com.renromex.attendance.Models.BillItemViewHolder;
import com.renromex.attendance.R;
import com.renromex.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.renromex.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * The bill services grouped by service: a tap on a group opens its variations, and a variation's
 * button hands it to the listener. Billing opened from the member forms or the profile (from 0)
 * also offers the registration fee.
 */
public class BillAdapter extends ExpandableRecyclerViewAdapter<BillCategoryViewHolder, BillItemViewHolder> {
    private final Context mContext;
    private final int mFrom;
    private CustomViewClickListener mListener;

    public BillAdapter(Context context, List<ExpandableGroup> groups, int from) {
        super(groups);
        mContext = context;
        mFrom = from;
    }

    public void setOnViewClickListener(CustomViewClickListener listener) {
        mListener = listener;
    }

    @Override
    public BillCategoryViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new BillCategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.bill_category_row, parent, false));
    }

    @Override
    public BillItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new BillItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.bill_item_row, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(BillCategoryViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.name.setText(group.getServiceName());
        // The holder shows expanded as ic_collapse turned half round. A recycled row may still be
        // turned for its last group, so an expanded one turns again and a collapsed one drops it.
        if (isGroupExpanded(group)) {
            holder.expand();
        } else {
            holder.arrow.clearAnimation();
            holder.arrow.setImageResource(R.drawable.ic_expand);
        }
    }

    @Override
    public void onBindChildViewHolder(BillItemViewHolder holder, int flatPosition, final ExpandableGroup group, int childIndex) {
        final ExpandableGroup.DataSetValue item = group.getItems().get(childIndex);
        String currency = group.getCurrency() == null ? "" : group.getCurrency() + " ";
        holder.name.setText(item.getServiceVariationName());
        holder.period.setText(item.getDuration());
        holder.session.setText(mContext.getString(R.string.bill_sessions, item.getSession()));
        holder.amount2.setText(TextUtils.isEmpty(item.getFeeText()) ? currency + item.getFee() : item.getFeeText());

        // The old listener goes first, so that setChecked on a recycled row changes no item.
        holder.amount1.setOnCheckedChangeListener(null);
        if (mFrom == 0 && item.getRegistrationFee() > 0) {
            holder.amount1.setVisibility(View.VISIBLE);
            holder.amount1.setText(mContext.getString(R.string.bill_registration_fee, currency + item.getRegistrationFee()));
            holder.amount1.setChecked(item.isRegisterFee());
            holder.amount1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setRegisterFee(isChecked);
                }
            });
        } else {
            holder.amount1.setVisibility(View.GONE);
        }

        holder.bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The variation carries its group's service id on to the billing screens.
                if (item.getServiceId() == null) {
                    item.setServiceId(group.getServiceId());
                }
                if (mListener != null) {
                    mListener.onViewClick(item);
                }
            }
        });
    }
}
