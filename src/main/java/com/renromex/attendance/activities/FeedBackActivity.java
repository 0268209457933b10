/*
 * Shows a feedback web page in a WebView and serves the page's file inputs with a picture taken
 * from the gallery or the camera. When the page asks for a file, CustomWebChromeClient stores the
 * WebView's callback and its style in shared fields, createTakePhotoPermission and
 * getRuntimePermission settle runtime permissions, and startDialog lets the user pick a source.
 * The picked image returns through onActivityResult and onImageChosen, can pass through
 * ImageProcessingLabActivity, is written back from YoConstants.YO_IMAGE and optionally resized
 * with Glide, and its Uri is then handed to the stored callback. Cancelling, a lasting denial or a
 * non-OK result answer the callback with an empty value so the page is not left waiting.
 */
package com.renromex.attendance.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.ImageProcessingLabActivity;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.widgets.CustomWebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Listens to page-load events from CustomWebViewClient and to image results from
 * ImageChooserManager; both arrive here, so the fields below carry the upload request between
 * those callbacks.
 */
public class FeedBackActivity extends BaseActivity implements CustomWebViewClient.PageLoadEventListener, ImageChooserListener {

    /**
     * Request code for the permission prompt; getRuntimePermission opens the source dialog only
     * when it sees this code.
     */
    private static final int IMAGE_PICKER_CAPTURE = 101;
    // 4: legacy openFileChooser callback, 5: onShowFileChooser callback
    private static int mOsVersion;
    private WebView mWebViewFdbck;
    /**
     * Set by onPageStarted and read by onBackPressed; starts empty, so the log-view check is false
     * before the first page load.
     */
    private String mCurrentUrl = "";
    private ImageChooserManager mImageChooserManager;
    /**
     * Holds the path returned by choose(), later the original image path from onImageChosen; it
     * seeds a rebuilt chooser manager and is the output file of a resize.
     */
    private String mFilePath;
    private ProgressDialog mProgress;
    /**
     * Only one of these two callbacks is used for a request, picked by mOsVersion; each is set to
     * null once answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private SwipeRefreshLayout mSwipeRefreshLayoutChild;
    /**
     * Read from saved state or the "from" extra; 0 selects the feedback page and the custom back
     * handling.
     */
    private Integer mFrom;
    private ArrayList<String> permissionsToRequest;
    /**
     * Filled by getRuntimePermission with the permissions still missing after a request.
     */
    private ArrayList<String> permissionsRejected = new ArrayList();
    private ArrayList<String> permissions = new ArrayList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mWebViewFdbck = (WebView) findViewById(R.id.webviewfdbck);
        mSwipeRefreshLayoutChild = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBarFdbck);
        mProgressBar.setVisibility(View.GONE);
        // The pull-to-refresh gesture is disabled; the layout only shows a loading spinner, driven
        // by onPageLoadEvent.
        mSwipeRefreshLayoutChild.setEnabled(false);
        WebSettings mWebSettings = mWebViewFdbck.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDomStorageEnabled(true);

        CustomWebViewClient webViewClient = new CustomWebViewClient(this, true, mSwipeRefreshLayoutChild, mProgressBar);
        webViewClient.setOnPageLoadEventListener(this);

        // Pages can reach the WebAppInterfacee object from JavaScript under the name "Android".
        mWebViewFdbck.addJavascriptInterface(new WebAppInterfacee(this), "Android");
        mWebViewFdbck.setWebViewClient(webViewClient);
        mWebViewFdbck.setWebChromeClient(new CustomWebChromeClient());
        mWebViewFdbck.clearCache(true);
        Bundle mExtras = getIntent().getExtras();
        // Saved state takes precedence: the page comes back through restoreState instead of being
        // loaded again.
        if (savedInstanceState != null) {
            mFrom = savedInstanceState.getInt("from");
            mFilePath = savedInstanceState.getString("file_path");
            mWebViewFdbck.restoreState(savedInstanceState);
        } else if (mExtras != null) {
            PrefUtils.getPreference(FeedBackActivity.this, "access_key", "");
            mFrom = mExtras.getInt("from");
            // Only a "from" value of 0 loads a page.
            if (mFrom == 0) {
                String business_id = PrefUtils.getPreference(this, "business_id");
                tvTitle.setText(getResources().getString(R.string.feedback));
                // The business id is URL-encoded before it is appended as the busid query value.
                mWebViewFdbck.loadUrl( "https://backstage.portal.example/feedbacktxt.aspx?busid=" + Uri.encode(business_id));
            }
        }

        // Empty listener; with the layout disabled at setup it is not fired by a swipe.
        mSwipeRefreshLayoutChild.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        // The back label becomes a CLOSE button that finishes the activity.
        tvBack.setText("CLOSE");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the back behaviour, the restored page and the camera's file path survive
        // recreation.
        outState.putInt("from", mFrom);
        outState.putString("file_path", mFilePath);
        mWebViewFdbck.saveState(outState);
    }

    @Override
    public void onPageLoadEvent(boolean isError) {
        mSwipeRefreshLayoutChild.setRefreshing(!isError);
    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageStarted(String url) {
        mCurrentUrl = url;
    }

    @Override
    public void onBackPressed() {
        // On the feedback page the log view closes the screen, other pages step back in web
        // history, and if there is no history the press does nothing; CLOSE still finishes.
        if (mFrom == 0) {
            if (mCurrentUrl.contains("https://backstage.portal.example/logview.aspx")) {
                finish();
            } else if (mWebViewFdbck.canGoBack()) {
                mWebViewFdbck.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("OkHttp", "Chosen Image: O - " + image.getFilePathOriginal());
                Log.i("OkHttp", "Chosen Image: T - " + image.getFileThumbnail());
                Log.i("OkHttp", "Chosen Image: Ts - " + image.getFileThumbnailSmall());

                if (image != null) {
                    Log.i("OkHttp", "Chosen Image: Is not null " + image.getFilePathOriginal());
                    // The page receives the small thumbnail, while the original path is kept in
                    // mFilePath.
                    Uri mImageUri = Uri.fromFile(new File(image.getFileThumbnailSmall()));
                    mFilePath = image.getFilePathOriginal();
                    // The legacy style hands the thumbnail to the page directly; the newer style
                    // opens ImageProcessingLabActivity with code 111, but only when
                    // onActivityResult has created mProgress.
                    if (mOsVersion == 4) {
                        mProgress.dismiss();
                        mUploadMessage.onReceiveValue(mImageUri);
                        mUploadMessage = null;
                    } else if (mProgress != null) {
                        mProgress.dismiss();
                        startActivityForResult(new Intent(FeedBackActivity.this, ImageProcessingLabActivity.class).putExtra("path", image.getFileThumbnailSmall()), 111);
                    }
                } else {
                    Log.i("OkHttp", "Chosen Image: Is null");
                }
            }
        });
    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }

    @Override
    public void onError(String reason) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker or crop result only reaches this activity. Every branch ends by answering
        // mUploadMessage or mFilePathCallback, which a recreated screen no longer holds.
        if (resultCode == RESULT_OK) {
            // After recreation the manager is rebuilt from the request code and the saved
            // mFilePath, so the library can locate a camera file taken before.
            if (mImageChooserManager == null) {
                mImageChooserManager = new ImageChooserManager(FeedBackActivity.this, requestCode, true);
                mImageChooserManager.setImageChooserListener(FeedBackActivity.this);
                Bundle mBundle = new Bundle();
                mImageChooserManager.setExtras(mBundle);
                mImageChooserManager.reinitialize(mFilePath);
            }
            mImageChooserManager.submit(requestCode, data);
            // 111: result from ImageProcessingLabActivity
            if (111 == requestCode) {
                // The cropped bitmap is handed over through the static YoConstants.YO_IMAGE, not
                // through the result Intent.
                if (null != YoConstants.YO_IMAGE) {
                    if (null != YoConstants.YO_IMAGE.getCroppedImage()) {
                        Uri resultUri = YoConstants.YO_IMAGE.getImageUri();
                        FileOutputStream fOut;
                        try {
                            fOut = new FileOutputStream(resultUri.getPath());
                            // Writes the crop as a lossless PNG over the file at the image Uri's
                            // path.
                            YoConstants.YO_IMAGE.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();

                            // Width and height both set ask for a resize into mFilePath, which
                            // answers the page asynchronously; otherwise the cropped file itself
                            // is sent.
                            if (YoConstants.WIDTH != 0 && YoConstants.HEIGHT != 0) {
                                resizeImageFileWithGlide(new File(resultUri.getPath()), new File(mFilePath));
                            } else {
                                Uri mImageUri = Uri.fromFile(new File(resultUri.getPath()));
                                if (mOsVersion == 4) {
                                    mUploadMessage.onReceiveValue(mImageUri);
                                    mUploadMessage = null;
                                } else {
                                    Uri[] uris = new Uri[1];
                                    uris[0] = mImageUri;
                                    if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(uris);
                                    mFilePathCallback = null;
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A picker result shows a progress dialog that onImageChosen dismisses before it
                // opens the crop screen.
                mProgress = Utils.getProgress(this);
            }
        } else {
            // For a non-OK result the legacy callback gets a Uri of an empty path and the newer
            // one an empty array, which tells the page that no file was chosen.
            if (mOsVersion == 4) {
                Uri mImageUri = Uri.fromFile(new File(""));
                mUploadMessage.onReceiveValue(mImageUri);
                mUploadMessage = null;
            } else {
                Uri[] uris = new Uri[0];
                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(uris);
                mFilePathCallback = null;
            }
        }
    }

    /**
     * Glide decodes input off the UI thread at the YoConstants.WIDTH by HEIGHT target size, then
     * onResourceReady saves the result and answers the page's callback.
     */
    public final void resizeImageFileWithGlide(final File input, final File output) {
        Glide.with(this)
                .asBitmap()
                .load(input)
                .into(new SimpleTarget<Bitmap>(YoConstants.WIDTH, YoConstants.HEIGHT) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(output);
                            // Saved as JPEG at quality 85 over the output file, e.g. mFilePath,
                            // the original image path.
                            resource.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            Uri mImageUri = Uri.fromFile(output);
                            if (mOsVersion == 4) {
                                mUploadMessage.onReceiveValue(mImageUri);
                                mUploadMessage = null;
                            } else {
                                Uri[] uris = new Uri[1];
                                uris[0] = mImageUri;
                                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(uris);
                                mFilePathCallback = null;
                            }
                            // Width and height are reset to 0, so the next crop skips resizing
                            // unless they are set again.
                            YoConstants.WIDTH = 0;
                            YoConstants.HEIGHT = 0;
                            return;
                        } catch (IOException e) {

                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }
                });

    }

    @Override
    public void onRefreshComplete() {

    }

    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * These values are written to mOsVersion and compared against the literals 4 and 5
         * throughout the activity.
         */
        private int OS_BEFORE_5 = 4;
        private int OS_5 = 5;

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.i("OkHttp", "openFileChooser: 3.0");
            mOsVersion = OS_BEFORE_5;
            mUploadMessage = uploadMsg;
            createTakePhotoPermission();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.i("OkHttp", "openFileChooser: 3.0+");
            mOsVersion = OS_BEFORE_5;
            mUploadMessage = uploadMsg;
            createTakePhotoPermission();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i("OkHttp", "openFileChooser: 4.1");
            mOsVersion = OS_BEFORE_5;
            mUploadMessage = uploadMsg;
            createTakePhotoPermission();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.i("OkHttp", "openFileChooser: 5.0");
            mOsVersion = OS_5;
            // A callback still pending from an earlier request is answered with null before it is
            // replaced, since the WebView waits on each callback it hands out.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            createTakePhotoPermission();
            // Returning true tells the WebView that this activity will answer filePathCallback.
            return true;
        }
    }

    /**
     * Collects storage and camera permissions, keeps the ones not yet granted, and on API 23+
     * requests them; the answer re-enters through onRequestPermissionsResult. With nothing to
     * request, getRuntimePermission finds nothing rejected and opens the dialog; below API 23 the
     * dialog opens at once.
     */
    private void createTakePhotoPermission() {
        permissions.clear();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        permissionsToRequest = findUnAskedPermissions(permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), IMAGE_PICKER_CAPTURE);
            } else {
                getRuntimePermission(IMAGE_PICKER_CAPTURE);
            }
        } else {
            startDialog();
        }
    }

    /**
     * Rechecks only the permissions that were missing before the prompt. Example: camera granted
     * and both storage permissions missing gives two entries; if the user denies storage,
     * permissionsRejected holds both.
     */
    private void getRuntimePermission(final int requestCode) {
        permissionsRejected.clear();

        for (String perm : permissionsToRequest) {
            if (!hasPermission(perm)) {
                permissionsRejected.add(perm);
            }
        }

        if (permissionsRejected.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The rationale dialog re-requests only the permissions still denied. If the
                // system will not show a rationale, the page's input gets no file below.
                if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                    showMessageOKCancel("These permissions are mandatory for the application. Please allow access.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), requestCode);
                            }
                        }
                    });
                    return;
                }
            }
            // Refused for good: the page's input is answered instead of waiting.
            if (mOsVersion == 4) {
                mUploadMessage.onReceiveValue(Uri.fromFile(new File("")));
                mUploadMessage = null;
            } else {
                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(new Uri[0]);
                mFilePathCallback = null;
            }
        } else {
            // A grant with any other request code opens no dialog.
            if (requestCode == IMAGE_PICKER_CAPTURE) {
                startDialog();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getRuntimePermission(requestCode);
    }

    /**
     * Returns, in order, the entries of wanted that are not currently granted; the list is empty
     * when all are granted.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Below API 23 every permission counts as granted, since runtime checks do not apply there.
     */
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return true;
    }

    private boolean canMakeSmores() {
        // True from API 23, so both checks in hasPermission amount to the same version test.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * A dialog with a single OK button that runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(FeedBackActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * Gallery passes 291 and Camera passes 294 to chooseImage; closing the dialog with back or an
     * outside touch answers the page with an empty value.
     */
    private void startDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Upload Pictures Option");
        alertDialog.setMessage("How do you want to set your picture?");
        alertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        chooseImage(291);
                    }
                });
        alertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                chooseImage(294);
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mOsVersion == 4) {
                    Uri mImageUri = Uri.fromFile(new File(""));
                    mUploadMessage.onReceiveValue(mImageUri);
                    mUploadMessage = null;
                } else {
                    Uri[] uris = new Uri[0];
                    if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(uris);
                    mFilePathCallback = null;
                }
            }
        });
        alertDialog.show();

    }

    /**
     * Builds a new chooser manager with action as its type, clears files from earlier runs and
     * launches the chooser; the result comes back through onActivityResult.
     */
    private void chooseImage(int action) {

        mImageChooserManager = new ImageChooserManager(FeedBackActivity.this, action, true);
        mImageChooserManager.setApplicationId("com.renromex.attendance");
        mImageChooserManager.setImageChooserListener(this);
        mImageChooserManager.clearOldFiles();
        try {
            // The returned path is kept so onSaveInstanceState and a rebuilt manager in
            // onActivityResult can find the output.
            mFilePath = mImageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
