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

import java.util.ArrayList;

/**
 * The member's services as single-choice radios. A pick is reported with type 0; ClassesAdapter
 * reports its picks with type 1.
 */
public class ServicesAdapter extends RecyclerView.Adapter<ServicesViewHolder> {
    private final Context mContext;
    private final ArrayList<MemberServicesResponse> mServices;
    private final ServiceSelectionListener mListener;
    private int mSelected = RecyclerView.NO_POSITION;

    public interface ServiceSelectionListener {
        /**
         * @param type 0 for a service row, 1 for a class row
         */
        void serviceSelected(String serviceId, int type);
    }

    public ServicesAdapter(Context context, ArrayList<MemberServicesResponse> services, ServiceSelectionListener listener) {
        mContext = context;
        mServices = services;
        mListener = listener;
    }

    /**
     * ClockinActivity sets this adapter on its list again when a class is picked: the pick made
     * here is then dropped.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mSelected = RecyclerView.NO_POSITION;
    }

    @NonNull
    @Override
    public ServicesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServicesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.services_row, parent, false), mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull final ServicesViewHolder holder, int position) {
        final MemberServicesResponse service = mServices.get(position);
        holder.appCompatRadioButton.setText(mContext.getString(R.string.service_radio,
                service.getServiceName(), service.getServiceVariation(), service.getServiceExpiryDate()));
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
                mListener.serviceSelected(service.getServiceId(), 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mServices.size();
    }
}
