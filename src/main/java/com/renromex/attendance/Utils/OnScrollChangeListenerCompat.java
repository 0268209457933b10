package com.renromex.attendance.Utils;

import android.view.View;

/**
 * Scroll callback with the View.OnScrollChangeListener signature, usable below API 23.
 */
public interface OnScrollChangeListenerCompat {
    void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
