/*
 * Wraps an item view as a RecyclerView holder without adding any state or behaviour of its own.
 */
package com.renromex.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

  public ChildViewHolder(View itemView) {
    super(itemView);
  }
}
