/*
 * Callback given the flat position of a clicked group row.
 */
package com.renromex.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
  boolean onGroupClick(int flatPos);
}
