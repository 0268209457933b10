/*
 * Runs one multipart upload off the UI thread through the shared Utils.HTTP_CLIENT. Every public
 * constructor delegates to the private one, passing either a bitmap or a path with the other left
 * null. All of them pass attachFile true except the one that takes it as a parameter.
 * doInBackground builds and sends the body, recording the HTTP code in mCode and any failure text
 * in mError. onPostExecute dismisses the optional progress dialog and picks onSuccess or onFailure
 * by whether mError was set. An AsyncTask can be executed only once, so each upload needs a new
 * instance.
 */
package com.renromex.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renromex.attendance.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Multipart POST to a full URL: the form fields keys[i] = values[i] and one file in the part
 * "file" under fileName, taken from a bitmap (PNG when fileName ends in .png, else JPEG) or from a
 * file path. No file part is sent when attachFile is false, or when the path is empty and there is
 * no bitmap. The reply goes to the listener on the UI thread: onSuccess(HTTP code, body) for a 2xx
 * answer, otherwise onFailure(message).
 */
public class WebRequestImageUpload extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    private final String mUrl;
    private final Bitmap mBitmap;
    private final String mPath;
    private final String mFileName;
    private final Utils.ImageUploadListener mListener;
    private final boolean mShowProgress;
    private final boolean mAttachFile;
    private final String[] mKeys;
    private final String[] mValues;
    private ProgressDialog mProgress;
    /**
     * Stays 0 when no answer arrived, for example on a missing file or an I/O failure.
     */
    private int mCode;
    /**
     * Null means success. It is written in doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards on the UI thread.
     */
    private String mError;

    public WebRequestImageUpload(Context context, String url, Bitmap bitmap, String fileName, Utils.ImageUploadListener listener, boolean showProgress) {
        this(context, url, bitmap, null, fileName, listener, showProgress, true, null, null);
    }

    public WebRequestImageUpload(Context context, String url, String path, String fileName, Utils.ImageUploadListener listener, boolean showProgress) {
        this(context, url, null, path, fileName, listener, showProgress, true, null, null);
    }

    public WebRequestImageUpload(Context context, String url, Bitmap bitmap, String fileName, Utils.ImageUploadListener listener, boolean showProgress, String[] keys, String[] values) {
        this(context, url, bitmap, null, fileName, listener, showProgress, true, keys, values);
    }

    public WebRequestImageUpload(Context context, String url, String path, String fileName, Utils.ImageUploadListener listener, boolean showProgress, String[] keys, String[] values) {
        this(context, url, null, path, fileName, listener, showProgress, true, keys, values);
    }

    public WebRequestImageUpload(Context context, String url, String path, String fileName, Utils.ImageUploadListener listener, boolean showProgress, boolean attachFile, String[] keys, String[] values) {
        this(context, url, null, path, fileName, listener, showProgress, attachFile, keys, values);
    }

    private WebRequestImageUpload(Context context, String url, Bitmap bitmap, String path, String fileName, Utils.ImageUploadListener listener,
                                  boolean showProgress, boolean attachFile, String[] keys, String[] values) {
        mContext = context;
        mUrl = url;
        mBitmap = bitmap;
        mPath = path;
        mFileName = fileName;
        mListener = listener;
        mShowProgress = showProgress;
        mAttachFile = attachFile;
        mKeys = keys;
        mValues = values;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgress) {
            mProgress = Utils.getProgress(mContext);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Keys and values are paired by index, so values must be at least as long as keys. A null
        // value is sent as an empty field.
        for (int i = 0; mKeys != null && i < mKeys.length; i++) {
            body.addFormDataPart(mKeys[i], mValues[i] == null ? "" : mValues[i]);
        }
        // The content type comes from the file name's extension, so photo.jpg gives image/jpeg. A
        // name whose type cannot be guessed falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(mFileName);
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        // A bitmap takes precedence over a path, and its encoded bytes are built in memory before
        // the request is made.
        if (mAttachFile && mBitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The check ignores case, so sign.PNG is compressed as PNG and photo.jpg or any other
            // name as JPEG at quality 90. PNG ignores the quality value.
            boolean png = mFileName.toLowerCase().endsWith(".png");
            mBitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, bytes);
            body.addFormDataPart("file", mFileName, RequestBody.create(mediaType, bytes.toByteArray()));
        } else if (mAttachFile && mPath != null && !mPath.isEmpty()) {
            File file = new File(mPath);
            // A missing path, or one that names a directory, fails before any network call,
            // leaving mCode at 0.
            if (!file.isFile()) {
                mError = "The file " + mFileName + " could not be found";
                return null;
            }
            body.addFormDataPart("file", mFileName, RequestBody.create(mediaType, file));
        } else if (mKeys == null || mKeys.length == 0) {
            mError = "Nothing to upload";
            return null;
        }
        Request request = new Request.Builder().url(mUrl).post(body.build()).build();
        // The try-with-resources block closes the response, body included, on every path out.
        try (Response response = Utils.HTTP_CLIENT.newCall(request).execute()) {
            mCode = response.code();
            if (!response.isSuccessful()) {
                mError = "Upload failed (" + mCode + "), please try again";
                return null;
            }
            // The body is read inside the try, so it is fully consumed before the response is
            // closed.
            return response.body().string();
        } catch (IOException e) {
            mError = "Unable to reach the server, please try again";
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // onFailure gets only the message, and body is null in that case.
        if (mError == null) {
            mListener.onSuccess(mCode, body);
        } else {
            mListener.onFailure(mError);
        }
    }
}
