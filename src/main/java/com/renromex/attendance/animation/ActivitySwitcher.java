/*
 * The four public methods differ only in their start and end angles: in turns 90 to 0, in2 turns 0
 * to -90, out turns 0 to 90 and out2 turns -90 to 0. animate pivots the view about the middle of
 * the display's width, turns it for DURATION milliseconds, then resets the rotation and calls the
 * optional listener.
 */
package com.renromex.attendance.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns a screen's root view about its vertical axis: "in" turns it into view, "out" away.
 */
public class ActivitySwitcher {
    /**
     * Duration of each turn, in milliseconds.
     */
    private static final int DURATION = 300;

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    public static void animationIn(View container, WindowManager windowManager) {
        animate(container, windowManager, 90, 0, null);
    }

    public static void animationIn2(View container, WindowManager windowManager, AnimationFinishedListener listener) {
        animate(container, windowManager, 0, -90, listener);
    }

    public static void animationOut(View container, WindowManager windowManager, AnimationFinishedListener listener) {
        animate(container, windowManager, 0, 90, listener);
    }

    public static void animationOut2(View container, WindowManager windowManager) {
        animate(container, windowManager, -90, 0, null);
    }

    private static void animate(View container, WindowManager windowManager, float from, float to, final AnimationFinishedListener listener) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The pivot is half the display width, so a view that fills the screen turns about its
        // centre line.
        container.setPivotX(metrics.widthPixels / 2f);
        container.setRotationY(from);
        container.animate().rotationY(to).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The angle is set back to 0 when the turn ends, so a view that finished edge-on
                // at plus or minus 90 degrees is not left hidden.
                container.setRotationY(0);
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }
        });
    }
}
