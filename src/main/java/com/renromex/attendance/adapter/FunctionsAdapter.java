package com.renromex.attendance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;

/**
 * The strip of profile functions: bill (after a staff login), request, refer, appointment, fitness
 * log, assessment, document, kits and agreement, in the order ProfileViewFragment.functionPosition
 * reads them. The common build has no kits: there the agreement takes slot 7 and the strip holds
 * eight buttons.
 */
public class FunctionsAdapter extends RecyclerView.Adapter<FunctionsAdapter.FunctionViewHolder> {
    private static final int KITS = 7;
    private static final int[] COLORS = {R.color.fnBill, R.color.fnRequest, R.color.fnRefer,
            R.color.fnAppointment, R.color.fnFitnessLog, R.color.fnAssessment, R.color.fnDocument,
            R.color.fnKits, R.color.fnAgreement};
    private final Activity mActivity;
    private final FunctionsListener mListener;
    private final String[] mTitles;

    public interface FunctionsListener {
        /** Gives a function's button its label and colour (a colour resource). */
        void tappedButton(View v, String title, int colorRes);

        /** The function at this adapter position was tapped. */
        void functionPosition(int position);
    }

    public FunctionsAdapter(Activity activity, FunctionsListener listener) {
        mActivity = activity;
        mListener = listener;
        mTitles = activity.getResources().getStringArray(R.array.profile_functions);
    }

    /** Index into the titles and colours for an adapter position. */
    private int function(int position) {
        return MyApp.isRenroMexCommon() && position >= KITS ? position + 1 : position;
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FunctionViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.profile_function_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FunctionViewHolder holder, int position) {
        int function = function(position);
        mListener.tappedButton(holder.button, mTitles[function], COLORS[function]);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.functionPosition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return MyApp.isRenroMexCommon() ? mTitles.length - 1 : mTitles.length;
    }

    static class FunctionViewHolder extends RecyclerView.ViewHolder {
        final Button button;

        FunctionViewHolder(View v) {
            super(v);
            button = v.findViewById(R.id.btnFunction);
        }
    }
}
