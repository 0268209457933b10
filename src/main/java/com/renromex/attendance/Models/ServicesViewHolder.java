/*
 * Holds one service row's radio button and, when the holder is built, sets the button's highlight
 * color from the app's accent color resource. The context is used only for that color lookup.
 */
package com.renromex.attendance.Models;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.attendance.R;

public class ServicesViewHolder extends RecyclerView.ViewHolder {
    public AppCompatRadioButton appCompatRadioButton;
    public ServicesViewHolder(View itemView, Context context) {
        super(itemView);
        appCompatRadioButton = (AppCompatRadioButton) itemView.findViewById(R.id.servicesRadio);
        appCompatRadioButton.setHighlightColor(context.getResources().getColor(R.color.colorAccent));
    }


}
