/*
 * Lists the referred-by search results by name. Each name's click handler passes its own result to
 * a SelectListener that is set after construction. Until that listener is set, taps do nothing.
 */
package com.renromex.attendance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.R;
import com.renromex.attendance.activities.RefferedByActivity;
import com.renromex.attendance.api.response.ReferredByResponse;

import java.util.List;

/**
 * The people found by the referred-by search. A tap on a name hands that person to the listener.
 */
public class ReferredByAdapter extends RecyclerView.Adapter<ReferredByAdapter.ReferredByViewHolder> {
    private final RefferedByActivity mActivity;
    private final List<ReferredByResponse.Results> mResults;
    /**
     * Not final and set only through setOnSelectedListener, so it can still be null when rows are
     * first bound.
     */
    private SelectListener mListener;

    public interface SelectListener {
        void selected(ReferredByResponse.Results results);
    }

    public ReferredByAdapter(RefferedByActivity activity, List<ReferredByResponse.Results> results) {
        mActivity = activity;
        mResults = results;
    }

    public void setOnSelectedListener(SelectListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ReferredByViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReferredByViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.referred_by_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReferredByViewHolder holder, int position) {
        // Final so that the click handler sends the result bound at this position.
        final ReferredByResponse.Results result = mResults.get(position);
        holder.name.setText(result.getName());
        // Only the name text responds to taps, not the whole row.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the call when no listener has been set yet.
                if (mListener != null) {
                    mListener.selected(result);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    static class ReferredByViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ReferredByViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tvReferredName);
        }
    }
}
