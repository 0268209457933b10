/*
 * Contract for a touch handler: it consumes motion events, reports whether a scale is in progress,
 * and registers a gesture listener.
 */
package com.renromex.attendance.customcropper.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
