/*
 * Shows offered-merchandise rows with product name, date, member name and quantity, with no click
 * handling. The owning fragment swaps the whole list through setData, which replaces the held
 * reference and redraws every row.
 */
package com.renromex.attendance.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.R;
import com.renromex.attendance.api.response.MerchandiseOfferedListResponse;

import java.util.List;

public class OfferedRecyclerViewAdapter extends RecyclerView.Adapter<OfferedRecyclerViewAdapter.ViewHolder> {

    /**
     * Not final because setData replaces it.
     */
    private List<MerchandiseOfferedListResponse.Results> mValues;
    private Context activity;

    public OfferedRecyclerViewAdapter(Context activity, List<MerchandiseOfferedListResponse.Results> items) {
        this.activity = activity;
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_offered_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mOfferName.setText(mValues.get(position).getProductName());
        holder.mDateValue.setText(mValues.get(position).getProductDate());
        holder.mMemberName.setText(mValues.get(position).getMemberName());
        // String.valueOf turns the quantity into text, so setText is never handed a number it
        // could read as a string resource id.
        holder.mStockValue.setText(String.valueOf(mValues.get(position).getProductQty()));

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * values must not be the list currently held: that list is cleared first, so passing it back
     * would leave the adapter empty.
     */
    public void setData(List<MerchandiseOfferedListResponse.Results> values) {
        mValues.clear();
        mValues = values;
        // Every row is rebound, since no positions of added or removed items are tracked.
        notifyDataSetChanged();
    }

    /**
     * Looks up the four text views once per row view; mItem is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOfferName, mDateValue;
        private final TextView mMemberName;
        private final TextView mStockValue;
        public MerchandiseOfferedListResponse.Results mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOfferName = (TextView) view.findViewById(R.id.offerName);
            mMemberName = (TextView) view.findViewById(R.id.memberName);
            mDateValue = (TextView) view.findViewById(R.id.dateValue);
            mStockValue = (TextView) view.findViewById(R.id.stockValue);
        }

        @Override
        public String toString() {
            // Debug text ends with the date currently shown.
            return super.toString() + " '" + mDateValue.getText() + "'";
        }
    }
}
