/*
 * Lets staff edit one appointment: its status from a spinner, a date and time that only status id
 * 2 needs, a required message and an optional attached document or photo, all posted to the update
 * endpoint through WebRequestImageUpload. onCreate fills the screen from intent extras, and
 * onItemSelected then shows or hides the date field and switches the button to "Add Bill" for
 * status 4. The attachment path runs from a permission check through Utils' chooser dialog and
 * onSelected to a chooser manager, then onActivityResult, onFileChosen or onImageChosen, and for
 * photos an image processing screen. mPath, mFilename, mIsFileSelected and the static
 * YoConstants.YO_IMAGE carry the choice to updateAppt. A successful reply either closes the screen
 * or first runs the bill step.
 */
package com.renromex.attendance.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.FileChooserListener;
import com.kbeanie.imagechooser.api.FileChooserManager;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.MyCustom;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.ImageProcessingLabActivity;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequestImageUpload;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.api.response.AppointmentResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for clicks, the spinner, the chooser managers, Utils'
 * document dialog and the upload, so every result comes back into its methods.
 */
public class AppointmentEditActivity extends BaseActivity implements View.OnClickListener, Utils.OnDocSelector, Utils.ImageUploadListener, ImageChooserListener, FileChooserListener, AdapterView.OnItemSelectedListener {

    private static final String URL_UPDATE_APPOINTMENT = "https://backstage.example/Frontdeskapp.asmx/updateAppointment";
    private static final String TAG_OK_HTTP = "OkHttp";

    private EditText mDetails;
    private Spinner mAppointmentSpinner;
    private EditText mEtDateTime;
    /**
     * mMemberId is kept for the bill step in onSuccess; updateAppt reads the member id from the
     * intent again.
     */
    private String mNameValue, mMemberId;
    private AppointmentResponse.Results mAppointment;
    private Button mBtnUpdate;
    /**
     * The button's label from the layout; onClick compares against it to tell the normal update
     * from the "Add Bill" mode that onItemSelected sets.
     */
    private String mTextBtn;
    private TextInputLayout mTilDateTime;
    private ProgressDialog mProgress;

    private ImageChooserManager mImageChooserManager;
    private FileChooserManager mFileChooserManager;
    /**
     * Request code for the storage and camera permission request; getRuntimePermission opens the
     * chooser only for this code.
     */
    private static final int IMAGE_PICKER_CAPTURE = 101;

    /**
     * Filled by getRuntimePermission and read again by its rationale dialog's OK button, so it
     * must not be cleared between the two.
     */
    private ArrayList<String> permissionsRejected = new ArrayList<>();

    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Set by createTakePhotoPermission; getRuntimePermission loops over it, so that method must
     * run first.
     */
    private ArrayList<String> permissionsToRequest;
    private TextView mTvChooseFile;
    /**
     * Path and name of the picked attachment; both stay "" when nothing was picked and are sent as
     * they are.
     */
    private String mPath = "", mFilename = "";
    /**
     * True once a file is chosen or the processing screen returns, which lets updateAppt prefer
     * the cropped image.
     */
    private boolean mIsFileSelected = false;
    /**
     * Path returned by the chooser's choose call, kept so a newly built manager can be
     * reinitialised with it in onActivityResult.
     */
    private String mFilePath;
    /**
     * Routes onActivityResult: true sends results to the file chooser, false to the image chooser.
     */
    private boolean mIsFileChooser;

    /**
     * Service of the appointment; its expiry date, when present, bounds the date picker and
     * decides whether a date may be picked.
     */
    private AppointmentResponse.Results.Service mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appointment_edit);
        tvTitle.setText(getString(R.string.updateAppointment));
        mSwipeRefreshLayout.setEnabled(false);

        mAppointmentSpinner = findViewById(R.id.spinAppointments);
        TextView tvName = findViewById(R.id.tvName);
        TextView tvStaffName = findViewById(R.id.tvStaffName);

        mTilDateTime = findViewById(R.id.tilDateTime);
        mEtDateTime = findViewById(R.id.etDateTime);
        mBtnUpdate = findViewById(R.id.btnUpdate);
        // Captured before any status change so it can be restored by onItemSelected and compared
        // in onClick.
        mTextBtn = mBtnUpdate.getText().toString();
        LinearLayout layChooseFile = findViewById(R.id.layChooseFile);
        mTvChooseFile = findViewById(R.id.tvChooseFile);

        mDetails = findViewById(R.id.etDetails);

        // Everything the screen shows and sends comes from these extras: the appointment, member
        // name, member id, mobile number and the status list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAppointment = ((AppointmentResponse.Results) bundle.getSerializable("appointment"));
            mService = mAppointment.getService();
            mNameValue = bundle.getString("memberName");
            mMemberId = bundle.getString(YoConstants.MEMBER_ID);
            tvName.setText(String.format("%s'S APPOINTMENT" + "(%s) ", mNameValue.toUpperCase(), bundle.getString("mobileNumber")));
            tvStaffName.setText(mAppointment.getStaffName());

            // The spinner lists the statuses passed as "appointmentStatus" and shows each through
            // its toString in the custom layout.
            ArrayAdapter<AppointmentResponse.Appointment> appointmentAdapter = new ArrayAdapter<AppointmentResponse.Appointment>(getApplicationContext(), R.layout.custom_spinner, (List<AppointmentResponse.Appointment>) getIntent().getExtras().getSerializable("appointmentStatus"));
            mAppointmentSpinner.setAdapter(appointmentAdapter);

            // Status ids map to positions one lower: type "3" selects position 2, so the list is
            // expected to be ordered by id starting at 1.
            mAppointmentSpinner.setSelection(Integer.parseInt(mAppointment.getAppointmentType()) - 1);
            tvStaffName.setText(mAppointment.getStaffName());
        }
        mBtnUpdate.setOnClickListener(this);
        layChooseFile.setOnClickListener(this);

        // The spinner listener then sets the date field and button label for the selected status.
        mAppointmentSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layChooseFile:
                createTakePhotoPermission();
                break;
            case R.id.etDateTime:
                showDatePickerDialog();
                break;
            case R.id.btnUpdate:
                // The message is required for every status; an empty one only shows a toast.
                if (!mDetails.getText().toString().isEmpty()) {

                    // An unchanged label means a plain update; "Add Bill" first asks the user to
                    // log in and updates only once that succeeds.
                    if (mBtnUpdate.getText().toString().equals(mTextBtn)) {
                        updateAppt();
                    } else {
                        Utils.showLoginDialog(this, 0, true, new Utils.LoginCallBack() {
                            @Override
                            public void loggedIn() {
                                updateAppt();
                            }

                            @Override
                            public void loginCancelled() {

                            }

                            @Override
                            public void loginFailed() {

                            }
                        });
                    }
                } else {
                    MyApp.showToast(AppointmentEditActivity.this, "Please fill all fields");
                }
        }
    }

    private void updateAppt() {
        String messageValue = mDetails.getText().toString();
        // The status sent is the id of the selected spinner item, not its position.
        final int apptType = ((AppointmentResponse.Appointment)
                mAppointmentSpinner.getSelectedItem()).getId();

        String date = mEtDateTime.getText().toString();

        // keys and vals are parallel arrays of nine entries; each value must stay at the same
        // index as its key.
        String[] keys = {"AccessKey", "Appointment_Id", "Appointment_Type", "Staff_Name",
                "Staff_Id", "Date_Time", "Member_Id", "Member_Name", "Message"};
        // Date_Time takes the typed field only while it is visible (status 2); otherwise the
        // appointment's original date and time is resent.
        String[] vals = {PrefUtils.getPreference(this, "access_key")
                , String.valueOf(mAppointment.getAppointmentId())
                , String.valueOf(apptType), mAppointment.getStaffName()
                , mAppointment.getStaffId(), mTilDateTime.getVisibility() == View.VISIBLE ? date :
                mAppointment.getAppointmentDateAndTime()
                , String.valueOf(getIntent().getExtras().getString(YoConstants.MEMBER_ID)),
                mNameValue, messageValue};

        WebRequestImageUpload requestImageUpload;
        // Status 2 needs a chosen date; without one nothing is sent and a toast asks for it.
        if (apptType == 2) {
            if (!date.isEmpty()) {
                // A photo cropped on this screen (YoConstants.YO_IMAGE) is sent as "doc.jpg", else
                // the picked file. If neither was picked, mPath and mFilename are still "".
                if (mIsFileSelected && YoConstants.YO_IMAGE != null && YoConstants.YO_IMAGE.getCroppedImage() != null) {
                    requestImageUpload = new WebRequestImageUpload(this, URL_UPDATE_APPOINTMENT,
                            YoConstants.YO_IMAGE.getCroppedImage(), "doc.jpg", this,
                            true, keys, vals);
                } else {
                    requestImageUpload = new WebRequestImageUpload(this,
                            URL_UPDATE_APPOINTMENT, mPath,
                            mFilename, this, true, keys, vals);
                }
                requestImageUpload.execute();
            } else {
                MyApp.showToast(AppointmentEditActivity.this, "Please choose date");
            }
        } else {
            // Other statuses send the same request without needing a date.
            if (mIsFileSelected && YoConstants.YO_IMAGE != null && YoConstants.YO_IMAGE.getCroppedImage() != null) {
                requestImageUpload = new WebRequestImageUpload(this, URL_UPDATE_APPOINTMENT,
                        YoConstants.YO_IMAGE.getCroppedImage(), "doc.jpg", this,
                        true, keys, vals);
            } else {
                requestImageUpload = new WebRequestImageUpload(this,
                        URL_UPDATE_APPOINTMENT, mPath,
                        mFilename, this, true, keys, vals);
            }
            requestImageUpload.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, picker or processing screen leaves the choice as it was.
        if (resultCode != RESULT_OK) return;
        // With data and mIsFileChooser the file chooser handles the result; with data from the
        // image chooser nothing is done here.
        if (data != null) {
            if (mIsFileChooser) {
                if (mFileChooserManager == null) {
                    mFileChooserManager = new FileChooserManager(this);
                    mFileChooserManager.setFileChooserListener(this);
                    mFileChooserManager.reinitialize(mFilePath);
                }
                mFileChooserManager.submit(requestCode, data);
            }
        } else {
            // A result with no data goes to the image chooser, which is rebuilt and reinitialised
            // with mFilePath if it was lost.
            if (mImageChooserManager == null) {
                mImageChooserManager = new ImageChooserManager(this, requestCode, true);
                mImageChooserManager.setImageChooserListener(this);
                Bundle bundle = new Bundle();
                mImageChooserManager.setExtras(bundle);
                mImageChooserManager.reinitialize(mFilePath);
            }
            mImageChooserManager.submit(requestCode, data);
            // 111 is the result of the image processing screen
            if (111 == requestCode) {
                mIsFileSelected = true;
                mTvChooseFile.setText("image_up1.jpg");
            }else {
                // The progress dialog stays up until onImageChosen dismisses it; that method opens
                // the processing screen only when this dialog exists.
                mProgress = Utils.getProgress(this);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each change of status first restores the plain label, so "Add Bill" stays only while
        // status 4 is selected.
        mBtnUpdate.setText(mTextBtn);
        int apptType = ((AppointmentResponse.Appointment)
                parent.getSelectedItem()).getId();

        // Status 2 shows the date field; the other branches hide it, and updateAppt then sends the
        // original date.
        if (apptType == 2) {
            mTilDateTime.setVisibility(View.VISIBLE);
            String expiryDate = mService != null ? mService.getExpiryDate() : null;
            if (mService != null && expiryDate != null) {
                try {
                    Date expDate = MyCustom.calendarFormat.parse(expiryDate);
                    // If the service has already expired, the field is filled with the current
                    // time and no picker is attached, so that time is sent.
                    if (expDate.compareTo(new Date()) < 0)
                        mEtDateTime.setText(DateUtils.getDateInFormat(
                                DateUtils.FRMT_DD_MM_YY_HH_MM_SS, new Date()));
                    else {
                        // A service still valid attaches the picker; if the expiry fails to parse,
                        // neither happens.
                        mEtDateTime.setOnClickListener(this);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                mEtDateTime.setOnClickListener(this);
            }
        } else if (mAppointment.getBillBtnStaus() && ((AppointmentResponse.Appointment)
                parent.getSelectedItem()).getId() == 4) {
            mBtnUpdate.setText("Add Bill");
            mTilDateTime.setVisibility(View.GONE);
        } else
            mTilDateTime.setVisibility(View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public void onSelected(int dialogId) {
        try {
            // Dialog id 0 picks a Word document and 2 a JPEG file, both through the file chooser;
            // any other id uses the image chooser.
            if (dialogId == 0 || dialogId == 2) {
                mFileChooserManager = new FileChooserManager(this);
                mFileChooserManager.setFileChooserListener(this);
                mFileChooserManager.clearOldFiles();
                mIsFileChooser = true;
                mFilePath = mFileChooserManager.choose(
                        dialogId == 0 ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                                : "image/jpeg");
            } else {
                // 294 is the image chooser's request code; onActivityResult reuses whatever code
                // comes back when it rebuilds the manager.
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
    public void onSuccess(int code, final String body) {
        Log.i(TAG_OK_HTTP, "onSuccess: " + code + " " + body);
        // A reply with a serviceId goes on to the bill step, which closes the screen when done. A
        // body that is not a JSON object is logged and closes the screen.
        try {
            JSONObject object = new JSONObject(body);
            // serviceId and serviceVariantId are read as strings and parsed to ints, along with
            // the member id; 1 is passed as a fixed argument.
            if (object.opt("serviceId") != null) {
                AddAppointmentActivity.getApptBillDets(this,
                        Integer.valueOf(object.getString("serviceId")),
                        Integer.valueOf(object.getString("serviceVariantId")),
                        Integer.valueOf(mMemberId), mAppointment.getAppointmentId(),
                                1,new AddAppointmentActivity.OnBeforeBill() {
                                    @Override
                                    public void onSuccess() {
                                        AppointmentEditActivity.this.setResult(RESULT_OK);
                                        AppointmentEditActivity.this.finish();
                                    }
                                });
            } else {
                this.setResult(RESULT_OK);
                AppointmentEditActivity.this.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.setResult(RESULT_OK);
            AppointmentEditActivity.this.finish();
        }
    }

    @Override
    public void onError(String body) {
        // An error is only logged; the screen stays open so the user can try again.
        Log.i(TAG_OK_HTTP, "onError: " + body);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.i(TAG_OK_HTTP, "Chosen Image: O - " + image.getFilePathOriginal());
                Log.i(TAG_OK_HTTP, "Chosen Image: T - " + image.getFileThumbnail());
                Log.i(TAG_OK_HTTP, "Chosen Image: Ts - " + image.getFileThumbnailSmall());
                // The original file is kept for upload, while the small thumbnail goes to the
                // processing screen.
                mPath = image.getFilePathOriginal();
                if (image != null) {
                    Log.i(TAG_OK_HTTP, "Chosen Image: Is not null " + image.getFilePathOriginal());
                    if (mProgress != null) {
                        mProgress.dismiss();

                        Intent intent = new Intent(AppointmentEditActivity.this,
                                ImageProcessingLabActivity.class);
                        intent.putExtra("path", image.getFileThumbnailSmall());

                        // The processing screen returns under code 111, where onActivityResult
                        // marks the file as selected.
                        startActivityForResult(intent, 111);
                    }
                } else {
                    Log.i(TAG_OK_HTTP, "Chosen Image: Is null");
                }
            }
        });
    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }

    @Override
    public void onFailure(final String reason) {
        // Chooser failures are shown to the user as they are reported.
        MyApp.showToast(this, reason);
        Log.i(TAG_OK_HTTP, "onFailure: " + reason);
    }

    @Override
    public void onFileChosen(final ChosenFile chosenFile) {
        Log.i(TAG_OK_HTTP, "onActivityResult: " + mPath + " " + mFilename);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These run on the UI thread because they update the label shown on screen.
                mPath = chosenFile.getFilePath();
                mFilename = chosenFile.getFileName();
                // The chosen file replaces a photo cropped here or on an earlier screen.
                YoConstants.YO_IMAGE = null;
                mIsFileSelected = true;
                mTvChooseFile.setText(mFilename);
            }
        });

    }

    private void showDatePickerDialog() {

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int day) {
                        // Only the date is set here; hour, minute and second still hold the
                        // current time until the time picker overwrites hour and minute.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day);

                        // The time picker is opened only while the date picker is still on screen.
                        if (datePicker.isShown())
                            showTimePickerDialog(calendar);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // With an expiry date, picks range from now to the end of the expiry day; without one,
        // from now to two months ahead.
        String expiryDate = mService != null ? mService.getExpiryDate() : null;
        if (mService != null && expiryDate != null) {
            try {
                Date expDate = MyCustom.calendarFormat.parse(expiryDate);

                Calendar endDate = Calendar.getInstance();
                endDate.setTime(expDate);
                // The expiry day is pushed to 23:59:59 so the whole of that day can still be
                // picked.
                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.set(Calendar.MINUTE, 59);
                endDate.set(Calendar.SECOND, 59);

                // The minimum is one second before now, so past days cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTime()
                        .getTime() - 1000);

                datePickerDialog.getDatePicker().setMaxDate(endDate.getTime().getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Calendar startDate = Calendar.getInstance();
            int month = startDate.get(Calendar.MONTH);

            datePickerDialog.getDatePicker().setMinDate(startDate.getTime()
                    .getTime() - 1000);

            // Example: on 15 March the maximum becomes 15 May; on 10 November month 12 rolls over
            // to 10 January of the next year.
            startDate.set(Calendar.MONTH, month + 2);

            datePickerDialog.getDatePicker().setMaxDate(startDate.getTime().getTime());
        }
        datePickerDialog.show();
    }

    private void showTimePickerDialog(final Calendar calendar) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker,
                                          int selectedHour, int selectedMinute) {

                        if (timePicker.isShown()) {
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);

                            // The chosen time is written in the same format the expired-service
                            // branch uses, and updateAppt sends it as typed.
                            String dateTime = DateUtils.getDateInFormat(
                                    DateUtils.FRMT_DD_MM_YY_HH_MM_SS, new Date(calendar.getTimeInMillis()));
                            mEtDateTime.setText(dateTime);
                        }
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE), true);// 24 hour time
        timePickerDialog.show();
    }

    private void createTakePhotoPermission() {

        // The list is rebuilt on every tap so each request checks the current grant state.
        permissions.clear();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        permissionsToRequest = findUnAskedPermissions(permissions);
        // From API 23 missing permissions are requested and the result comes back in
        // onRequestPermissionsResult; with none missing the chooser opens at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), IMAGE_PICKER_CAPTURE);
            else
                getRuntimePermission(IMAGE_PICKER_CAPTURE);
        } else {
            // Below API 23 permissions are granted at install, so the chooser opens directly.
            Utils.getPickImageAndDocumentChooserIntent(this, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the user answered, the grant state is checked again from scratch.
        getRuntimePermission(requestCode);

    }

    private void getRuntimePermission(final int requestCode) {
        permissionsRejected.clear();
        // Only permissions missing at request time are rechecked; any still missing are collected
        // for the rationale dialog.
        for (String perm : permissionsToRequest) {
            if (!hasPermission(perm)) {
                permissionsRejected.add(perm);
            }
        }

        if (permissionsRejected.size() > 0) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The dialog appears only when Android says a rationale should be shown; a denial
                // without it ends here and the chooser never opens.
                if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                    showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), requestCode);
                                    }
                                }
                            });
                    // Nothing more happens until the user taps OK, which requests the missing
                    // permissions again.
                    return;
                }
            }
        } else {
            // With all permissions granted, only the image picker request code opens the chooser.
            if (requestCode == IMAGE_PICKER_CAPTURE)
                Utils.getPickImageAndDocumentChooserIntent(this, this);
        }
    }

    /**
     * Returns the wanted permissions not yet granted, in the same order; an empty list means all
     * are granted.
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
     * Below API 23 every permission counts as granted; canMakeSmores and the inner check both
     * require API 23 or above.
     */
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return true;
    }

    /**
     * True from API 23 onward, the level where runtime permission checks apply.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * The dialog has only an OK button; dismissing it another way leaves the permissions
     * unrequested.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener
    ) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }
}
