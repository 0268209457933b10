/*
 * Looks up a bill child row's button, text views and checkbox once, when the holder is built, so
 * binding code can set them directly through the public fields.
 */
package com.renromex.attendance.Models;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.renromex.attendance.R;
import com.renromex.expandablerecyclerview.viewholders.ChildViewHolder;

public class BillItemViewHolder extends ChildViewHolder {
    public Button bill;
    public final TextView name,period,session,amount2;
    public final AppCompatCheckBox amount1;

    public BillItemViewHolder(View itemView) {
        super(itemView);
        bill = (Button) itemView.findViewById(R.id.btnBill);
        name = (TextView) itemView.findViewById(R.id.name);
        period = (TextView) itemView.findViewById(R.id.period);
        session = (TextView) itemView.findViewById(R.id.session);
        amount1 = (AppCompatCheckBox) itemView.findViewById(R.id.amount1);
        amount2 = (TextView) itemView.findViewById(R.id.amount2);
        // The amount1 checkbox starts hidden and amount2 is the amount field that shows. Code that
        // wants the checkbox has to make it visible again.
        amount1.setVisibility(View.GONE);

    }


}
