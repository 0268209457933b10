/*
 * Lets the user attach a document or photo to a member and upload it together with a chosen staff
 * member and a document name. On first start the staff list is fetched from the server into a
 * spinner. After recreation, the list, the selection, the file name and the path come back from
 * the saved state instead. Tapping the choose area checks storage and camera permissions and then
 * opens a dialog offering Document, Camera or Image. The chooser managers report back through
 * onFileChosen or onImageChosen, and a camera image passes through ImageProcessingLabActivity
 * before it counts as selected. The add button starts the upload request, whose reply arrives in
 * onSuccess or onFailure.
 */
package com.renromex.attendance.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.FileChooserListener;
import com.kbeanie.imagechooser.api.FileChooserManager;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.ImageProcessingLabActivity;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequestImageUpload;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.Appointment;
import com.renromex.attendance.api.response.StaffListResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its own clicks, for upload results (onSuccess, onFailure,
 * onRefreshComplete) and for both chooser libraries.
 */
public class AddDocumentActivity extends BaseActivity implements View.OnClickListener, Utils.ImageUploadListener, ImageChooserListener, FileChooserListener {
    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate.
     */
    private static final String FILE_NAME = "fileName";
    private static final String IS_FILE_SELECT = "isFileSelect";
    private static final String SPINNER = "spinnerValues";
    private static final String STAFF = "staff";
    private static final String DIR_PATH = "dir_path";
    private static final String IS_STAFF_SELECT = "isStaffSelect";
    private AppCompatSpinner mSpinStaff;
    private ImageChooserManager mImageChooserManager;
    /**
     * Path returned by a chooser's choose call, handed to reinitialize when onActivityResult has
     * to rebuild a manager whose field is null.
     */
    private String mFilePath;
    private FileChooserManager mFileChooserManager;
    private ProgressDialog mProgress;
    /**
     * Path and display name of the chosen file. They start as "" so that saving, restoring and the
     * "Choose File" label check in onCreate have a value before any choice.
     */
    private String mPath = "";
    private String mFilename = "";
    private EditText mDocumentName;
    private TextView mTvChooseFile;
    private Appointment mAppointment;
    /**
     * True when the last pick went through FileChooserManager (Document or Image) and false for
     * Camera. onActivityResult uses it to route a result that carries data.
     */
    private boolean mIsFileChooser;
    /**
     * Set only by onFileChosen or by a return from the processing screen. It is one of the
     * conditions for the full upload in onClick.
     */
    private boolean mIsFileSelected = false;
    /**
     * Set by the spinner's item listener. The position itself is read again at upload time.
     */
    private boolean mIsSelected;
    /**
     * Staff shown in the spinner, saved as Serializable so that a recreated screen can skip the
     * network call.
     */
    private List<StaffListResponse.Results> mResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_document);
        tvTitle.setText(getString(R.string.addDocument));
        mSpinStaff = findViewById(R.id.spinStaff);
        Button btnAdd = findViewById(R.id.btnAddDoc);
        LinearLayout chooseFile = findViewById(R.id.layChooseFile);
        mTvChooseFile = findViewById(R.id.tvChooseFile);
        mDocumentName = findViewById(R.id.etDocumentsName);
        // The appointment extra is optional; without extras mAppointment stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppointment = (Appointment) extras.getSerializable("appointment");
        }
        btnAdd.setOnClickListener(this);
        chooseFile.setOnClickListener(this);

        // On recreation the saved list is reused. An empty saved list, for example when the
        // earlier request had not returned, triggers a new fetch.
        if (savedInstanceState != null) {
            mIsFileSelected = savedInstanceState.getBoolean(IS_FILE_SELECT);
            mIsSelected = savedInstanceState.getBoolean(IS_STAFF_SELECT);
            List<StaffListResponse.Results> staffValues = (List<StaffListResponse.Results>) savedInstanceState.getSerializable(SPINNER);
            if (staffValues.size() == 0) {
                getStaff();
            } else {
                setSpinner(staffValues);
            }
            mSpinStaff.setSelection(savedInstanceState.getInt(STAFF));
            mFilename = savedInstanceState.getString(FILE_NAME);
            mPath = savedInstanceState.getString(DIR_PATH);
            // mFilename is "" when nothing had been chosen before recreation, so the default label
            // is put back.
            if (mFilename.equals("")) {
                mTvChooseFile.setText("Choose File");
            } else {
                mTvChooseFile.setText(mFilename);
            }

        } else {
            getStaff();
        }
    }

    /**
     * Fetches the staff list asynchronously with the stored access key, showing a progress dialog
     * that both callbacks dismiss. An HTTP error response is passed to Utils.sendErrMail, and a
     * network failure shows the exception message.
     */
    private void getStaff() {
        final ProgressDialog progress = Utils.getProgress(this);
        Call<StaffListResponse> call = Utils.apisWithConverter().getStaff(PrefUtils.getPreference(this, "access_key"));
        call.enqueue(new Callback<StaffListResponse>() {
            @Override
            public void onResponse(Call<StaffListResponse> call, Response<StaffListResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    StaffListResponse staffListResponse = response.body();
                    String auth = staffListResponse.getAuthentication();
                    // The server reports authentication as a string, compared ignoring case. Any
                    // value other than "true" leaves the spinner empty and shows a toast.
                    if (auth.equalsIgnoreCase("true")) {

                        setSpinner(staffListResponse.getResults());
                    } else {
                        MyApp.showToast(AddDocumentActivity.this, "Authentication failed");
                    }

                } else {
                    Utils.sendErrMail(AddDocumentActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<StaffListResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(AddDocumentActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Keeps the list in mResults so that onSaveInstanceState saves exactly what is displayed.
     * ArrayAdapter labels each Results by its toString().
     */
    private void setSpinner(List<StaffListResponse.Results> staff) {
        mResults = staff;
        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.custom_spinner, mResults);
        mSpinStaff.setAdapter(arrayAdapter);
        mSpinStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Records only that a selection event happened, whatever the position.
                mIsSelected = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Saves every value that the restore branch of onCreate reads back, including the spinner
     * position and the staff list.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_FILE_SELECT, mIsFileSelected);
        outState.putBoolean(IS_STAFF_SELECT, mIsSelected);
        outState.putInt(STAFF, mSpinStaff.getSelectedItemPosition());
        outState.putString(FILE_NAME, mFilename);
        outState.putString(DIR_PATH, mPath);
        outState.putSerializable(SPINNER, (Serializable) mResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddDoc:
                String docName = mDocumentName.getText().toString();
                // The check below treats position 0 as no staff chosen.
                int selectedItemPosition = mSpinStaff.getSelectedItemPosition();
                String[] KEYS_ADD_DOC = new String[]{"AccessKey", "Staff_Id", "Member_Id", "Document_Name"};
                // Built before validation. An empty spinner (staff not loaded) sends no staff id.
                String[] KEYS_VAL = new String[]{PrefUtils.getPreference(this, "access_key"), mSpinStaff.getSelectedItem() == null ? "" : ((StaffListResponse.Results) mSpinStaff.getSelectedItem()).getId(), String.valueOf(getIntent().getExtras().getInt(YoConstants.MEMBER_ID)), docName};

                // The full upload needs a non-empty name, a selection event, a chosen file and a
                // staff position other than 0.
                if (!docName.isEmpty() && mIsSelected && mIsFileSelected && selectedItemPosition != 0) {
                    // A cropped image held in the shared YoConstants.YO_IMAGE takes precedence
                    // over the picked file and is sent under the name doc.jpg.
                    if (YoConstants.YO_IMAGE != null && YoConstants.YO_IMAGE.getCroppedImage() != null) {
                        new WebRequestImageUpload(this, "https://backstage.frontdesk.example/Frontdeskapp.asmx/AddDocumentDetails", YoConstants.YO_IMAGE.getCroppedImage(), "doc.jpg", this, true, KEYS_ADD_DOC, KEYS_VAL).execute();

                    } else {
                        // Without a cropped image, the file at mPath is sent under its own chosen
                        // name.
                        new WebRequestImageUpload(this, "https://backstage.frontdesk.example/Frontdeskapp.asmx/AddDocumentDetails", mPath, mFilename, this, true, KEYS_ADD_DOC, KEYS_VAL).execute();

                    }
                } else {
                    // When the check fails, a request is still started with the held path and
                    // name, through the constructor that takes an extra false argument.
                    new WebRequestImageUpload(this, "https://backstage.frontdesk.example/Frontdeskapp.asmx/AddDocumentDetails", mPath, mFilename, this, true, false, KEYS_ADD_DOC, KEYS_VAL).execute();
                }

                break;
            case R.id.layChooseFile:
                // Choosing starts with the permission check, which leads on to the choice dialog.
                createTakePhotoPermission();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, picker or processing screen leaves the choice as it was.
        if (resultCode != RESULT_OK) return;
        // A result with data goes to the file chooser only when the last pick used it. With
        // mIsFileChooser false, such a result is ignored.
        if (data != null) {
            if (mIsFileChooser) {
                // The manager is rebuilt from mFilePath when the field is null, for example after
                // the activity was recreated while the picker was open.
                if (mFileChooserManager == null) {
                    mFileChooserManager = new FileChooserManager(this);
                    mFileChooserManager.setFileChooserListener(this);
                    mFileChooserManager.reinitialize(mFilePath);
                }
                mFileChooserManager.submit(requestCode, data);
            }
        } else {
            // Results without data go to the image chooser, which is built with the incoming
            // request code if it is missing.
            if (mImageChooserManager == null) {
                mImageChooserManager = new ImageChooserManager(this, requestCode, true);
                mImageChooserManager.setImageChooserListener(this);
                Bundle extras = new Bundle();
                mImageChooserManager.setExtras(extras);
                mImageChooserManager.reinitialize(mFilePath);

            }
            mImageChooserManager.submit(requestCode, data);
            // 111 is the result of ImageProcessingLabActivity
            if (111 == requestCode) {
                // A return from the processing screen counts as a chosen file, and the label shows
                // a fixed name.
                mIsFileSelected = true;
                mTvChooseFile.setText("image_up1.jpg");
            } else {
                // For the other request codes, a progress dialog is created here. onImageChosen
                // opens the processing screen only when mProgress is non-null, so this dialog must
                // exist before that callback runs.
                mProgress = Utils.getProgress(this);
            }
        }
    }

    /**
     * pos follows the dialog order: 0 is Document (the Word .docx MIME type), 1 is Camera and 2 is
     * Image (JPEG). Positions 0 and 2 use FileChooserManager; position 1 uses ImageChooserManager
     * with request code 294.
     */
    public void onSelected(int pos) {
        try {


            if (pos == 0 || pos == 2) {
                mFileChooserManager = new FileChooserManager(this);
                mFileChooserManager.setFileChooserListener(this);
                mFileChooserManager.clearOldFiles();
                mIsFileChooser = true;
                if (pos == 0) {
                    // The returned path is kept in mFilePath for reinitialize in onActivityResult.
                    mFilePath = mFileChooserManager.choose("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else {
                    mFilePath = mFileChooserManager.choose("image/jpeg");
                }
            } else {
                mImageChooserManager = new ImageChooserManager(this, 294, true);
                mImageChooserManager.setApplicationId("com.renromex.attendance");
                mImageChooserManager.setImageChooserListener(this);
                mImageChooserManager.clearOldFiles();
                mFilePath = mImageChooserManager.choose();
                mIsFileChooser = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onSuccess(int pos, String message) {
        // The upload finished. A reply with Status false shows its message and the screen stays;
        // otherwise the caller gets RESULT_OK and this screen closes.
        Log.i("OkHttp", "onSuccess: " + pos + " " + message);
        try {
            JSONObject reply = new JSONObject(message);
            // optBoolean defaults to true, so a reply without Status counts as success. A reply
            // that is not JSON also ends in RESULT_OK, because the exception is caught and
            // execution falls through. For example, {"Status":false,"Message":"x"} shows "x" and
            // keeps the screen open.
            if (!reply.optBoolean("Status", true)) {
                MyApp.showToast(this, reply.optString("Message"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onImagesChosen(ChosenImages chosenImages) {

    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Runs on the UI thread because it touches views and starts an activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("OkHttp", "Chosen Image: O - " + image.getFilePathOriginal());
                Log.i("OkHttp", "Chosen Image: T - " + image.getFileThumbnail());
                Log.i("OkHttp", "Chosen Image: Ts - " + image.getFileThumbnailSmall());
                mPath = image.getFilePathOriginal();
                if (image != null) {
                    Log.i("OkHttp", "Chosen Image: Is not null" + " " + image.getFilePathOriginal());
                    // Proceeds only when onActivityResult created a progress dialog. The
                    // processing screen receives the small thumbnail path and returns with request
                    // code 111.
                    if (mProgress != null) {

                        mProgress.dismiss();
                        startActivityForResult(new Intent(AddDocumentActivity.this, ImageProcessingLabActivity.class).putExtra("path", image.getFileThumbnailSmall()), 111);
                    }
                } else {
                    Log.i("OkHttp", "Chosen Image: Is null");
                }
            }
        });
    }

    @Override
    public void onError(String s) {
        // Chooser errors are only logged; the current choice is unchanged.
        Log.i("OkHttp", "onError: " + s);
    }

    @Override
    public void onFileChosen(final ChosenFile file) {
        // Logs the previous path and name, before the UI-thread block replaces them.
        Log.i("OkHttp", "onActivityResult: " + mPath + " " + mFilename);
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              mPath = file.getFilePath();
                              mFilename = file.getFileName();
                              // The chosen file replaces a photo cropped here or on an earlier screen.
                              YoConstants.YO_IMAGE = null;
                              mIsFileSelected = true;

                              mTvChooseFile.setText(mFilename);
                          }
                      }
        );
    }

    @Override
    public void onFailure(String s) {
        // Upload failure: shows the message, and the screen stays open.
        MyApp.showToast(this, s);
        Log.i("OkHttp", "onFailure: " + s);
    }

    /**
     * Set by createTakePhotoPermission and read by getRuntimePermission; it is null until the
     * choose area is first tapped.
     */
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    private static final int IMAGE_PICKER_CAPTURE = 101;

    /**
     * Asks for storage read, camera and storage write. On API 23 and above, missing permissions
     * are requested and the answer arrives in onRequestPermissionsResult. If none are missing,
     * getRuntimePermission opens the dialog directly. Below API 23 the dialog opens straight away.
     */
    private void createTakePhotoPermission() {
        permissions.clear();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsToRequest = findUnAskedPermissions(permissions);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), IMAGE_PICKER_CAPTURE);
            else
                getRuntimePermission(IMAGE_PICKER_CAPTURE);
        } else {
            getPickImageAndDocumentChooserIntent(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the earlier missing list against the current grant state rather than reading
        // grantResults.
        getRuntimePermission(requestCode);
    }

    /**
     * Collects the permissions still denied. If any remain and the system wants a rationale for
     * the first one, an OK dialog asks again with the same request code; otherwise nothing
     * happens. With none denied and IMAGE_PICKER_CAPTURE as the code, the choice dialog opens.
     */
    private void getRuntimePermission(final int requestCode) {
        permissionsRejected.clear();
        for (String perms : permissionsToRequest) {
            if (!hasPermission(perms)) {
                permissionsRejected.add(perms);
            }
        }
        if (permissionsRejected.size() > 0) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                    showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), requestCode);
                                    }
                                }
                            });

                }
            }
        } else {
            switch (requestCode) {
                case IMAGE_PICKER_CAPTURE:
                    getPickImageAndDocumentChooserIntent(this);
                    break;
            }
        }
    }

    /**
     * Returns the permissions not yet granted, or an empty list when all of them are granted.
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
     * Below API 23 canMakeSmores is false and every permission counts as granted; the inner SDK
     * test repeats that bound.
     */
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    private boolean canMakeSmores() {
        return (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    ////POP UP dialog
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // The dialog has only a positive button, so dismissing it requests nothing.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * The items are added in the order that onSelected's pos values expect, and a tap passes the
     * item index to onSelected.
     */
    private void getPickImageAndDocumentChooserIntent(final Context context) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setIcon(R.mipmap.ic_launcher);
        builderSingle.setTitle("Select One Choice");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Document");
        arrayAdapter.add("Camera");
        arrayAdapter.add("Image");

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSelected(which);
            }
        });

        builderSingle.show();
    }

}
