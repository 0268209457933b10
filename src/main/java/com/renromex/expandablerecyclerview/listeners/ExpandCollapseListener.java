/*
 * Callback given a start position and item count when a group expands or collapses.
 */
package com.renromex.expandablerecyclerview.listeners;

public interface ExpandCollapseListener {
  void onGroupExpanded(int positionStart, int itemCount);
  void onGroupCollapsed(int positionStart, int itemCount);
}
