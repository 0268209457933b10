/*
 * Draws a divider drawable between RecyclerView rows. getItemOffsets opens a gap the height of the
 * divider above every item except the first. onDraw paints the divider into the gap just below
 * each visible child.
 */
package com.renromex.attendance;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    Drawable mDivider;

    public RecyclerViewDivider(Drawable divider) {
        this.mDivider = divider;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The adapter position, not the child index, decides this, so only the item at position 0
        // has no gap above it, even while scrolled.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = this.mDivider.getIntrinsicHeight();
        }
    }

    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) parent.getChildAt(i).getLayoutParams();
            // The divider is drawn under every visible child, the last one included, and spans the
            // parent's width inside its left and right padding.
            int top = parent.getChildAt(i).getBottom() + params.bottomMargin;
            int bottom = this.mDivider.getIntrinsicHeight() + top;
            this.mDivider.setBounds(left, top, right, bottom);
            this.mDivider.draw(c);
        }
    }
}
