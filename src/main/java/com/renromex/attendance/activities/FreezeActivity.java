/*
 * Lets the user pick a freeze start date within the service's active range, then an end date
 * bounded by the freeze days available and the expiry, shows the inclusive day count, and can
 * upload a chosen document before submitting. The picked dates live in one-element array fields
 * that onClick and the picker callbacks share, and onSaveInstanceState keeps them, with the freeze
 * id, across recreation. A file pick runs through a permission check, then FileChooserManager,
 * whose result comes back through onActivityResult to onFileChosen, which starts the upload.
 * onSuccess keeps the server's file name, which setFreezewithextension later sends.
 */
package com.renromex.attendance.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.api.FileChooserListener;
import com.kbeanie.imagechooser.api.FileChooserManager;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.MyCustom;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequestImageUpload;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for freezing a service on a bill. Submitting makes two server calls in order: setFreeze
 * creates the freeze and returns its id, then setFreezewithextension sends that id with the
 * day-count text and the uploaded file name. Once the freeze is stored, submitting again makes
 * only the second call.
 */
public class FreezeActivity extends BaseActivity implements Utils.LoginCallBack, View.OnClickListener, Utils.ImageUploadListener, FileChooserListener {
    private ProgressDialog mProgress;
    private TextInputEditText mEtStartDate, mEtFreezeEndDate, mEtReason;
    private TextView mEtMessageReason;
    private RecyclerView mRecyclerView;
    private int mFrom = -1;
    private String mExpDate, mStrartDate, mBillId, mMemberId;
    private View mLayFreezeExtension, mLayFreezeExtensionDetail;
    private TextView mTvChooseFile;
    /**
     * permissionsToRequest holds the permissions that were not granted when
     * createTakePhotoPermission last ran; getRuntimePermission rechecks exactly this list, and
     * permissionsRejected holds what is still denied after that check.
     */
    private ArrayList<String> permissionsToRequest, permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * mFreezeCount of -1 means no day limit: the duration label is hidden and the end date is
     * capped only by expiry. Bundle.getInt gives 0, not -1, when the extra is missing. mFreezeId
     * stays -1 until setFreeze receives an id, and restored state uses -1 to decide isFrozen.
     */
    private int mFreezeCount = -1, mFreezeId = -1;
    /**
     * Request code for the storage and camera request; getRuntimePermission opens the chooser only
     * for this code.
     */
    private static final int IMAGE_PICKER_CAPTURE = 101;
    /**
     * isFrozen turns true once the server returns a freeze id. From then on, submit skips
     * setFreeze and back returns RESULT_OK.
     */
    private boolean isShowLogin, isFrozen = false;
    private ImageChooserManager mImageChooserManager;
    private boolean mIsFileChooser;
    /**
     * Server-side name of the uploaded file, set in onSuccess. It stays empty when nothing was
     * uploaded and is sent as it is.
     */
    private String mFileNameUploaded = "";
    private FileChooserManager mFileChooserManager;
    /**
     * Path returned by choose(), used to rebuild the chooser in onActivityResult when
     * mFileChooserManager is null.
     */
    private String mFilePath;
    @Override
    public void onRefreshComplete() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeze_extension);
        tvTitle.setText(getString(R.string.freeze_extenstion));
        TextView tvSerName = findViewById(R.id.tvSerName);
        TextView tvDuration = findViewById(R.id.tvDuration);
        mEtStartDate = findViewById(R.id.etFreezeStartDate);
        mEtFreezeEndDate = findViewById(R.id.etFreezeDate);
        mEtReason = findViewById(R.id.etMessage);
        mEtMessageReason = findViewById(R.id.etMessageReason);
        Button btnSubmit = findViewById(R.id.btnSubmit);
        Button btnSave = findViewById(R.id.btnSave);
        View layChooseFile = findViewById(R.id.layChooseFile);

        mLayFreezeExtension = findViewById(R.id.layFreezeExtension);
        mLayFreezeExtensionDetail = findViewById(R.id.layFreezeExtensionDetail);

        mTvChooseFile = findViewById(R.id.tvChooseFile);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String serviceName = bundle.getString("service_name");
            // Both dates are strings in the MyCustom.dbDateFormat2 pattern; the start picker
            // parses them to set its allowed range.
            mExpDate = bundle.getString("service_exp_date");
            mStrartDate = bundle.getString("start_date");
            mFreezeCount = bundle.getInt("freeze_count");
            mBillId = bundle.getString(YoConstants.BILL_ID);
            mMemberId = bundle.getString(YoConstants.MEMBER_ID);

            tvSerName.setText(serviceName);
            if (mFreezeCount == -1) {
                tvDuration.setVisibility(View.GONE);
            } else {
                tvDuration.setVisibility(View.VISIBLE);
                tvDuration.setText("Freeze Available in Days - " + mFreezeCount);
            }
        }

        mEtStartDate.setOnClickListener(this);
        mEtFreezeEndDate.setOnClickListener(this);
        layChooseFile.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // The start date field keeps its text on recreation, so what the end picker reads comes
        // back with it, and so does a freeze already stored.
        if (savedInstanceState != null) {
            Date[] dates = (Date[]) savedInstanceState.getSerializable("freeze_dates");
            freezeStart[0] = dates[0];
            freezeMaxDate[0] = dates[1];
            int[] day = savedInstanceState.getIntArray("start_day");
            startYear[0] = day[0];
            startMonth[0] = day[1];
            startDate[0] = day[2];
            mFreezeId = savedInstanceState.getInt("freeze_id");
            // A restored id other than -1 means a freeze is already on the server, so the next
            // submit goes straight to the extension call.
            isFrozen = mFreezeId != -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Start comes first and the maximum second, matching the indexes onCreate reads back.
        // Month values stay zero-based, as the picker gave them.
        outState.putSerializable("freeze_dates", new Date[]{freezeStart[0], freezeMaxDate[0]});
        outState.putIntArray("start_day", new int[]{startYear[0], startMonth[0], startDate[0]});
        outState.putInt("freeze_id", mFreezeId);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller a freeze was created even if the extension step never
        // finished.
        if (isFrozen) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Both callbacks dismiss the progress dialog. A 2xx response whose status is true stores the
     * id and chains straight into setFreezewithextension. A false status leaves isFrozen false, so
     * the next submit calls setFreeze again. Other HTTP codes go to Utils.sendErrMail, and network
     * failures show the exception message as a toast.
     */
    private void setFreeze(String startDate, String endDate, String reason) {
        final ProgressDialog progress = Utils.getProgress(this);
        Utils.apisWithConverter().setFreeze(PrefUtils.getPreference(mContext, "access_key"),
                mBillId, mMemberId, startDate, endDate, reason).enqueue(
                new Callback<MobileNumberValidationResponse>() {
                    @Override
                    public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                        progress.dismiss();
                        if (response.isSuccessful()) {
                            MobileNumberValidationResponse freezeResponse = response.body();
                            if (freezeResponse.isStatus()) {
                                mFreezeId = freezeResponse.getFreezeId();
                                isFrozen = true;
                                setFreezewithextension(mFreezeId);
                            }
                        } else {
                            Utils.sendErrMail(FreezeActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                        progress.dismiss();
                        MyApp.showToast(FreezeActivity.this, t.getMessage());
                    }
                });
    }


    /**
     * Reads assets/sample.json whole into a buffer sized by available() and decodes it as UTF-8.
     * Returns null if opening or reading throws IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("sample.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void loggedIn() {

    }

    @Override
    public void loginFailed() {

    }

    /**
     * The two callbacks above do nothing; only a cancelled login closes the screen.
     */
    @Override
    public void loginCancelled() {
        finish();
    }

    /**
     * Shared picker state: freezeStart is the chosen start at midnight, freezeMaxDate is the
     * latest end the end picker allows, and freezeEndDate is the chosen end.
     */
    final Date[] freezeMaxDate = new Date[1];
    final Date[] freezeStart = new Date[1];
    final Date[] freezeEndDate = new Date[1];
    /**
     * Start day parts exactly as the picker reports them, with a zero-based month. The end picker
     * opens on this day.
     */
    final int[] startDate = new int[1];
    final int[] startMonth = new int[1];
    final int[] startYear = new int[1];
    /**
     * End day parts; they are used only to build freezeEndDate.
     */
    final int[] endDate = new int[1];
    final int[] endMonth = new int[1];
    final int[] endYear = new int[1];

    /**
     * On API 23 and up, it requests whichever of the three permissions are missing. When none are
     * missing it calls getRuntimePermission, which finds nothing rejected and opens the chooser.
     * Below API 23 it opens the chooser directly.
     */
    private void createTakePhotoPermission() {
        permissions.clear();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        permissionsToRequest = findUnAskedPermissions(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), IMAGE_PICKER_CAPTURE);

            else {
                getRuntimePermission(IMAGE_PICKER_CAPTURE);
            }

        } else {
            chooserIntent();
        }
    }

    /**
     * grantResults is not read; getRuntimePermission asks the system again for each permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getRuntimePermission(requestCode);

    }

    /**
     * When something is still denied and the system says to show a rationale, the dialog's OK
     * button requests the rejected permissions again. When no rationale is due, nothing further
     * happens. When all are granted, the chooser opens.
     */
    private void getRuntimePermission(int requestCode) {
        //Permissions check
        permissionsRejected.clear();
        for (String perm : permissionsToRequest) {
            if (!hasPermission(perm)) {
                permissionsRejected.add(perm);
            }
        }
        if (permissionsRejected.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
        } else {
            if (requestCode == IMAGE_PICKER_CAPTURE) {
                chooserIntent();
            }

        }
    }

    /**
     * Despite its name, this returns the wanted permissions that are not currently granted, in the
     * order given.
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
     * Reports true below API 23, where install-time grants apply, so nothing there is ever treated
     * as missing.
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
        // True from API 23 (Marshmallow) onward, since LOLLIPOP_MR1 is API 22.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * The dialog has only an OK button, so closing it any other way does not request again.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .create()
                .show();
    }

    /**
     * Save and Submit share one handler. The two date fields open pickers, and the file row starts
     * the permission flow before the chooser.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layChooseFile:
                createTakePhotoPermission();
                break;
            case R.id.btnSave:
            case R.id.btnSubmit: {
                String startDate = mEtStartDate.getText().toString();
                String endDate = mEtFreezeEndDate.getText().toString();
                String reason = mEtReason.getText().toString();
                // The non-short-circuit | evaluates all three checks; any single empty field
                // blocks the submit.
                if (startDate.isEmpty() | endDate.isEmpty() | reason.isEmpty()) {
                    MyApp.showToast(this, "Please fill all fields");
                } else if (isFrozen) {
                    // The freeze is stored already; only its extension step is sent again.
                    setFreezewithextension(mFreezeId);
                } else {
                    setFreeze(startDate, endDate, reason);
                }
                break;
            }

            case R.id.etFreezeStartDate:
                // The start picker first opens on today's date.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH);
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                Date expiry = null, serviceStart = null;
                try {
                    // mExpDate bounds the start picker's maximum, and mStrartDate feeds its
                    // minimum below.
                    expiry = MyCustom.dbDateFormat2.parse(mExpDate);
                    serviceStart = MyCustom.dbDateFormat2.parse(mStrartDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                final Date expDate = expiry;
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        startYear[0] = year;
                        startMonth[0] = monthOfYear;
                        startDate[0] = dayOfMonth;
                        Calendar calendar = Calendar.getInstance();
                        // Cleared, seconds and milliseconds too, so both picked dates sit at the
                        // start of their day before the day difference is taken.
                        calendar.clear();
                        calendar.set(startYear[0], startMonth[0], startDate[0],0,0);
                        freezeStart[0] = calendar.getTime();
                        String formattedDate = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY, freezeStart[0]);
                        mEtStartDate.setText(formattedDate);
                        // The old end date is cleared because it may now fall before the new start
                        // or after the new maximum.
                        mEtFreezeEndDate.setText("");
                        // Latest selectable end date: start plus available freeze days less the start
                        // day itself, which the count includes, capped at expiry
                        if (mFreezeCount != -1) {
                            // For example, a start of 10 March with 15 freeze days gives 24 March,
                            // unless expiry comes first.
                            calendar.add(Calendar.DATE, mFreezeCount - 1);
                            Date date = null;
                            date = calendar.getTime();
                            // When the computed date equals expiry, the else branch stores
                            // expDate, which is the same day.
                            if (date.compareTo(expDate) < 0) {
                                freezeMaxDate[0] = date;
                            } else {
                                freezeMaxDate[0] = expDate;
                            }
                        } else {
                            freezeMaxDate[0] = expDate;
                        }
                    }
                }, year, month, day);
                Date currentDate = new Date();
                Date minDate = null;
                // The earliest start is the later of now and the service start. For example, a
                // service starting next week cannot be frozen from today.
                if (currentDate.compareTo(serviceStart) >= 0) {
                    minDate = currentDate;
                } else {
                    minDate = serviceStart;
                }
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(expiry.getTime());
                datePickerDialog.show();
                break;
            case R.id.etFreezeDate:
                // The end picker needs freezeStart and freezeMaxDate, which only a start pick (or
                // restored state) provides, so it is blocked while the start field is empty.
                if(mEtStartDate.getText().toString().isEmpty()){
                    MyApp.showToast(this,"Please select start date first");
                }else {
                    DatePickerDialog endDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            endYear[0] = year;
                            endMonth[0] = monthOfYear;
                            endDate[0] = dayOfMonth;
                            Calendar calendar = Calendar.getInstance();
                            calendar.clear();
                            calendar.set(endYear[0], endMonth[0], endDate[0],0,0);
                            freezeEndDate[0] = calendar.getTime();
                            String formattedDate = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY, freezeEndDate[0]);
                            mEtFreezeEndDate.setText(formattedDate);
                            // Number of freeze days, counting both start and end day
                            long days = (freezeEndDate[0].getTime() - freezeStart[0].getTime()) / (24*60*60*1000);
                            mEtMessageReason.setText(String.format("%d Days", days+1));

                        }
                    }, startYear[0], startMonth[0], startDate[0]);
                    endDatePickerDialog.getDatePicker().setMinDate(freezeStart[0].getTime());
                    endDatePickerDialog.getDatePicker().setMaxDate(freezeMaxDate[0].getTime());
                    endDatePickerDialog.show();
                }
                break;
        }

    }

    /**
     * The message sent is the "N Days" text from mEtMessageReason, not the reason field. A true
     * status sets RESULT_OK, shows the server message and closes the screen. A false status leaves
     * the screen open with isFrozen still true, so submitting again retries only this call.
     */
    private void setFreezewithextension(int freezeId) {
        String message = mEtMessageReason.getText().toString();
        final ProgressDialog progress = Utils.getProgress(this);
        Utils.apisWithConverter().setFreezeWithExtension(PrefUtils.getPreference(mContext, "access_key"),
                mBillId, mMemberId, String.valueOf(freezeId), message, mFileNameUploaded).enqueue(new Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    MobileNumberValidationResponse freezeResponse = response.body();
                    if (freezeResponse.isStatus()) {
                        setResult(RESULT_OK);
                        MyApp.showToast(FreezeActivity.this, freezeResponse.getMessage());
                        finish();
                    }
                } else {
                    Utils.sendErrMail(FreezeActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(FreezeActivity.this, t.getMessage());
            }
        });
    }


    /**
     * Each pick builds a new manager and clears the files from earlier picks. The type passed to
     * choose() is the MIME type for Word .docx documents. The returned path is kept for rebuilding
     * the manager.
     */
    private void chooserIntent() {
        mFileChooserManager = new FileChooserManager(this);
        mFileChooserManager.setFileChooserListener(this);
        mFileChooserManager.clearOldFiles();
        mIsFileChooser = true;
        try {
            mFilePath = mFileChooserManager.choose("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        } catch (ChooserException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result with non-null data is handed to the manager, whatever its request and result
        // codes.
        if (intent != null) {
            if (mFileChooserManager == null) {
                mFileChooserManager = new FileChooserManager(this);
                mFileChooserManager.setFileChooserListener(this);
                mFileChooserManager.reinitialize(mFilePath);
            }

            mFileChooserManager.submit(requestCode, intent);
        }
    }

    private String mPath = "", mFilename = "";
    private boolean mIsFileSelected;

    /**
     * The field updates and the upload are posted to the UI thread. The log line runs first, so it
     * shows the values from before this pick.
     */
    @Override
    public void onFileChosen(final ChosenFile file) {
        Log.i("OkHttp", "onActivityResult: " + mPath + " " + mFilename);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPath = file.getFilePath();
                mFilename=file.getFileName();
                mIsFileSelected = true;
                mTvChooseFile.setText(mFilename);
                // The upload reports back through onSuccess or onFailure, because this activity is
                // passed as its listener.
                new WebRequestImageUpload(FreezeActivity.this, YoConstants.IMAGE_UPLOAD + "?fdisksts=3",
                        mPath, mFilename, FreezeActivity.this, true).execute();
            }
        });
    }

    @Override
    public void onSuccess(int httpCode, String fileName) {
        this.mFileNameUploaded = fileName;
    }

    @Override
    public void onFailure(String message) {
        MyApp.showToast(this, message);
        Log.i("OkHttp", "onError: " + message);
    }

    @Override
    public void onError(String s) {
    }
}
