package com.renromex.attendance.activities;

/**
 * Object that FeedBackActivity exposes to the feedback page as "Android". The app's code shows no
 * call the page makes through it, so it offers no methods.
 */
public class WebAppInterfacee {

    public WebAppInterfacee(FeedBackActivity activity) {
    }
}
