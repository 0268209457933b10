/*
 * Shows a payment page in a WebView, loaded from a query string built from the payId extra plus a
 * fixed rfrm value, and reacts to the outcome that CustomWebViewClient reports through
 * onPageLoadEvent. Success clears the task and opens HomeActivity; failure reveals a result panel
 * whose Retry button reloads the same query and whose Pay later button closes the screen. Pop-up
 * windows the page opens are shown in a full-screen Dialog holding a second WebView. WebView state
 * is saved and restored across recreation so the page is not reloaded.
 */
package com.renromex.attendance.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renromex.attendance.R;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.widgets.CustomWebViewClient;

public class PaymentGatewayActivity extends AppCompatActivity implements View.OnClickListener, CustomWebViewClient.PageLoadEventListener {

    private WebView mWebView;
    /**
     * Query string built in onCreate; it stays null when the Intent has no extras, in which case
     * no page loads and neither button gets a listener.
     */
    private String mValues;
    private RelativeLayout mPaymentResult;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_online_pay);

        mWebView = findViewById(R.id.webView);
        mPaymentResult = findViewById(R.id.layPaymentResult);
        mStatus = findViewById(R.id.tvPaymentStatus);

        final ProgressBar progressBar = findViewById(R.id.progressBar);

        Button btnRetry = findViewById(R.id.btnRetry),
                btnPayLater = findViewById(R.id.btnPayLater);

        mStatus = findViewById(R.id.tvPaymentStatus);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page JavaScript can call WebAppInterface methods through the name PaymentInterface.
        mWebView.addJavascriptInterface(new WebAppInterface(), "PaymentInterface");

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(PaymentGatewayActivity.this);
                WebSettings webSettings = newWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                final Dialog dialog = new Dialog(PaymentGatewayActivity.this);
                dialog.setContentView(newWebView);

                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                // The pop-up's CustomWebViewClient gets no page-load listener, so only the main
                // WebView's outcome reaches onPageLoadEvent.
                newWebView.setWebViewClient(new CustomWebViewClient(PaymentGatewayActivity.this, false, progressBar));

                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        dialog.dismiss();
                    }
                });

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        CustomWebViewClient webViewClient = new CustomWebViewClient(this, false, progressBar);
        mWebView.setWebViewClient(webViewClient);
        // Registering this activity routes the main page's outcome to onPageLoadEvent.
        webViewClient.setOnPageLoadEventListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //mValues should be pass with URL
            mValues = "";
            // The query string is accumulated one key at a time, starting from an empty string.
            mValues = JSONUtils.addQueryStringVals(mValues, "payid", extras.getString("payId"));
            mValues = JSONUtils.addQueryStringVals(mValues, "rfrm", "5");

            // On recreation the saved WebView state is restored instead of loading again, so the
            // payment page is not requested a second time.
            if (savedInstanceState != null) {
                mWebView.restoreState(savedInstanceState);
            } else {
                mWebView.loadUrl("https://pay.example/makepay.aspx?" + mValues);
            }
            btnRetry.setOnClickListener(this);
            btnPayLater.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Retry requests the same query string again and hides the result panel until the
                // next outcome.
                mWebView.loadUrl("https://pay.example/makepay.aspx?" + mValues);
                mPaymentResult.setVisibility(View.GONE);
                break;

            case R.id.btnPayLater:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageLoadEvent(boolean IsSuccess) {
        if (IsSuccess) {
            mPaymentResult.setVisibility(View.GONE);
            Intent intent = new Intent(PaymentGatewayActivity.this, HomeActivity.class);
            // set the new task and clear flags
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            mPaymentResult.setVisibility(View.VISIBLE);
            mStatus.setText("Your transaction is failed");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's state into the bundle that restoreState reads in onCreate.
        mWebView.saveState(outState);
    }

    /**
     * Methods callable from page JavaScript; WebView invokes them on a background thread rather
     * than the UI thread, and here they only log.
     */
    private class WebAppInterface {

        @JavascriptInterface
        public void success(String header) {
            Log.i("OkHttp", "success: " + header);
        }

        @JavascriptInterface
        public void error(String msg) {
            Log.i("OkHttp", "error: " + msg);
        }

        @JavascriptInterface
        public void getPaymentResult(int id, int i) {
        }
    }
}
