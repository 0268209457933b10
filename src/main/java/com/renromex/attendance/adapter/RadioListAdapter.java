/*
 * Base for the service and class radio lists. Subclasses supply each item's label and service id.
 * This class keeps a single selected position across all rows and redraws the previously chosen
 * row when a new one is picked. Each pick is reported to the listener together with the fixed type
 * set by the subclass.
 */
package com.renromex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.Models.ServicesViewHolder;

import java.util.List;

/**
 * Rows of single-choice radios. A pick reports the row's service id with this list's type; the
 * pick is dropped whenever the adapter is set on a list again (ClockinActivity does so to clear
 * the other list's pick).
 */
abstract class RadioListAdapter<T> extends RecyclerView.Adapter<ServicesViewHolder> {
    final Context mContext;
    private final List<T> mItems;
    private final int mRowLayout;
    private final int mType;
    private final ServicesAdapter.ServiceSelectionListener mListener;
    /**
     * NO_POSITION means no radio is checked; at most one position is held at a time.
     */
    private int mSelected = RecyclerView.NO_POSITION;

    RadioListAdapter(Context context, List<T> items, int rowLayout, int type, ServicesAdapter.ServiceSelectionListener listener) {
        mContext = context;
        mItems = items;
        mRowLayout = rowLayout;
        mType = type;
        mListener = listener;
    }

    abstract String label(T item);

    abstract String serviceId(T item);

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mSelected = RecyclerView.NO_POSITION;
    }

    @NonNull
    @Override
    public ServicesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServicesViewHolder(LayoutInflater.from(parent.getContext()).inflate(mRowLayout, parent, false), mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull final ServicesViewHolder holder, int position) {
        final T item = mItems.get(position);
        holder.appCompatRadioButton.setText(label(item));
        // Set on every bind, so a recycled row never keeps the checked state of the item it showed
        // before.
        holder.appCompatRadioButton.setChecked(position == mSelected);
        holder.appCompatRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = mSelected;
                // The holder's current adapter position is used instead of the bind-time position,
                // which can be stale by the time of the tap.
                mSelected = holder.getAdapterPosition();
                // Redrawing the previous row clears its radio.
                if (previous != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previous);
                }
                // Reported on every tap, including a tap on the row that is already chosen. For
                // example, picking row 2 after row 0 sets mSelected to 2, redraws row 0 unchecked
                // and reports row 2's id.
                mListener.serviceSelected(serviceId(item), mType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
