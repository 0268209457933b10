/*
 * Binds each appointment in the activity's list to a row showing its date and time, a formatted
 * staff line and an expiry line that appears only when the appointment's service has an expiry
 * date. Taps on a row go to EditListener with that row's appointment. The list is kept by
 * reference, so the adapter shows whatever the caller later puts into it once a RecyclerView
 * notify method is called.
 */
package com.renromex.attendance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.R;
import com.renromex.attendance.activities.AppointmentActivity;
import com.renromex.attendance.api.response.AppointmentResponse;

import java.util.ArrayList;

/**
 * The member's appointments: date and time, staff and the expiry of the service it uses. A tap on
 * a row hands that appointment to the listener for editing.
 */
public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder> {
    /**
     * Used both to inflate rows and to fill the string resources that carry placeholders.
     */
    private final AppointmentActivity mActivity;
    private final ArrayList<AppointmentResponse.Results> mAppointments;
    private final EditListener mListener;

    public interface EditListener {
        void onEdit(AppointmentResponse.Results appointment);
    }

    public AppointmentAdapter(AppointmentActivity activity, ArrayList<AppointmentResponse.Results> appointments, EditListener listener) {
        mActivity = activity;
        mAppointments = appointments;
        mListener = listener;
    }

    @NonNull
    @Override
    public AppointmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppointmentViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.appointment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppointmentViewHolder holder, int position) {
        // Final so that the click listener below keeps the appointment bound at this position.
        final AppointmentResponse.Results appointment = mAppointments.get(position);
        holder.dateTime.setText(appointment.getAppointmentDateAndTime());
        holder.staffName.setText(mActivity.getString(R.string.appointment_staff, appointment.getStaffName()));
        AppointmentResponse.Results.Service service = appointment.getService();
        // Appointments that use no service have no expiry line.
        if (service != null && service.getExpiryDate() != null && !service.getExpiryDate().isEmpty()) {
            holder.expiry.setVisibility(View.VISIBLE);
            holder.expiry.setText(mActivity.getString(R.string.appointment_service_expiry, service.getExpiryDate()));
        } else {
            // Both branches set visibility, because a recycled row may still show the expiry line
            // of the appointment it held before.
            holder.expiry.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a reused row reports its current appointment and
        // not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEdit(appointment);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's size directly, with no cached count.
        return mAppointments.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does no view lookups.
     */
    static class AppointmentViewHolder extends RecyclerView.ViewHolder {
        final TextView dateTime, staffName, expiry;

        AppointmentViewHolder(View v) {
            super(v);
            dateTime = v.findViewById(R.id.tvDateTime);
            staffName = v.findViewById(R.id.tvStaffName);
            expiry = v.findViewById(R.id.tvExpiry);
        }
    }
}
