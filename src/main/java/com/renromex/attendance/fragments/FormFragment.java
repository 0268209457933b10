/*
 * Builds a data-driven form from a serialized FormResponse.Results and turns what the user enters
 * into a name-to-value map for submission. onCreateView reads its arguments once, then buildView
 * passes each tab's DataSetValue list through createElement, which also builds hidden sub-set
 * children right after their parent. Selection and toggle callbacks show or hide those children
 * and record them in mVisibleElement. With type 0 a profile image block is shown and
 * getEnquiryData prefills values through fillData. The image path runs from permission checks to a
 * chooser dialog, ImageChooserManager, a crop screen under request code 111, and an upload whose
 * OK body getFormView sends as Profile_Image.
 */
package com.renromex.attendance.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.github.solvavik.nexusdialog.FormController;
import com.github.solvavik.nexusdialog.FormElementController;
import com.github.solvavik.nexusdialog.FormModel;
import com.github.solvavik.nexusdialog.MapFormModel;
import com.github.solvavik.nexusdialog.controllers.DatePickerController;
import com.github.solvavik.nexusdialog.controllers.EditTextController;
import com.github.solvavik.nexusdialog.controllers.FormSectionController;
import com.github.solvavik.nexusdialog.controllers.SelectionController;
import com.github.solvavik.nexusdialog.controllers.ToggleController;
import com.github.solvavik.nexusdialog.validations.InputValidator;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.CustomValidation;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.ImageProcessingLabActivity;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequestImageUpload;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.activities.CustomCheckBoxController;
import com.renromex.attendance.activities.CustomToggleController;
import com.renromex.attendance.activities.FormGeneratorActivity;
import com.renromex.attendance.activities.RefferedByActivity;
import com.renromex.attendance.api.response.EnquiryDataResponse;
import com.renromex.attendance.api.response.FormResponse;
import com.renromex.attendance.api.response.ReferredByResponse;
import com.renromex.attendance.api.response.TrialClassResponse;
import com.renromex.attendance.widgets.CustomSelectionController;
import com.renromex.attendance.widgets.CustomTextAreaElement;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the listener for spinners with sub-sets, trial-class date pickers, toggles,
 * non-typable text fields, the profile image block, the image chooser and the image upload, so
 * these callbacks share the fields below.
 */
public class FormFragment extends Fragment implements
        SelectionController.ItemSelectedListener,
        FormElementController.OnClickListener,
        DatePickerController.DateSelectedListener,
        View.OnClickListener,
        ImageChooserListener,
        Utils.ImageUploadListener,
        ToggleController.OnCheckedChangedListener {

    /**
     * Argument key under which onCreateView expects the serialized FormResponse.Results that
     * buildView turns into sections.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code for the runtime permission request; getRuntimePermission opens the chooser
     * dialog only when it receives this code and nothing is rejected.
     */
    private static final int IMAGE_PICKER_CAPTURE = 101;
    /**
     * Request code for RefferedByActivity; onActivityResult checks it first, and any other OK
     * result is treated as an image result.
     */
    private static final int REFERRED_BY_REQUEST = 0;
    /**
     * Inflated once and kept across configuration changes through setRetainInstance, so a later
     * onCreateView returns it without rebuilding the form.
     */
    private View mRootView;
    /**
     * Holds every section and element; elements are found by name, which is the label parameter,
     * with a "|" and option index appended for dropdown and toggle sub-set children.
     */
    private FormController mCustomFormController;
    /**
     * Opened when a non-crop image result arrives; onImageChosen starts the crop screen only when
     * this is non-null.
     */
    private ProgressDialog mProgress;
    /**
     * Login id from preferences, compared with Sales_Rep option ids to preselect the current user.
     */
    private String mLoginId;
    private Context mContext;
    private String mMobileNumber;
    private String mCCode;
    /**
     * The non-typable text field whose click opened the referrer picker; onActivityResult writes
     * the chosen name into it.
     */
    private EditText mEditText;
    /**
     * Path returned by choose(), handed to reinitialize when onActivityResult has to create a new
     * chooser manager.
     */
    private String mFilePath;
    private boolean mIsActivityResultOver;
    private String mOriginalFilePath;
    private String mThumbnailFilePath;
    private String mThumbnailSmallFilePath;
    private int mChooserType;
    private ImageChooserManager mImageChooserManager;
    public ImageView mImage;
    /**
     * Body of the last upload response with HTTP 200; getFormView adds it as Profile_Image when
     * non-null.
     */
    private String mProfileImage;
    private NestedScrollView mScroll;
    /**
     * Maps a parent option's label control to the child element names shown for it last, so the
     * next selection or toggle can hide them before showing the new ones.
     */
    private Map<String, ArrayList<String>> mVisibleElement = new HashMap<>();
    /**
     * Permissions from the last request that were not granted when createTakePhotoPermission ran;
     * getRuntimePermission rechecks only these.
     */
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    private String mProfileImageUrl = "";
    /**
     * The "type" argument; 0 shows the profile image block, loads enquiry data and allows the
     * Sales_Rep preselection.
     */
    private int mFrom;
    private String mMemberId;
    /**
     * Set just before buildView so the first visibility change handled by onItemSelected or
     * onChanged scrolls to the top once and then clears it.
     */
    private boolean mIsOnCreateView = false;

    public FormFragment() {
    }  // empty constructor for fragments

    public static FormFragment newInstance(FormResponse.Results results) {
        FormFragment fragment = new FormFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as mRootView and mCustomFormController when the activity is recreated,
        // which is why onCreateView builds only while mRootView is null.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Starts with the keyboard hidden and resizes the window when it opens, so fields lower in
        // the scroll view stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bundle args = getArguments();

        // Builds the view only on the first call with arguments; later calls return the retained
        // view, and with no arguments mRootView stays null and null is returned.
        if (args != null && mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_form, container, false);
            mMobileNumber = args.getString("mobileNumber");
            mCCode = args.getString("cCode");
            mMemberId = args.getString(YoConstants.MEMBER_ID);
            mFrom = args.getInt("type");
            LinearLayout layout = (LinearLayout) mRootView.findViewById(R.id.layProfileImage);
            mScroll = (NestedScrollView) mRootView.findViewById(R.id.scrollView);
            mImage = (ImageView) mRootView.findViewById(R.id.ivMemberImage);

            // For type 0 the "profileImage" argument must be present, since equals is called on
            // it; an empty string skips loading and leaves the image view as laid out.
            if (mFrom == 0) {
                mProfileImageUrl = args.getString("profileImage");
                if (!mProfileImageUrl.equals("")) {
                    Picasso.with(getActivity()).load(mProfileImageUrl).placeholder(R.drawable.ic_loding).into(mImage);
                }
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }


            // A click on the image block reaches onClick(View), which starts the permission and
            // chooser flow.
            layout.setOnClickListener(this);
            mIsOnCreateView = true;
            buildView((FormResponse.Results) args.getSerializable(ARG_SECTION_NUMBER));
        }

        return mRootView;
    }

    /**
     * Runs when a spinner with sub-set indexes changes; object is the chosen option. If that
     * option has a sub-set, the children recorded for its label control are hidden first, then
     * each child of the new option that exists in the form is shown and recorded. Example: option
     * A of control X showed Batch|1 and Time|1, so the map holds X to both; choosing option B with
     * the same control hides those two and shows B's children.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l, Object object) {
        try {
            FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue controller = (FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue) object;
            if (controller != null) {
                FormResponse.Results.TabDetails subSetValue = controller.getSubSetValue();
                if (subSetValue != null) {
                    String labelControl = controller.getLabelControl();

                    List<FormResponse.Results.TabDetails.DataSetValue> dataSetValue = subSetValue.getDataSetValue();
                    Set<Map.Entry<String, ArrayList<String>>> set = mVisibleElement.entrySet();

                    // The hide pass runs only when the map has entries, and it stops at the first
                    // key matching the label control.
                    if (set.iterator().hasNext()) {
                        for (String key : mVisibleElement.keySet()) {
                            if (labelControl != null && labelControl.equals(key)) {
                                ArrayList<String> arrayList = mVisibleElement.get(labelControl);
                                if (arrayList != null) {

                                    for (int i1 = 0; i1 < arrayList.size(); i1++) {
                                        String s = arrayList.get(i1);
                                        FormElementController mElementController = mCustomFormController.getElement(s);
                                        if (mElementController != null) {
                                            mElementController.setVisibility(false);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    if (dataSetValue != null) {
                        ArrayList<String> keyList = new ArrayList<>();

                        // Child names are the suffixed names createElement stored on each
                        // DataSetValue, so getElement finds the matching element.
                        for (int i1 = 0; i1 < dataSetValue.size(); i1++) {
                            FormResponse.Results.TabDetails.DataSetValue child = dataSetValue.get(i1);
                            String key = child.getLabelParameter();

                            if (key != null) {
                                FormElementController mElementController = mCustomFormController.getElement(key);

                                if (mElementController != null) {
                                    keyList.add(key);
                                    mElementController.setVisibility(true);

                                }
                            }

                            // The same keyList object is put on every pass, so after the loop the
                            // entry holds each child that was found in the form.
                            mVisibleElement.put(labelControl, keyList);

                            if (mIsOnCreateView) {
                                mScroll.smoothScrollTo(0, 0);
                                mIsOnCreateView = false;
                            }

                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A referrer result stores the chosen id in the static FormGeneratorActivity.REFFERED_ID
        // and shows the name in the field that opened the picker; data must be present, as it is
        // read directly.
        if (requestCode == REFERRED_BY_REQUEST && resultCode == Activity.RESULT_OK) {
            ReferredByResponse.Results referredByResult = (ReferredByResponse.Results) data.getSerializableExtra("referredBy");
            FormGeneratorActivity.REFFERED_ID = referredByResult.getId();
            mEditText.setText(referredByResult.getName());
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Creating a ImageChooserManager if it's already not created.
                if (mImageChooserManager == null) {
                    // When the manager field is null, a new one is created with the result's
                    // request code and restored from mFilePath so the library can locate the
                    // captured or picked file.
                    mImageChooserManager = new ImageChooserManager(this, requestCode, true);
                    mImageChooserManager.setImageChooserListener(this);
                    mImageChooserManager.reinitialize(mFilePath);
                }

                // Hands the result to the library, which reports the file through onImageChosen;
                // that callback switches to the UI thread itself.
                mImageChooserManager.submit(requestCode, data);

                // 111: result of the image crop screen
                if (111 == requestCode) {
                    // The crop screen leaves its result in the static YoConstants.YO_IMAGE;
                    // loadImage with 1 shows the cropped bitmap and uploads it.
                    if (YoConstants.YO_IMAGE != null) {
                        if (YoConstants.YO_IMAGE.getCroppedImage() != null) {
                            loadImage(mImage, YoConstants.YO_IMAGE.getCroppedImage(), 1);
                        }
                    }

                } else {
                    // The dialog opened here is the one onImageChosen dismisses; without it the
                    // crop screen is not started.
                    mProgress = Utils.getProgress(getActivity());
                }
            }
        }

    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("OkHttp", "Chosen Image: O - " + image.getFilePathOriginal());
                Log.i("OkHttp", "Chosen Image: T - " + image.getFileThumbnail());
                Log.i("OkHttp", "Chosen Image: Ts - " + image.getFileThumbnailSmall());

                mIsActivityResultOver = true;
                mOriginalFilePath = image.getFilePathOriginal();
                mThumbnailFilePath = image.getFileThumbnail();
                mThumbnailSmallFilePath = image.getFileThumbnailSmall();

                if (image != null) {
                    FormGeneratorActivity.mChosenImage = image.getFileThumbnailSmall();
                    Log.i("OkHttp", "Chosen Image: Is not null " + image.getFilePathOriginal());

                    if (mProgress != null) {
                        mProgress.dismiss();
                        startActivityForResult(new Intent(getActivity(), ImageProcessingLabActivity.class).putExtra("path", image.getFileThumbnailSmall()), 111);
                    }


                } else {
                    Log.i("OkHttp", "Chosen Image: Is null");
                }
            }
        });
    }

    @Override
    public void onError(String s) {
        Log.i("OkHttp", "onError: " + s);
    }

    @Override
    public void onSuccess(int status, String response) {
        if (status == HttpURLConnection.HTTP_OK) {
            // The body of an OK response is kept and sent as Profile_Image by getFormView. Other
            // statuses leave the previous value.
            mProfileImage = response;
        }
    }

    @Override
    public void onFailure(String response) {
        // Shows the upload failure text as a short toast.
        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("FormFragment", "onSaveInstanceState: ");
    }

    @Override
    public void onClick(View v) {
        // Only the profile image block registers this listener, so any view click here means the
        // user wants to set a picture.
        createTakePhotoPermission();
    }


    @Override
    public void onClick(EditText editText) {
        // Called for text fields with input type 0 or 4; the field is remembered so the referrer
        // result can be written back into it.
        mEditText = editText;
        Intent intent = new Intent(getActivity(), RefferedByActivity.class);
        startActivityForResult(intent, REFERRED_BY_REQUEST);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDateSelected(String date, final Object object) {
        final ProgressDialog progress = Utils.getProgress(getActivity());
        String accesskey = PrefUtils.getPreference(getActivity(), "access_key");
        Utils.apisWithConverter().getTrialClass(accesskey, date).enqueue(new Callback<TrialClassResponse>() {
            @Override
            public void onResponse(Call<TrialClassResponse> call, Response<TrialClassResponse> response) {
                progress.dismiss();

                if (response.isSuccessful()) {
                    TrialClassResponse body = response.body();
                    List<FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue> results = body.getResults();
                    if (results.size() > 0) {
                        // The named element must exist and be a SelectionController, or the cast
                        // or the updateAdapter call fails.
                        SelectionController mElementController = (SelectionController) mCustomFormController.getElement(((FormResponse.Results.TabDetails.DataSetValue) object).getLabelControl());
                        ArrayList<String> strings = new ArrayList<>();
                        for (FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue labelDataSetValue : results) {
                            strings.add(labelDataSetValue.getName());
                        }
                        mElementController.updateAdapter(strings, results);

                    }

                } else {
                    // Unsuccessful HTTP responses go to Utils.sendErrMail instead of updating the
                    // form.
                    Utils.sendErrMail(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<TrialClassResponse> call, Throwable t) {
                progress.dismiss();
                // Network failures only dismiss the dialog and show the exception message.
                MyApp.showToast(getActivity(), t.getMessage());
            }
        });
    }

    /**
     * Creates one section per tab titled from the tab, fills it through createElement, then
     * creates the views inside custom_controls. Type 0 goes on to load enquiry data; other types
     * scroll to the top. The progress dialog closes here, while getEnquiryData opens its own.
     */
    private void buildView(FormResponse.Results mForm) {
        final ProgressDialog progress = Utils.getProgress(getActivity());
        mLoginId = PrefUtils.getPreference(getActivity(), "loginId");
        List<FormResponse.Results.TabDetails> tabDetails = mForm.getTabDetails();

        // The map model stores each element's value under its element name, which getFormView
        // reads back with model.getValue(name).
        mCustomFormController = new FormController(getActivity(), new MapFormModel());

        for (int i = 0; i < tabDetails.size(); i++) {
            FormResponse.Results.TabDetails tabDetail = tabDetails.get(i);
            FormSectionController section = new FormSectionController(getActivity(), tabDetail.getTitle());
            List<FormResponse.Results.TabDetails.DataSetValue> dataDetailsList = tabDetail.getDataSetValue();

            for (int j = 0; j < dataDetailsList.size(); j++) {
                FormResponse.Results.TabDetails.DataSetValue dataDetails = dataDetailsList.get(j);
                createElement(section, dataDetails, -1, true, tabDetail.getTitle());
            }

            mCustomFormController.addSection(section);
        }

        ViewGroup customControls = (ViewGroup) mRootView.findViewById(R.id.custom_controls);
        mCustomFormController.recreateViews(customControls);

        if (mFrom == 0) {
            getEnquiryData();
        } else {
            mScroll.smoothScrollTo(0, 0);
        }

        progress.dismiss();
    }

    /**
     * Looks up existing data for the mobile number and country code passed as arguments, and fills
     * the form only when the response's authentication is "true" and the record exists.
     */
    private void getEnquiryData() {
        final ProgressDialog progress = Utils.getProgress(getActivity());
        String accessKey = PrefUtils.getPreference(mContext, "access_key");
        Utils.apisWithConverter().getEnquiryData(accessKey, mMobileNumber, mCCode).enqueue(new Callback<EnquiryDataResponse>() {
            @Override
            public void onResponse(Call<EnquiryDataResponse> call, Response<EnquiryDataResponse> response) {
                progress.dismiss();
                if (response.isSuccessful()) {
                    EnquiryDataResponse body = response.body();
                    if (body.getAuthentication().equalsIgnoreCase("true")) {
                        if (body.isIsExists()) {
                            fillData(body);
                        }
                    }
                } else {
                    Utils.sendErrMail(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<EnquiryDataResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(getActivity(), t.getMessage());
            }
        });
    }

    /**
     * Writes server values into the existing elements. The lookup name is the label parameter,
     * with "|" and the result id appended when an id is present; values whose name matches no
     * element are skipped. Dropdown and radio values are ids mapped to a spinner position through
     * the id list, checkbox "1" means checked, dates are set as text, switch values are parsed as
     * integers and 1 means on, and anything else is set into an EditText.
     */
    private void fillData(EnquiryDataResponse mEnquiryDataResponse) {
        mCustomFormController.resetValidationErrors();
        List<EnquiryDataResponse.Results> enquiryDataResults = mEnquiryDataResponse.getResults();
        for (int i = 0; i < enquiryDataResults.size(); i++) {
            EnquiryDataResponse.Results results = enquiryDataResults.get(i);
            String labelParameter = results.getLabelParameter();
            String valueType = results.getValueType();
            String value = results.getValue();

            if (results.getId() != null) {
                // Example: label parameter "Batch" with id "2" becomes "Batch|2", the form
                // createElement gives to a child of option index 2.
                labelParameter = labelParameter + "|" + results.getId();
            }

            FormElementController formElementController = mCustomFormController.getElement(labelParameter);

            if (formElementController != null) {
                int typeIndex = -1;
                switch (valueType) {
                    case "DropdownVal":
                        typeIndex = 0;
                        break;
                    case "RadioVal":
                        typeIndex = 1;
                        break;
                    case "CheckboxVal":
                        typeIndex = 2;
                        break;
                    case "DateVal":
                        typeIndex = 3;
                        break;
                    case "Datetimeval":
                        typeIndex = 4;
                        break;
                    case "SwitchVal":
                        typeIndex = 5;
                        break;
                }

                // These indexes differ from the ones createElement uses; each switch only feeds
                // the one right after it.
                switch (typeIndex) {
                    case 0:
                    case 1:
                        CustomSelectionController mSpinnerController = (CustomSelectionController) formElementController;
                        FormResponse.Results.TabDetails.DataSetValue mDataSetValue = mSpinnerController.getElement();
                        // indexOf gives -1 when the value is not in the id list that createElement
                        // stored on this DataSetValue.
                        int position = mDataSetValue.getIdList().indexOf(value);
                        mSpinnerController.getSpinner().setSelection(position);
                        break;
                    case 2:
                        CustomCheckBoxController mCheckBoxController = (CustomCheckBoxController) formElementController;
                        boolean status = value.equals("1");
                        mCheckBoxController.setCheckedStatus(status);
                        break;
                    case 3:
                    case 4:
                        DatePickerController mDatePickerController = (DatePickerController) formElementController;
                        mDatePickerController.setText(value);
                        break;
                    case 5:
                        CustomToggleController mToggleController = (CustomToggleController) formElementController;
                        // value must be an integer string; anything else throws
                        // NumberFormatException.
                        boolean switchButtonStatus = Integer.parseInt(value) == 1 ? true : false;
                        mToggleController.setChecked(switchButtonStatus);
                        break;
                    default:
                        // Any other value type assumes an EditTextController; a different element
                        // class throws ClassCastException.
                        EditTextController mEditTextController = (EditTextController) formElementController;
                        EditText editText = mEditTextController.getEditText();
                        editText.setText(value);
                        break;
                }
            }
        }
        // Scrolls back to the top once all values are filled, since setting values can move the
        // scroll position.
        mScroll.smoothScrollTo(0, 0);
    }

    /**
     * Adds one element for dataDetails to section, plus hidden elements for sub-set children right
     * after it. index is -1 for top-level fields and radio children, or the parent option index
     * for dropdown and toggle children; isVisible is false for every child. The title parameter is
     * only passed on to the recursive calls.
     */
    private void createElement(FormSectionController section, FormResponse.Results.TabDetails.DataSetValue dataDetails, int index, boolean isVisible, String title) {
        String valueType = dataDetails.getValueType();
        String labelName = dataDetails.getLabelName();
        String labelParameter = dataDetails.getLabelParameter();

        if (index >= 0) {
            labelParameter = labelParameter + "|" + index;
            // Writes the suffixed name back into the shared DataSetValue so onItemSelected,
            // onChanged and getFormView read the same name the element was created with; example:
            // child "Batch" under option 2 becomes "Batch|2".
            dataDetails.setLabelParameter(labelParameter);
        }

        // Because && binds tighter than ||, children are always built, while top-level fields need
        // display status 1 and a non-empty label name.
        if (index >= 0 || dataDetails.getLabelDisplaySts() == 1 && !labelName.equals("")) {
            List<FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue> labelDataSetValue = dataDetails.getLabelDataSetValue();
            HashSet<InputValidator> validationSet = new HashSet<>();
            // Used only by required date pickers; other types pass a required flag instead.
            validationSet.add(new CustomValidation());

            int typeIndex = -1;
            // SwitchVal maps to 2 and CheckboxVal to 3; any other value type, TextareaVal
            // included, falls to the text field default.
            switch (valueType) {
                case "DropdownVal":
                    typeIndex = 0;
                    break;
                case "RadioVal":
                    typeIndex = 1;
                    break;
                case "CheckboxVal":
                    typeIndex = 3;
                    break;
                case "DateVal":
                    typeIndex = 4;
                    break;
                case "Datetimeval":
                    typeIndex = 5;
                    break;
                case "SwitchVal":
                    typeIndex = 2;
                    break;

            }

            switch (typeIndex) {
                case 0:
                case 1:
                    // An empty option list creates no element for dropdowns, radios, switches or
                    // checkboxes.
                    if (labelDataSetValue.size() > 0) {
                        // Gender is built only when MyApp.isRenroMexCommon() is true; every other
                        // label is always built.
                        if (!labelParameter.equalsIgnoreCase("Gender") || (MyApp.isRenroMexCommon())) {

                            ArrayList<String> strings = new ArrayList<>();
                            ArrayList<String> idList = new ArrayList<>();
                            // Starts from the server's dropdown index, which the Sales_Rep rule
                            // below may change.
                            int selectedPosition = dataDetails.getDropdownIndex();
                            for (int k = 0; k < labelDataSetValue.size(); k++) {
                                FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue option = labelDataSetValue.get(k);
                                strings.add(option.getName());
                                String id = option.getId();

                                // Sales_Rep preselects the logged-in user only when no other
                                // position is preset, staff access is present, the form is type 0
                                // and the member id argument is "0". Example: login id "15" and
                                // option ids "", "12", "15" set selectedPosition to 2.
                                if (labelParameter.equalsIgnoreCase("Sales_Rep") && selectedPosition == 0 && dataDetails.getStaffAccess() != null && (id.equals(mLoginId)) && (mFrom == 0) && (mMemberId.equals("0"))) {
                                    selectedPosition = k;
                                }

                                idList.add(id);
                            }
                            // Stored on the DataSetValue so fillData can turn an id into a spinner
                            // position through getIdList.
                            dataDetails.setNameList(strings);
                            dataDetails.setIdList(idList);

                            CustomSelectionController mElementController = createSpinner(labelDataSetValue, strings, dataDetails, labelName, labelParameter, selectedPosition, !dataDetails.isReadOnlyValue());
                            section.addElement(mElementController);
                            mElementController.setIsVisible(isVisible);
                            // Lists the option indexes that own child fields; only spinners with
                            // such a list notify onItemSelected. Radio children keep their own
                            // names, while dropdown children get "|" and the option index, so
                            // children of different options can share a base name.
                            List<Integer> subSetIndex = dataDetails.getSubSetIndex();
                            if (subSetIndex != null) {
                                mElementController.setOnSelectedListener(this);

                                for (int l = 0; l < subSetIndex.size(); l++) {

                                    Integer optionIndex = subSetIndex.get(l);
                                    // Each listed index must be within the option list and its
                                    // option must carry a sub-set with a data list, since neither
                                    // is null-checked here.
                                    FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue option = labelDataSetValue.get(optionIndex);
                                    FormResponse.Results.TabDetails subSetValue = option.getSubSetValue();
                                    List<FormResponse.Results.TabDetails.DataSetValue> dataSetValue = subSetValue.getDataSetValue();
                                    for (int m = 0; m < dataSetValue.size(); m++) {
                                        FormResponse.Results.TabDetails.DataSetValue child = dataSetValue.get(m);
                                        if (valueType.equals("RadioVal")) {
                                            createElement(section, child, -1, false, title);
                                        } else {
                                            createElement(section, child, optionIndex, false, title);
                                        }
                                    }
                                }

                            }
                        }
                    }
                    break;
                case 2:
                    if (labelDataSetValue.size() > 0) {
                        ArrayList<String> strings = new ArrayList<>();
                        ArrayList<String> idList = new ArrayList<>();

                        for (FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue labelDataValue : labelDataSetValue) {
                            strings.add(labelDataValue.getName());
                            idList.add(labelDataValue.getId());
                        }

                        dataDetails.setNameList(strings);
                        dataDetails.setIdList(idList);

                        // Required from required status, editable unless read-only, and initially
                        // on when the first option's id is "1"; name and id lists are stored as
                        // for spinners.
                        ToggleController mElementController = new CustomToggleController(getActivity(), labelParameter, labelName, dataDetails.getRequiredSts() == 1, !dataDetails.isReadOnlyValue(), labelDataSetValue.get(0).getId().equals("1"), labelDataSetValue, dataDetails);
                        section.addElement(mElementController);
                        mElementController.setIsVisible(isVisible);

                        List<Integer> subSetIndex = dataDetails.getSubSetIndex();
                        if (subSetIndex != null) {
                            mElementController.setOnCheckedChangedListener(this);

                            for (int l = 0; l < subSetIndex.size(); l++) {

                                Integer optionIndex = subSetIndex.get(l);
                                FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue option = labelDataSetValue.get(optionIndex);
                                FormResponse.Results.TabDetails subSetValue = option.getSubSetValue();
                                List<FormResponse.Results.TabDetails.DataSetValue> dataSetValue = subSetValue.getDataSetValue();
                                if (dataSetValue != null) {
                                    for (int m = 0; m < dataSetValue.size(); m++) {
                                        FormResponse.Results.TabDetails.DataSetValue child = dataSetValue.get(m);
                                        // In this branch valueType is always SwitchVal, so
                                        // children are created with the option index suffix.
                                        if (valueType.equals("RadioVal")) {
                                            createElement(section, child, -1, false, title);
                                        } else {
                                            createElement(section, child, optionIndex, false, title);
                                        }

                                    }
                                }

                            }

                        }
                    }

                    break;
                case 3:
                    if (labelDataSetValue.size() > 0) {
                        ArrayList<String> strings = new ArrayList<>();

                        for (FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue labelDataValue : labelDataSetValue) {
                            strings.add(labelDataValue.getName());
                        }

                        // Built with a null label, not required, and initially checked when the
                        // first option's id is "1"; getFormView sends it as "1" or "0".
                        CustomCheckBoxController mElementController = new CustomCheckBoxController(getActivity(), null, labelParameter, false, !dataDetails.isReadOnlyValue(), labelDataSetValue.get(0).getId().equals("1"), strings, dataDetails.getLabelDataSetValue(), dataDetails);
                        section.addElement(mElementController);
                        mElementController.setIsVisible(isVisible);
                    }
                    break;

                case 4:
                case 5:
                    DatePickerController mElementController;
                    // Required pickers get the validation set; others are built not required. Both
                    // use the DD_MM_YY date format.
                    if (dataDetails.getRequiredSts() == 1) {
                        mElementController = new DatePickerController(getActivity(), labelParameter, labelName, !dataDetails.isReadOnlyValue(), validationSet, DateUtils.FRMT_DD_MM_YY);
                    } else {
                        mElementController = new DatePickerController(getActivity(), labelParameter, labelName, false, !dataDetails.isReadOnlyValue(), DateUtils.FRMT_DD_MM_YY);
                    }

                    section.addElement(mElementController);
                    mElementController.setIsVisible(isVisible);
                    // Input type 0 hooks onDateSelected, which loads trial classes into the field
                    // named by this field's label control.
                    if (dataDetails.getInputType() == 0)
                        mElementController.setOnSelectedListener(this, dataDetails);
                    mElementController.setDateRestriction(dataDetails.getDateType());


                    if (valueType.equals("Datetimeval")) {
                        mElementController.setSelectTime(true);
                    } else {
                        mElementController.setSelectTime(false);
                    }

                    // The edit value must be non-null, since equals is called on it; an empty
                    // string leaves the picker unset.
                    String editValue = dataDetails.getEditValue();
                    if (!editValue.equals("")) {
                        mElementController.setText(editValue);
                    }

                    break;
                default:
                    // Input types 0 and 4 make the field non-typable, 2 is email, 3 phone, 5
                    // number, and 1 or any other value is plain text.
                    boolean required = dataDetails.getRequiredSts() == 1;
                    int inputType;

                    switch (dataDetails.getInputType()) {
                        case 0:
                            inputType = InputType.TYPE_NULL;
                            break;
                        case 1:
                            inputType = InputType.TYPE_CLASS_TEXT;
                            break;
                        case 2:
                            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                            break;
                        case 3:
                            inputType = InputType.TYPE_CLASS_PHONE;
                            break;
                        case 4:
                            inputType = InputType.TYPE_NULL;
                            break;
                        case 5:
                            inputType = InputType.TYPE_CLASS_NUMBER;
                            break;
                        default:
                            inputType = InputType.TYPE_CLASS_TEXT;
                            break;
                    }

                    EditTextController mEditTextController = new EditTextController(getActivity(), labelParameter, null, labelName, required, !dataDetails.isReadOnlyValue(), inputType);
                    section.addElement(mEditTextController);
                    mEditTextController.setIsVisible(isVisible);

                    String editTextValue = dataDetails.getEditValue();
                    if (!editTextValue.equals("")) {
                        mEditTextController.setText(editTextValue);
                    }

                    // Runs after the edit value, so Mobile_No always shows the mobile number
                    // argument.
                    if (dataDetails.getLabelParameter().equals("Mobile_No")) {
                        mEditTextController.setText(mMobileNumber);
                    }

                    if (valueType.equals("TextareaVal")) {
                        mEditTextController.setMultiLine(true);
                    }

                    // non-typable fields open the referrer picker on click
                    if (inputType == InputType.TYPE_NULL) {
                        mEditTextController.setOnClickListener(this);
                    }

                    break;
            }
        }
    }

    /**
     * Returns a new instance on each call, since SimpleDateFormat holds mutable parsing state.
     */
    private SimpleDateFormat convertDateFormat() {
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        return originalFormat;
    }

    private SimpleDateFormat convertDateTimeFormat() {
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy hh:", Locale.ENGLISH);
        return originalFormat;
    }

    /**
     * Builds a spinner with a "Select" prompt; the required flag comes from required status, and
     * isEditable is false for read-only fields.
     */
    private CustomSelectionController createSpinner(List<FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue> labelDataSetValue, ArrayList<String> strings, FormResponse.Results.TabDetails.DataSetValue dataDetails, String labelName, String labelParameter, int selectedPosition, boolean isEditable) {

        if (dataDetails.getRequiredSts() == 1) {
            return new CustomSelectionController(getActivity(), labelName, labelParameter, true, "Select", strings, labelDataSetValue, dataDetails, selectedPosition, isEditable);
        } else {
            return new CustomSelectionController(getActivity(), labelName, labelParameter, false, "Select", strings, labelDataSetValue, dataDetails, selectedPosition, isEditable);
        }
    }

    /**
     * Returns the body map, or null when the library validation or one of the checks below fails.
     * Only visible elements are read, and names are cut at the first "|", so "Batch|2" posts as
     * "Batch"; visible children sharing a base name overwrite one another in the HashMap in
     * section order. Required text, selection and date fields get an error message and stop the
     * whole build at the first gap.
     */
    public Map<String, String> getFormView() {
        Map<String, String> bodyMap = new HashMap<>();
        mCustomFormController.resetValidationErrors();

        List<FormSectionController> sections = mCustomFormController.getSections();

        if (mCustomFormController.isValidInput()) {

            for (int i = 0; i < sections.size(); i++) {
                FormSectionController formSectionController = sections.get(i);
                List<FormElementController> elements = formSectionController.getElements();

                for (int j = 0; j < elements.size(); j++) {
                    FormElementController element = elements.get(j);

                    if (element.isVisible()) {
                        String name = element.getName();
                        String newName = name;
                        if (name.contains("|")) {
                            String s = element.getName();
                            newName = s.split("\\|")[0];
                        }
                        if (element instanceof EditTextController) {
                            FormModel model = element.getModel();
                            String value = (String) model.getValue(name);
                            EditTextController mEditTextController = (EditTextController) element;
                            boolean isRequired = mEditTextController.isRequired();
                            boolean isEmpty = value == null || value.equals("");

                            // The single & evaluates both booleans; with plain booleans the result
                            // equals &&.
                            if (isRequired & isEmpty) {
                                element.setError(mEditTextController.getLabel() + " is required field");
                                return null;
                            } else {
                                if (value == null) {
                                    value = "";
                                }
                                bodyMap.put(newName, value);
                                Log.i("OkHttp", "EditTextController : " + newName + " : " + value);
                            }

                        } else if (element instanceof CustomCheckBoxController) {
                            FormModel model = element.getModel();
                            // The checkbox model holds a set of checked items; any entry posts
                            // "1", and an empty or null set posts "0".
                            Set<String> value = (Set<String>) model.getValue(name);
                            String status = "0";
                            if (value != null) {
                                if (value.size() > 0) {
                                    status = "1";
                                }
                            }

                            CustomCheckBoxController checkBoxController = (CustomCheckBoxController) element;
                            FormResponse.Results.TabDetails.DataSetValue mDataSetValue = checkBoxController.getElement();

                            // Unlike most types, the key is the DataSetValue's label parameter,
                            // which createElement already suffixed for sub-set children.
                            bodyMap.put(mDataSetValue.getLabelParameter(), status);
                            Log.i("OkHttp", "CustomCheckBoxController : " + newName + " : " + status);
                        } else if (element instanceof ToggleController) {
                            CustomToggleController mToggleController = (CustomToggleController) element;
                            FormResponse.Results.TabDetails.DataSetValue mDataSetValue = mToggleController.getElement();
                            // Reads the controller's public checked field directly, not the form
                            // model.
                            boolean isChecked = mToggleController.mIsChecked;
                            bodyMap.put(mDataSetValue.getLabelParameter(), isChecked ? "1" : "0");
                            Log.i("OkHttp", "CustomCheckBoxController : " + newName + " : " + isChecked);
                        } else if (element instanceof CustomSelectionController) {
                            FormModel model = element.getModel();

                            FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue mDataSetValue = (FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue) model.getValue(name);

                            String value = "";

                            if (mDataSetValue != null) {
                                value = mDataSetValue.getId();
                            } else {
                                CustomSelectionController selectionController = (CustomSelectionController) element;
                                value = selectionController.getDefault().getId();
                            }

                            CustomSelectionController selectionController = (CustomSelectionController) element;
                            boolean isRequired = selectionController.isRequired();
                            boolean isEmpty = value.equals("");


                            if (isRequired & isEmpty) {
                                element.setError(selectionController.getLabel() + " is required field");
                                return null;
                            } else {
                                bodyMap.put(newName, value);
                                Log.i("OkHttp", "CustomSelectionController : " + newName + " : " + value);
                            }

                        } else if (element instanceof DatePickerController) {
                            FormModel model = element.getModel();
                            Date value = (Date) model.getValue(name);
                            if (value != null) {
                                DatePickerController mDatePickerController = (DatePickerController) element;
                                // Pickers with time selection post date and time in the
                                // DD_MM_YY_HH_MM_SS format; others post only the date.
                                bodyMap.put(newName, mDatePickerController.getSelectTime() ?
                                        DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY_HH_MM_SS, value) :
                                        DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY, value));
                            } else {
                                DatePickerController mDatePickerController = (DatePickerController) element;
                                boolean isRequired = mDatePickerController.isRequired();
                                if (isRequired) {
                                    element.setError(mDatePickerController.getLabel() + " is required field");
                                    return null;
                                } else {
                                    bodyMap.put(newName, "");
                                }
                            }
                            Log.i("OkHttp", "DatePickerController : " + newName + " : " + value);
                        } else if (element instanceof CustomTextAreaElement) {
                            FormModel model = element.getModel();
                            Object value = model.getValue(name);
                            String val = "";
                            if (value != null) {
                                val = value.toString();
                            }
                            bodyMap.put(newName, val);
                            Log.i("OkHttp", "FormFragment: " + value);
                        }

                    }

                }
            }

            // Added only after an upload returned HTTP 200; otherwise the key is absent.
            if (mProfileImage != null) {
                bodyMap.put("Profile_Image", mProfileImage);
            }

            return bodyMap;
        } else {
            // Shows the errors the library's validators found and falls through to return null.
            mCustomFormController.showValidationErrors();
        }
        return null;
    }

    private void createTakePhotoPermission() {
        // The list is rebuilt on every tap so permissions granted since the last tap are not
        // requested again.
        permissions.clear();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsToRequest = findUnAskedPermissions(permissions);

        // Before Android M permissions are granted at install, so the chooser dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (permissionsToRequest.size() > 0) {
                // The system answer arrives in onRequestPermissionsResult, which rechecks these
                // permissions and opens the chooser dialog once all are granted.
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), IMAGE_PICKER_CAPTURE);
            } else {
                getRuntimePermission(IMAGE_PICKER_CAPTURE);
            }
        } else {
            startDialog();
        }
    }

    /**
     * Rechecks the permissions that were missing when the flow started. If all are now granted and
     * the code is the picker code, the chooser dialog opens. If some are still missing and the
     * system suggests a rationale for the first one, a dialog explains and requests them again on
     * OK; otherwise nothing happens.
     */
    private void getRuntimePermission(int requestCode) {
        permissionsRejected.clear();
        for (String perm : permissionsToRequest) {
            if (!hasPermission(perm)) {
                permissionsRejected.add(perm);
            }
        }

        if (permissionsRejected.size() > 0) {
            //Need Rationale
            String message = "These permissions are mandatory for the application. Please allow access.";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                showMessageOKCancel(message,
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
        } else if (requestCode == IMAGE_PICKER_CAPTURE) {
            startDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result, whatever was granted, goes back through the recheck, so the flow repeats
        // until everything is granted or no rationale is offered.
        getRuntimePermission(requestCode);
    }

    /**
     * Returns the permissions in wanted that are not granted right now, in their original order;
     * an empty result means all are held.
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

    private boolean hasPermission(String permission) {
        // True from M onward, since that is above LOLLIPOP_MR1. Earlier versions report every
        // permission as held.
        if (canMakeSmores()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return true;
    }

    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Only an OK button is offered; dismissing the dialog another way leaves the permissions
        // ungranted.
        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    @Override
    public void onImagesChosen(ChosenImages chosenImages) {
    }

    /**
     * Starts the image chooser for the given type: the Gallery button passes 291 and the Camera
     * button 294. Old chooser files are cleared first, and the path returned by choose() is kept
     * for onActivityResult. If choose() throws, the trace is printed and mFilePath keeps its
     * previous value.
     */
    private void chooseImage(int chooserType) {
        mChooserType = 291;
        mImageChooserManager = new ImageChooserManager(this, chooserType, true);
        mImageChooserManager.setApplicationId("com.renromex.attendance");
        mImageChooserManager.setImageChooserListener(this);
        mImageChooserManager.clearOldFiles();
        try {
            mFilePath = mImageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation from the Uri's path, so the Uri must point at a local file.
     * Rotations of 90, 180 and 270 degrees return a new bitmap; any other orientation returns img
     * unchanged.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {

        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Recycles the source bitmap, so callers must use only the returned one afterward.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // A square image has ratio 1 and takes the else branch, so 800x800 with 500 gives 500x500;
        // smaller images are scaled up, so 200x100 with 500 gives 500x250.
        float bitmapRatio = (float) width / (float) height;
        // The longer side becomes maxSize. For example, 4000x3000 with 500 gives 500x375, and
        // 3000x4000 gives 375x500.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Always shows the bitmap; with i equal to 1 it also uploads it as profileImage.jpg, and the
     * result comes back to onSuccess or onFailure.
     */
    public void loadImage(ImageView mImageView, Bitmap bitmap, int i) {
        mImageView.setImageBitmap(bitmap);
        if (i == 1) {
            WebRequestImageUpload webRequestImageUpload = new WebRequestImageUpload(getActivity(), YoConstants.IMAGE_UPLOAD + "?fdisksts=1", bitmap, "profileImage.jpg", this, true);
            webRequestImageUpload.execute();
        }
    }

    /**
     * The Gallery button starts the chooser with type 291 and the Camera button with type 294; the
     * dialog closes after either choice.
     */
    private void startDialog() {
        androidx.appcompat.app.AlertDialog.Builder myAlertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Upload Pictures Option");
        myAlertDialog.setMessage("How do you want to set your picture?");

        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        chooseImage(291);
                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        chooseImage(294);
                    }
                });
        myAlertDialog.show();
    }

    @Override
    public void onChanged(boolean isChecked, Object object) {
        try {
            FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue controller = (FormResponse.Results.TabDetails.DataSetValue.LabelDataSetValue) object;
            if (controller != null) {
                FormResponse.Results.TabDetails subSetValue = controller.getSubSetValue();
                if (subSetValue != null) {
                    String labelControl = controller.getLabelControl();

                    List<FormResponse.Results.TabDetails.DataSetValue> dataSetValue = subSetValue.getDataSetValue();
                    Set<Map.Entry<String, ArrayList<String>>> set = mVisibleElement.entrySet();

                    if (set.iterator().hasNext()) {
                        for (String key : mVisibleElement.keySet()) {
                            if (labelControl != null && labelControl.equals(key)) {
                                ArrayList<String> arrayList = mVisibleElement.get(labelControl);
                                if (arrayList != null) {

                                    for (int i1 = 0; i1 < arrayList.size(); i1++) {
                                        String s = arrayList.get(i1);
                                        FormElementController mElementController = mCustomFormController.getElement(s);
                                        if (mElementController != null && !isChecked) {
                                            mElementController.setVisibility(false);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    if (dataSetValue != null) {
                        ArrayList<String> keyList = new ArrayList<>();

                        for (int i1 = 0; i1 < dataSetValue.size(); i1++) {
                            FormResponse.Results.TabDetails.DataSetValue child = dataSetValue.get(i1);
                            String key = child.getLabelParameter();

                            if (key != null) {
                                FormElementController mElementController = mCustomFormController.getElement(key);

                                if (mElementController != null && isChecked) {
                                    keyList.add(key);
                                    mElementController.setVisibility(true);

                                }
                            }

                            // As in onItemSelected, the same list is put on each pass, so the
                            // final entry holds every child shown in this call.
                            mVisibleElement.put(labelControl, keyList);

                            if (mIsOnCreateView) {
                                mScroll.smoothScrollTo(0, 0);
                                mIsOnCreateView = false;
                            }

                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }
}
