/*
 * Binds merchandise results into rows showing name, amount and quantity, each with a button that
 * switches between add-to-cart and remove-from-cart labels. The adapter keeps the list object it
 * was given, so rows the caller appends to that list appear once the caller notifies a change.
 * When a listener is set, a tap flips the label, updates mMarked and reports the item to the
 * listener, which keeps its own selection.
 */
package com.renromex.attendance.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.R;
import com.renromex.attendance.api.response.MerchandiseListResponse;
import com.renromex.attendance.interfaces.OnListFragmentInteractionListener;

import java.util.ArrayList;
import java.util.List;

public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The same list object the constructor receives; the owning fragment appends later pages to
     * it, so getItemCount reads its size fresh each time.
     */
    private final List<MerchandiseListResponse.Results> mValues;
    private final OnListFragmentInteractionListener mListener;
    private Context activity;
    // Items tapped to the remove state, so a row bound anew shows its own item's label.
    private final List<MerchandiseListResponse.Results> mMarked = new ArrayList<>();

    public MyItemRecyclerViewAdapter(Context activity,List<MerchandiseListResponse.Results> items, OnListFragmentInteractionListener listener) {
        this.activity=activity;
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_merchandise_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is stored on the holder so the click handler reads the item bound now, not the
        // one a recycled row showed before.
        holder.mItem = mValues.get(position);
        holder.mOfferName.setText(mValues.get(position).getProductName());
        holder.mPrice.setText(String.valueOf(mValues.get(position).getProductAmount()));
        holder.mStockValue.setText(String.valueOf(mValues.get(position).getProductQty()));
        // contains compares with equals, so two equal results share one marked state.
        holder.mAddCart.setText(activity.getString(mMarked.contains(holder.mItem) ? R.string.removeFromCart : R.string.addToCart));
        holder.mAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener a tap changes nothing: the label and mMarked stay as they were.
                if (null != mListener) {
                    // The label follows mMarked. The listener is called on every tap, so it must
                    // keep its own add/remove record in step.
                    if (holder.mAddCart.getText().equals(activity.getString(R.string.addToCart)))
                        holder.mAddCart.setText(activity.getString(R.string.removeFromCart));
                    else
                        holder.mAddCart.setText(activity.getString(R.string.addToCart));
                    // remove returns false when the item was not marked, so this single step
                    // unmarks a marked item or else marks an unmarked one.
                    if (!mMarked.remove(holder.mItem))
                        mMarked.add(holder.mItem);
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once per row view; mItem is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOfferName, mStockValue;
        private final TextView mPrice;
        private final Button mAddCart;
        public MerchandiseListResponse.Results mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOfferName = (TextView) view.findViewById(R.id.offerName);
            mPrice = (TextView) view.findViewById(R.id.price);
            mStockValue = (TextView) view.findViewById(R.id.stockValue);
            mAddCart = (Button) view.findViewById(R.id.btnAddCart);
        }

        @Override
        public String toString() {
            // Debug text ends with the stock quantity currently shown.
            return super.toString() + " '" + mStockValue.getText() + "'";
        }
    }
}
