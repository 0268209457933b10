package com.renromex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.Models.ServicesViewHolder;
import com.renromex.attendance.R;
import com.renromex.attendance.api.response.MemberServicesResponse;

import java.util.List;

/**
 * The classes of all the member's services as single-choice radios. A pick reports the class's
 * service id with type 1.
 */
public class ClassesAdapter extends RecyclerView.Adapter<ServicesViewHolder> {
    private final Context mContext;
    private final List<MemberServicesResponse.Classes> mClasses;
    private final ServicesAdapter.ServiceSelectionListener mListener;
    private int mSelected = RecyclerView.NO_POSITION;

    public ClassesAdapter(Context context, List<MemberServicesResponse.Classes> classes, ServicesAdapter.ServiceSelectionListener listener) {
        mContext = context;
        mClasses = classes;
        mListener = listener;
    }

    /**
     * ClockinActivity sets this adapter on its list again when a service is picked: the pick made
     * here is then dropped.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mSelected = RecyclerView.NO_POSITION;
    }

    @NonNull
    @Override
    public ServicesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServicesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.classes_row, parent, false), mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull final ServicesViewHolder holder, int position) {
        final MemberServicesResponse.Classes classes = mClasses.get(position);
        holder.appCompatRadioButton.setText(classes.getClassName());
        holder.appCompatRadioButton.setChecked(position == mSelected);
        holder.appCompatRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = mSelected;
                mSelected = holder.getAdapterPosition();
                // Redrawing the previous row clears its radio.
                if (previous != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previous);
                }
                mListener.serviceSelected(classes.getServiceId(), 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mClasses.size();
    }
}
