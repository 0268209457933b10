/*
 * Runs one form POST off the UI thread. onPreExecute may show a progress dialog, and
 * doInBackground sends mPostData through the shared Utils.HTTP_CLIENT and returns the body text or
 * null. onPostExecute then dismisses the dialog, classifies the reply, may toast its message and
 * finally calls the callback. The callback gets the raw text, not the parsed object, so callers
 * parse it again.
 */
package com.renromex.attendance;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.Utils;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a query-string body to BuildConfig.DOMAIN + method and hands the JSON reply to the
 * callback on the UI thread with its type: NO_REPLY (no answer), FAILED (the reply's Status is
 * not true) or SUCCESS. The view gives the context for the progress dialog and the messages.
 */
public class WebRequest extends AsyncTask<Void, Void, String> {
    public static final int NO_REPLY = 0;
    public static final int FAILED = 1;
    public static final int SUCCESS = 2;
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    private final View mView;
    private final String mMethod;
    private final String mPostData;
    private final boolean mShowProgress;
    private final boolean mShowError;
    private final boolean mShowMessage;
    private final WebCallResponse mCallback;
    private ProgressDialog mProgress;

    public interface WebCallResponse {
        void onWebCallResponse(String response, int type);
    }

    public WebRequest(View view, String method, String postData, boolean showProgress, boolean showError,
                      boolean showMessage, WebCallResponse callback) {
        mView = view;
        mMethod = method;
        mPostData = postData;
        mShowProgress = showProgress;
        mShowError = showError;
        mShowMessage = showMessage;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgress) {
            mProgress = Utils.getProgress(mView.getContext());
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // mPostData is sent as it is, so it must already be URL-encoded key=value pairs, as
        // JSONUtils.addQueryStringVals builds them.
        Request request = new Request.Builder().url(BuildConfig.DOMAIN + mMethod).post(RequestBody.create(FORM, mPostData)).build();
        try (Response response = Utils.HTTP_CLIENT.newCall(request).execute()) {
            // A non-2xx answer and an I/O failure both return null, which onPostExecute reports as
            // NO_REPLY.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        JSONObject reply = result == null ? null : JSONUtils.getJSONObject(result);
        // For example, {"Status":false,"Message":"x"} gives FAILED, and a missing Status also
        // counts as false. A body that is not a JSON object gives NO_REPLY even though the server
        // answered.
        int type = reply == null ? NO_REPLY : reply.optBoolean("Status") ? SUCCESS : FAILED;
        String message = reply == null ? "Unable to reach the server, please try again" : JSONUtils.optString(reply, "Message");
        // Error is read only when Message is absent, null or empty.
        if (message.isEmpty() && reply != null) {
            message = JSONUtils.optString(reply, "Error");
        }
        // A message on SUCCESS is shown only with mShowMessage. FAILED and NO_REPLY messages are
        // shown only with mShowError.
        if (!message.isEmpty() && (type == SUCCESS ? mShowMessage : mShowError)) {
            MyApp.showToast(mView.getContext(), message);
        }
        // Called for every outcome, after any toast. On NO_REPLY, result is null or text that is
        // not JSON.
        mCallback.onWebCallResponse(result, type);
    }
}
