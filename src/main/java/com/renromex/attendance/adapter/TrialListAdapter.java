/*
 * Lists trial entries as cards showing the member name and trial date, each with a button that
 * starts that trial on the server through the startTrail endpoint. Binding ties each button to its
 * row's item, and startTrial shows a progress dialog and then sends the call asynchronously. Both
 * callbacks dismiss the dialog first. On an HTTP success the server message is shown, and the app
 * either runs MyApp.startIntentWithAnimation with the constructor's view or finishes the activity.
 */
package com.renromex.attendance.adapter;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.api.ApiInterface;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.api.response.TrialListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrialListAdapter extends RecyclerView.Adapter<TrialListAdapter.TrialViewHolder> {
    /**
     * Serves as the Context for the dialog, the preference read and the toasts, and is also the
     * activity that is finished after a successful start.
     */
    private final AppCompatActivity mContext;
    private final List<TrialListResponse.Results.TrailClass> mResults;
    /**
     * Used only as the argument to MyApp.startIntentWithAnimation after a successful start.
     */
    private View view;

    public TrialListAdapter(AppCompatActivity context, List<TrialListResponse.Results.TrailClass> results, View view) {
        mContext = context;
        mResults = results;
        this.view = view;
    }

    @NonNull
    @Override
    public TrialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trial_row_card_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrialViewHolder holder, int position) {
        // Declared final so the anonymous listener can capture it; rebinding sets a new listener,
        // so a recycled holder always starts its current item's trial.
        final TrialListResponse.Results.TrailClass result = mResults.get(position);
        holder.trialName.setText(result.getMemberName());
        holder.date.setText(result.getTrailDate());
        holder.trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrial(result);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list given to the constructor directly, so the caller must notify the adapter
        // after changing it.
        return mResults.size();
    }

    class TrialViewHolder extends RecyclerView.ViewHolder {
        TextView trialName, date;
        private Button trial;

        TrialViewHolder(View v) {
            super(v);
            trialName = v.findViewById(R.id.trialName);
            date = v.findViewById(R.id.trialDate);
            trial = v.findViewById(R.id.btnTrial);
        }
    }

    /**
     * Sends the stored access_key preference plus six identifiers taken from the entry, so it
     * needs a saved key.
     */
    private void startTrial(TrialListResponse.Results.TrailClass tc) {
        ProgressDialog progress = Utils.getProgress(mContext);
        ApiInterface apiInterface = Utils.apisWithConverter();
        apiInterface.startTrail(PrefUtils.getPreference(mContext, "access_key"),
                tc.getTrailId(),
                tc.getTyp(),
                tc.getMemberId(),
                tc.getMemberName(),
                tc.getStaffId(),
                tc.getEnquiryId())
                .enqueue(new Callback<MobileNumberValidationResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<MobileNumberValidationResponse> call, @NonNull Response<MobileNumberValidationResponse> response) {
                        // Dismissing before any branch keeps the dialog from staying open whatever
                        // the response code.
                        progress.dismiss();
                        if (response.isSuccessful()) {
                            MyApp.showToast(mContext, response.body().getMessage());
                            //noinspection ConstantConditions
                            if (MyApp.isRenroMexCommon()) {
                                MyApp.startIntentWithAnimation(mContext, view);
                            } else {
                                mContext.finish();
                            }
                        } else {
                            // Non-2xx responses go to error reporting and show no toast, and the
                            // activity stays open.
                            Utils.sendErrMail(mContext, response);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<MobileNumberValidationResponse> call, @NonNull Throwable t) {
                        // Transport or conversion failures only show the throwable's message, and
                        // the screen stays as it is.
                        progress.dismiss();
                        MyApp.showToast(mContext, t.getMessage());
                    }
                });
    }
}
