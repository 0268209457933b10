package com.renromex.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows of one layout; the caller binds each row itself through OnBindCallback.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RowHolder> {
    private final Context mContext;
    private final int mRowLayout;
    private final OnBindCallback mCallback;
    private List<?> mData = new ArrayList<>();

    public interface OnBindCallback {
        void call(View row, int position);
    }

    public RecyclerViewAdapter(Context context, int rowLayout, OnBindCallback callback) {
        mContext = context;
        mRowLayout = rowLayout;
        mCallback = callback;
    }

    public void setData(List<?> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * For the pages after the first: the rows are those of the list given, as with setData.
     */
    public void setValues(List<?> values) {
        setData(values);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(mContext).inflate(mRowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        mCallback.call(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
