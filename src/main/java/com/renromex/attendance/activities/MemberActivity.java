/*
 * Shows a member's portal page in a WebView and answers the page's file-upload requests with a
 * photo taken from the gallery or the camera. onCreate picks the page from the launch extras: from
 * 0 loads the log view by member id, any other value loads the member view by mobile number, each
 * with the stored access key. When the page asks for a file, the chrome client records which
 * callback style is pending in mOsVersion (4 for the single-Uri callback, 5 for the Uri-array
 * one), then permissions are checked and a Gallery/Camera dialog opens. The chosen image passes
 * through ImageChooserManager, the crop screen and an optional resize before the pending callback
 * receives it. mUploadMessage, mFilePathCallback, mOsVersion and mFilePath are shared across these
 * steps, and the branches that finish or cancel the flow hand the callback a result and set it to
 * null.
 */
package com.renromex.attendance.activities;

import android.Manifest;
import android.app.Activity;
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
import com.renromex.attendance.interfaces.WebAppInterface;
import com.renromex.attendance.widgets.CustomWebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements both listener interfaces so that page-load events from CustomWebViewClient and picked
 * images from ImageChooserManager come back to this activity.
 */
public class MemberActivity extends BaseActivity implements CustomWebViewClient.PageLoadEventListener, ImageChooserListener {
    private WebView mWebView;
    private SwipeRefreshLayout mSwipeRefreshLayoutChild;

    /**
     * Callback handed over by the openFileChooser overloads; it is used whenever mOsVersion is 4
     * and is set to null after each delivery.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback handed over by onShowFileChooser; it is used whenever mOsVersion is not 4, and
     * every delivery checks it for null first.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ImageChooserManager mImageChooserManager;
    /**
     * mFilePath first holds the path returned by choose(), is then replaced by the chosen image's
     * original path, and is finally the destination of the resized JPEG. mCurrentUrl starts as an
     * empty string, so the contains() calls in onBackPressed work before any page has started.
     */
    private String mFilePath,mCurrentUrl="";
    /**
     * Request code for the permission request. The crop screen is started with this value plus 10,
     * which is the literal 111 that onActivityResult checks for.
     */
    private static final int IMAGE_PICKER_CAPTURE =101;
    private ProgressDialog mProgress;
    /**
     * 0 selects the log view and any other value selects the member view; this choice also governs
     * which start URL makes back close the screen.
     */
    private Integer mFrom;
    /*version code to be used for image capture*/
    private static int mOsVersion ;

    /**
     * Filled by getRuntimePermission with the permissions still denied after the user has answered
     * the request.
     */
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * The subset of permissions not yet granted, computed afresh on each file request.
     */
    private ArrayList<String> permissionsToRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        mWebView = (WebView) findViewById(R.id.webView);
        mSwipeRefreshLayoutChild = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayoutChild);
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);


        // The inherited refresh layout is switched off, so a pull gesture is handled only by the
        // child layout wired below.
        mSwipeRefreshLayout.setEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // File and content access let the page read local files such as the picked image once its
        // Uri is delivered.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        CustomWebViewClient mCustomWebViewClient = new CustomWebViewClient(this, true, mSwipeRefreshLayoutChild, progressBar);
        mCustomWebViewClient.setOnPageLoadEventListener(this);

        // The page's JavaScript reaches WebAppInterface under the global name Android.
        mWebView.addJavascriptInterface(new WebAppInterface(mWebView), "Android");
        mWebView.setWebViewClient(mCustomWebViewClient);
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        // Clearing the cache makes each opening fetch the portal page again rather than showing a
        // stored copy.
        mWebView.clearCache(true);

        Bundle bundle = getIntent().getExtras();
        // When the activity is recreated, restoreState brings back the WebView history, so no URL
        // is loaded again; the camera path is restored so that a pending capture can still be
        // found.
        if (savedInstanceState!=null) {
            mFrom = savedInstanceState.getInt("from");
            mFilePath = savedInstanceState.getString("file_path");
            mWebView.restoreState(savedInstanceState);
        } else if (bundle != null) {
            // The key defaults to an empty string and is appended to either URL as the accesskey
            // parameter.
            String key = PrefUtils.getPreference(MemberActivity.this, "access_key", "");
            mFrom = bundle.getInt("from");
            // For example, from 0 and memberId 42 load logview.aspx?memid=42&accesskey=<key> under
            // the title fitness_log.
            if (mFrom == 0){
                int memberId =  bundle.getInt("memberId");
                tvTitle.setText(getResources().getString(R.string.fitness_log));
                mWebView.loadUrl("https://portal.attendance.example/logview.aspx?memid=" +memberId+"&accesskey="+key);
            }else {
                String mobile = bundle.getString(ClockoutActivity.MOBILE_NUMBER);
                tvTitle.setText(getResources().getString(R.string.assessment));
                // The mobile number comes from the extra named by ClockoutActivity.MOBILE_NUMBER,
                // and flag is always 0.
                mWebView.loadUrl("https://portal.attendance.example/viewmem.aspx?mobile=" +mobile+"&accesskey="+key+"&flag="+String.valueOf(0));
            }
        }

        // A pull on the child layout reloads the current page; onPageLoadEvent then hides the
        // spinner once loading ends.
        mSwipeRefreshLayoutChild.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });

        // The inherited back label becomes CLOSE and ends the activity without walking the web
        // history.
        tvBack.setText("CLOSE");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // from is saved so the restored activity keeps its title mode and back-button rule, and
        // the camera's file path so a photo taken meanwhile is found.
        outState.putInt("from",mFrom);
        outState.putString("file_path", mFilePath);
        mWebView.saveState(outState);
    }

    @Override
    public void onRefreshComplete() {
        // A refresh-complete event from the web client reloads the page.
        mWebView.reload();
    }

    @Override
    public void onPageLoadEvent(boolean isLoaded) {
        // The spinner is shown while a page is loading and hidden once isLoaded is true.
        mSwipeRefreshLayoutChild.setRefreshing(!isLoaded);
    }

    @Override
    public void onPageStarted(String mCurrentUrl) {
        // Records the URL of every page that starts loading, so onBackPressed can tell whether the
        // start page is showing.
        this.mCurrentUrl = mCurrentUrl;
    }
    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onBackPressed() {
        // On the start page of the current mode, back closes the screen. Otherwise it steps back
        // in the WebView history, and with no history the default behaviour runs.
        if (mFrom==0){
            if (mCurrentUrl.contains("https://portal.attendance.example/logview.aspx"))
                finish();
            else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else super.onBackPressed();
        }else {
            if (mCurrentUrl.contains("https://portal.attendance.example/viewmem.aspx"))
                finish();
            else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else super.onBackPressed();
        }

    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Handling is posted to the UI thread because it dismisses a dialog and starts an
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("OkHttp", "Chosen Image: O - " + image.getFilePathOriginal());
                Log.i("OkHttp", "Chosen Image: T - " + image.getFileThumbnail());
                Log.i("OkHttp", "Chosen Image: Ts - " + image.getFileThumbnailSmall());
                if (image != null) {
                    Log.i("OkHttp", "Chosen Image: Is not null " + image.getFilePathOriginal());
                    // The small thumbnail, not the original image, is what is sent on to the page
                    // or to the crop screen.
                    File file = new File(image.getFileThumbnailSmall());
                    Uri uri = Uri.fromFile(file);
                    mFilePath = image.getFilePathOriginal();
                    // mOsVersion 4 means a legacy openFileChooser callback is pending, so the page
                    // gets the small thumbnail directly. Any other value goes through the crop
                    // screen first.
                    if (mOsVersion == 4) {
                        mProgress.dismiss();
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    } else if (mProgress != null) {
                        mProgress.dismiss();
                        // The crop screen's result returns to onActivityResult with request code
                        // 111.
                        startActivityForResult(new Intent(MemberActivity.this, ImageProcessingLabActivity.class).putExtra("path", image.getFileThumbnailSmall()), IMAGE_PICKER_CAPTURE + 10);
                    }
                } else {
                    Log.i("OkHttp", "Chosen Image: Is null");
                }
            }
        });
    }

    @Override
    public void onError(String reason) {

    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }

    /*Use to launch imageCropping Activity once image is chosen using ChooseImageDialog, Set the image value to ImageCropping Screen*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // After the activity is recreated mid-capture, the manager is rebuilt from the request
            // code and reinitialized with the saved mFilePath so that the camera's output is
            // located.
            if (mImageChooserManager == null) {
                mImageChooserManager = new ImageChooserManager(this, requestCode, true);
                mImageChooserManager.setImageChooserListener(this);
                Bundle bundle = new Bundle();
                mImageChooserManager.setExtras(bundle);
                mImageChooserManager.reinitialize(mFilePath);
            }
            // Every successful result is passed to the manager, including 111 from the crop
            // screen, before the request code is examined here.
            mImageChooserManager.submit(requestCode, data);
            // 111 is the crop screen returning. YO_IMAGE holds the cropped bitmap and its target
            // Uri, and the bitmap is written there as a full-quality PNG.
            if (111 == requestCode) {
                if (YoConstants.YO_IMAGE != null && YoConstants.YO_IMAGE.getCroppedImage() != null) {
                    File imgFile = null;
                    Uri imgUri = YoConstants.YO_IMAGE.getImageUri();
                    try {
                        FileOutputStream mFileOutputStream = new FileOutputStream(imgUri.getPath());
                        YoConstants.YO_IMAGE.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, mFileOutputStream);
                        mFileOutputStream.flush();
                        mFileOutputStream.close();

                        // A non-zero WIDTH and HEIGHT ask for a resize. The PNG is then scaled
                        // into mFilePath and delivered from the Glide callback; otherwise the PNG
                        // itself is delivered here.
                        if (YoConstants.WIDTH != 0 && YoConstants.HEIGHT != 0) {
                            File file = new File(imgUri.getPath());

                            resizeImageFileWithGlide(file, new File(mFilePath));
                        } else {
                            imgFile = new File(imgUri.getPath());
                            Uri uri = Uri.fromFile(imgFile);
                            if (mOsVersion == 4) {
                                mUploadMessage.onReceiveValue(uri);
                                mUploadMessage = null;
                            } else {
                                Uri[] uris = {uri};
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
            } else {
                // Gallery (291) and camera (294) results show a progress dialog here, which
                // onImageChosen dismisses once the manager reports the image.
                mProgress = Utils.getProgress(this);
            }
        } else {
            // A cancelled or failed result still answers the pending callback, with an empty-path
            // Uri or an empty array, so the page can ask again.
            if (mOsVersion == 4) {
                File file = new File("");
                Uri result = Uri.fromFile(file);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                Uri[] uris = {};
                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(uris);
                mFilePathCallback = null;
            }
        }
    }
    /**
     * Glide decodes imgFile scaled to YoConstants.WIDTH by HEIGHT and hands the bitmap to
     * onResourceReady. There it is written as a JPEG at quality 85 to the mFilePath parameter,
     * which shadows the field of the same name.
     */
    public final void resizeImageFileWithGlide(File imgFile, final File mFilePath) {
        Glide.with(this)
                .asBitmap()
                .load(imgFile)
                .into(new SimpleTarget<Bitmap>(YoConstants.WIDTH, YoConstants.HEIGHT) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        //Save it to the given file path
                        try {
                            FileOutputStream fO = new FileOutputStream(mFilePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fO);
                            fO.flush();
                            fO.close();
                            Uri uri = Uri.fromFile(mFilePath);
                            // The same mOsVersion switch picks which callback receives the resized
                            // file's Uri.
                            if (mOsVersion == 4) {
                                mUploadMessage.onReceiveValue(uri);
                                mUploadMessage = null;
                            } else {
                                Uri[] uris = {uri};
                                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(uris);
                                mFilePathCallback = null;
                            }

                            // Resetting the target size to 0 makes the next crop result skip
                            // resizing unless a size is set again.
                            YoConstants.WIDTH = 0;
                            YoConstants.HEIGHT = 0;
                        } catch (IOException e) {
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }
                });
    }


    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * These values are stored in the static mOsVersion. Elsewhere the code compares it only
         * with 4 (single-Uri callback); any other value means the Uri-array callback.
         */
        private int OS_BEFORE_5 = 4;
        private int OS_5 = 5;

        // For Android 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.i("OkHttp", "openFileChooser: 3.0");
            mOsVersion = OS_BEFORE_5;
            mUploadMessage = uploadMsg;
            createTakePhotoPermission();
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.i("OkHttp", "openFileChooser: 3.0+");
            mOsVersion = OS_BEFORE_5;
            mUploadMessage = uploadMsg;
            createTakePhotoPermission();
        }

        //For Android 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i("OkHttp", "openFileChooser: 4.1");
            mOsVersion = OS_BEFORE_5;
            mUploadMessage = uploadMsg;
            createTakePhotoPermission();
        }

        //For Android 5.0+
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            Log.i("OkHttp", "openFileChooser: 5.0");
            mOsVersion = OS_5;

            // A callback left over from an earlier request is answered with null before it is
            // replaced, so that request is closed.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            createTakePhotoPermission();
            // Returning true tells the WebView that this client will answer filePathCallback.
            return true;
        }
    }

    /**
     * On Android 6 and later, missing permissions are requested with code 101, and the answer
     * arrives in onRequestPermissionsResult. When none are missing, getRuntimePermission is called
     * straight away and opens the dialog. Earlier versions open the dialog directly.
     */
    private void createTakePhotoPermission(){
        permissions.clear();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        permissionsToRequest = findUnAskedPermissions(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), IMAGE_PICKER_CAPTURE);
            else getRuntimePermission(IMAGE_PICKER_CAPTURE);
        } else {
            startDialog();
        }
    }

    /**
     * The picker opens only when every permission is granted and requestCode is
     * IMAGE_PICKER_CAPTURE.
     */
    private void getRuntimePermission(final int requestCode) {
        // This runs again after each permission answer. It rebuilds the list of permissions that
        // are still denied from the last computed permissionsToRequest.
        permissionsRejected.clear();
        for (String perm : permissionsToRequest) {
            if (!hasPermission(perm)) {
                permissionsRejected.add(perm);
            }
        }

        if (permissionsRejected.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The rationale check uses only the first denied permission. OK then asks again
                // for all denied ones and returns, leaving the callback pending until the next
                // answer.
                if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                    showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                            new DialogInterface.OnClickListener() {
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

            // Refused for good, so no rationale is due: the page's input gets no file instead of
            // waiting.
            if (mOsVersion == 4) {
                mUploadMessage.onReceiveValue(Uri.fromFile(new File("")));
                mUploadMessage = null;
            } else {
                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(new Uri[]{});
                mFilePathCallback = null;
            }
        } else {
            // Permission results for any other request code end here without opening the picker.
            if (requestCode == IMAGE_PICKER_CAPTURE) {
                startDialog();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission answer, whatever its code, is re-checked by getRuntimePermission rather
        // than by reading grantResults.
        getRuntimePermission(requestCode);
    }

    /**
     * Keeps the permissions from wanted that hasPermission reports as not granted, in their
     * original order; below Android 6 the result is empty.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    private boolean hasPermission(String permission) {
        // canMakeSmores is true from API 23, so the inner version check is false there and only
        // checkSelfPermission decides; below API 23 every permission counts as granted.
        if (canMakeSmores()) {
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ((checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)));
        }
        return true;
    }

    private boolean canMakeSmores() {
        // True for SDK versions above LOLLIPOP_MR1 (API 22), which is when runtime permissions
        // exist.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Shows a message with only an OK button; okListener decides what OK does.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MemberActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }
    /**
     * Gallery passes 291 and Camera passes 294 to chooseImage; those request codes return through
     * onActivityResult to the manager's submit.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(MemberActivity.this);
        myAlertDialog.setTitle("Upload Pictures Option");
        myAlertDialog.setMessage("How do you want to set your picture?");
        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        chooseImage(291);
                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        chooseImage(294);
                    }
                });
        //need to clear the pending file callback
        myAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOsVersion == 4) {
                    File file = new File("");
                    Uri result = Uri.fromFile(file);
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } else {
                    Uri[] uris = {};
                    if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(uris);
                    mFilePathCallback = null;
                }
            }
        });
        myAlertDialog.show();
    }

    private void chooseImage(int requestFrom) {
        // A fresh manager is built for each pick with the chosen request type, and files left by
        // earlier picks are cleared first.
        mImageChooserManager = new ImageChooserManager(MemberActivity.this, requestFrom, true);
        mImageChooserManager.setApplicationId("com.renromex.attendance");
        mImageChooserManager.setImageChooserListener(MemberActivity.this);
        mImageChooserManager.clearOldFiles();
        try {
            // choose() returns the path the manager uses for this pick. It is kept in mFilePath
            // and saved in onSaveInstanceState, so that reinitialize can find a camera photo after
            // recreation.
            mFilePath = mImageChooserManager.choose();
        } catch (IllegalArgumentException ile) {
            ile.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
