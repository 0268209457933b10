/*
 * Binds each document in the activity's list to a row with its name, a formatted "added by" staff
 * line and its date. Rows are for display only and set no click handling. The list is kept by
 * reference, not copied.
 */
package com.renromex.attendance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.R;
import com.renromex.attendance.activities.DocumentActivity;
import com.renromex.attendance.api.response.DocumentResponse;

import java.util.ArrayList;

/**
 * The member's documents: name, the staff member who added it and the date.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private final DocumentActivity mActivity;
    /**
     * Shared with the activity, so any change to it shows only after a RecyclerView notify call.
     */
    private final ArrayList<DocumentResponse.Results> mDocuments;

    public DocumentAdapter(DocumentActivity activity, ArrayList<DocumentResponse.Results> documents) {
        mActivity = activity;
        mDocuments = documents;
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocumentViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.document_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        DocumentResponse.Results document = mDocuments.get(position);
        holder.name.setText(document.getDocumentName());
        // The staff name fills a placeholder in the string resource rather than being shown on its
        // own.
        holder.staffName.setText(mActivity.getString(R.string.document_added_by, document.getStaffName()));
        holder.date.setText(document.getDocumentDate());
    }

    @Override
    public int getItemCount() {
        return mDocuments.size();
    }

    /**
     * Finds the row's three text views once, when the row is inflated.
     */
    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        final TextView name, staffName, date;

        DocumentViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tvDocumentName);
            staffName = v.findViewById(R.id.tvStaffName);
            date = v.findViewById(R.id.tvDocumentDate);
        }
    }
}
