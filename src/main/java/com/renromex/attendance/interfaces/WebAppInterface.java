package com.renromex.attendance.interfaces;

import android.webkit.WebView;

/**
 * Object that MemberActivity exposes to its pages as "Android". The app's code shows no call
 * the pages make through it, so it offers no methods.
 */
public class WebAppInterface {

    public WebAppInterface(WebView webView) {
    }
}
