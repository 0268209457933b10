/*
 * Finds a group row's arrow image and title text, and animates the arrow when the group opens or
 * closes. expand and collapse override the group holder's hooks. Each one attaches a 300 ms
 * half-turn rotation about the arrow's center, keeps the final angle, and swaps the drawable to
 * the icon for the new state.
 */
package com.renromex.attendance.Models;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renromex.attendance.R;
import com.renromex.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * ViewHolder for a bill category group, which can be expanded or collapsed.
 */
public class BillCategoryViewHolder extends GroupViewHolder {

    public ImageView arrow;
    public final TextView name;

    public BillCategoryViewHolder(View itemView) {
        super(itemView);
        arrow = (ImageView) itemView.findViewById(R.id.expandOrCollapse);
        name = (TextView) itemView.findViewById(R.id.categoryTitle);
    }


    @Override
    public void expand() {
        animateExpand();
    }

    @Override
    public void collapse() {
        animateCollapse();
    }

    private void animateExpand() {
        // Turns from 360 to 180 degrees, with the pivot at half the arrow's own width and height,
        // so it spins in place. setFillAfter holds it at 180 once the animation ends.
        RotateAnimation rotate =
                new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
        arrow.setImageResource(R.drawable.ic_collapse);
    }

    private void animateCollapse() {
        // Mirrors the expand animation by turning from 180 back to 360, so an arrow left at 180 by
        // expand returns upright before the expand icon is shown.
        RotateAnimation rotate =
                new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
        arrow.setImageResource(R.drawable.ic_expand);
    }

}
