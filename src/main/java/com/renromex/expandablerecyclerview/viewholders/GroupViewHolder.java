/*
 * Makes the whole item view clickable and passes each click, as the holder's adapter position, to
 * an optional OnGroupClickListener; expand and collapse are empty hooks.
 */
package com.renromex.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.expandablerecyclerview.listeners.OnGroupClickListener;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

  private OnGroupClickListener listener;

  public GroupViewHolder(View itemView) {
    super(itemView);
    // Registering this holder as the view's click listener is what sends taps to onClick.
    itemView.setOnClickListener(this);
  }

  /**
   * Empty by default, so it does nothing unless a subclass overrides it.
   */
  public void collapse() {

  }

  public void expand() {

  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      // The listener's boolean result is ignored; getAdapterPosition can return
      // RecyclerView.NO_POSITION (-1) while the adapter is updating.
      listener.onGroupClick(this.getAdapterPosition());
    }
  }

  public void setOnGroupClickListener(OnGroupClickListener listener) {
    this.listener = listener;
  }
}
