/*
 * A callback with a single method that takes no arguments and returns nothing; the implementer
 * decides what onRefresh does.
 */
package com.renromex.attendance.interfaces;

public interface SwipeRefreshListener {
    void onRefresh();
}
