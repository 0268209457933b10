package com.renromex.attendance.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renromex.attendance.BuildConfig;

/**
 * Shows the progress bar while a page loads and stops the refresh spinner when it is done.
 * With reportLoading true (member and feedback pages) onPageLoadEvent tells each page start
 * (false) and end (true). With false (payment gateway) it tells the payment outcome instead: true
 * once the gateway lands on BuildConfig.PAYMENT_RESPONSE, false when a page fails to load.
 * Links that are not http(s) (tel:, mailto:, payment apps) open outside the WebView.
 */
public class CustomWebViewClient extends WebViewClient {

    private final Context mContext;
    private final boolean mReportLoading;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final ProgressBar mProgressBar;
    private PageLoadEventListener mListener;
    private boolean mFailed;

    public CustomWebViewClient(Context context, boolean reportLoading, SwipeRefreshLayout swipeRefreshLayout, ProgressBar progressBar) {
        mContext = context;
        mReportLoading = reportLoading;
        mSwipeRefreshLayout = swipeRefreshLayout;
        mProgressBar = progressBar;
    }

    public CustomWebViewClient(Context context, boolean reportLoading, ProgressBar progressBar) {
        this(context, reportLoading, null, progressBar);
    }

    public void setOnPageLoadEventListener(PageLoadEventListener listener) {
        mListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mFailed = false;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mListener != null) {
            mListener.onPageStarted(url);
            if (mReportLoading) {
                mListener.onPageLoadEvent(false);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mListener != null) {
            mListener.onPageFinished(url);
            if (mReportLoading) {
                mListener.onPageLoadEvent(true);
            } else if (!mFailed && url != null && url.startsWith(BuildConfig.PAYMENT_RESPONSE)) {
                mListener.onPageLoadEvent(true);
            }
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called for main-frame failures only (the newer overload forwards those here).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mFailed = true;
        if (!mReportLoading && mListener != null) {
            mListener.onPageLoadEvent(false);
        }
    }

    public interface PageLoadEventListener {
        void onPageLoadEvent(boolean isLoaded);

        void onPageStarted(String url);

        void onPageFinished(String url);
    }
}
