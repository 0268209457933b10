package com.renromex.attendance.Utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports scroll changes of a view on every API level: View.setOnScrollChangeListener needs API
 * 23, so the window's scroll notifications are watched and the view's own position compared.
 */
public class ListenScrollChangesHelper {

    public void addViewToListen(final View view, final OnScrollChangeListenerCompat listener) {
        view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            private int mOldX = view.getScrollX(), mOldY = view.getScrollY();

            @Override
            public void onScrollChanged() {
                int x = view.getScrollX(), y = view.getScrollY();
                if (x != mOldX || y != mOldY) {
                    listener.onScrollChange(view, x, y, mOldX, mOldY);
                    mOldX = x;
                    mOldY = y;
                }
            }
        });
    }
}
