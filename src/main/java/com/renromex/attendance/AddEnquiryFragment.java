/*
 * Shows a form for recording a new enquiry, fills its spinners from server lookups, checks the
 * entries and posts them as an AddEnquiry request. onCreateView binds the views and builds the
 * AccessKey query string that every request starts from. It then starts the Service, Leadsource,
 * Stafflist and Social lookups, and each response fills lists whose positions match the spinner's
 * entries. Spinner listeners copy the chosen ID into ws_ fields, and the lead-source listener
 * switches which extra input is visible: the text field, the social spinner or the staff spinner.
 * On submit, validateInformation gates exec_AddEnquiry, which reads those fields and the visible
 * extra input; a response above WebRequest.FAILED restarts HomeActivity as a new task.
 */
package com.renromex.attendance;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.activities.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEnquiryFragment extends Fragment {
/**
 * Bundle keys used by newInstance and read back in onCreate.
 */
private static final String ARG_MOBILE_NUMBER = "param1";
private static final String ARG_PARAM2 = "param2";

/**
 * Comes from ARG_MOBILE_NUMBER and pre-fills the contact number field. It is null when no arguments were
 * set.
 */
private String extraMobileNumber;
private String mParam2;
/**
 * Copied from the "email_validation" preference in onCreateView; only the value "1" makes email
 * mandatory.
 */
String mEmailValidation="";
boolean mIsEmailMandatory=false;
/**
 * Values sent with AddEnquiry, overwritten by pickers and spinner listeners; any never set go out
 * as empty strings.
 */
String ws_mDate="",ws_mServiceType="",ws_mLeadSourceType="",ws_mStaffName="",ws_mSocialNetworkID="",ws_mCountryCode="";
EditText etFullName,etEmail,etContactNumber,etleadSourceOther,etDate,etTrialdateTime;
RadioGroup rgGender;
AppCompatSpinner spinCountry,spinServiceType,spinLeadSource,spinSocial,spinStaffName,spinTrial_staffName;
/**
 * Holds only the AccessKey pair; every request starts from this string, and exec_AddEnquiry
 * appends the form values to a copy.
 */
String ws_mAccessKey_values="", ws_trial_schedule_mStaffName = "",ws_trial_schedule_mDateTime = "";
TextInputLayout tilLeadSourceOther,tilTrialdateTime;

/**
 * Each ID list and its name list grow together, so they keep the same length and positions. Once a
 * response arrives, index 0 is "Select" with ID "0", and a spinner position picks the matching ID.
 */
ArrayList < String > serviceList_ID = new ArrayList < > ();
ArrayList < String > serviceList_Names = new ArrayList < > ();
ArrayList < String > leadSourceList_ID = new ArrayList < > ();
ArrayList < String > leadSourceList_Names = new ArrayList < > ();
ArrayList < String > staffList_ID = new ArrayList < > ();
ArrayList < String > staffList_Names = new ArrayList < > ();
/**
 * Plain names with no "Select" entry, so position 0 is a real network.
 */
ArrayList < String > socialNetworkList = new ArrayList < > ();
/**
 * Filled from resource arrays in onCreateView and read by position, so the name at index i pairs
 * with the dialing code at index i.
 */
ArrayList < String > mCountryNameList;
ArrayList < String > mCountryCodeList;
Context mContext;
/**
 * Root view of the form, handed to every WebRequest.
 */
View  content;



/**
 * Empty constructor so the framework can recreate the fragment; callers use newInstance so the
 * arguments survive recreation.
 */
public AddEnquiryFragment () {}

public static AddEnquiryFragment newInstance (String mobileNumber, String param2) {
    AddEnquiryFragment fragment = new AddEnquiryFragment();
    Bundle args = new Bundle();
    args.putString(ARG_MOBILE_NUMBER, mobileNumber);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
}

@Override
public void onAttach (Context context) {
    super.onAttach(context);
    mContext = context;
}

/**
 * Reads the arguments; without them extraMobileNumber stays null and the contact field is left
 * empty.
 */
@Override
public void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
        extraMobileNumber = getArguments().getString(ARG_MOBILE_NUMBER);
        mParam2 = getArguments().getString(ARG_PARAM2);
    }

}

@Override
public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Not attached to container here; the caller of onCreateView attaches the returned view.
    View view = inflater.inflate(R.layout.fragment_add_enquiry, container, false);
    content = view;

    // Replaces the context saved in onAttach with the host activity, which every adapter, dialog
    // and request below uses.
    mContext = getActivity();

    ((TextView) view.findViewById(R.id.tvTrial)).setTypeface(null, Typeface.BOLD);

    // The two arrays must have the same length and order, because the country listener looks up a
    // code by the selected name's position.
    mCountryNameList = new ArrayList < > (Arrays.asList(mContext.getResources().getStringArray(R.array.country_with_dialing_code)));
    mCountryCodeList = new ArrayList < > (Arrays.asList(mContext.getResources().getStringArray(R.array.dialingCode)));
    // Built before the lookups below, since each request sends this string.
    ws_mAccessKey_values = JSONUtils.addQueryStringVals(ws_mAccessKey_values, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
    etFullName = (EditText) view.findViewById(R.id.etFullName);
    etEmail = (EditText) view.findViewById(R.id.etEmail);
    etContactNumber = (EditText) view.findViewById(R.id.etContactNumber);
    etleadSourceOther = (EditText) view.findViewById(R.id.etleadSourceOther);
    etDate = (EditText) view.findViewById(R.id.etDate);
    etTrialdateTime = (EditText) view.findViewById(R.id.etTrialdateTime);
    tilLeadSourceOther = (TextInputLayout) view.findViewById(R.id.tilLeadSourceOther);
    tilTrialdateTime = (TextInputLayout) view.findViewById(R.id.tilTrialdateTime);
    spinCountry = (AppCompatSpinner) view.findViewById(R.id.spinCountry);
    spinServiceType = (AppCompatSpinner) view.findViewById(R.id.spinServiceType);
    spinLeadSource = (AppCompatSpinner) view.findViewById(R.id.spinLeadSource);
    spinSocial = (AppCompatSpinner) view.findViewById(R.id.spinSocial);
    spinStaffName = (AppCompatSpinner) view.findViewById(R.id.spinStaffName);
    spinTrial_staffName = (AppCompatSpinner) view.findViewById(R.id.spinTrial_staffName);
    rgGender = (RadioGroup) view.findViewById(R.id.rgGender);
    Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

    mEmailValidation = PrefUtils.getPreference(mContext, "email_validation");
    // Email hint and the checks in validateInformation both follow this flag.
    mIsEmailMandatory = mEmailValidation.equals("1");
    etEmail.setHint(mIsEmailMandatory ? "Email *" : "Email");
    etContactNumber.setText(extraMobileNumber);
    // Shows today's date, while setDateListener puts today in the FRMT_YY_MM_DD format into
    // ws_mDate, so an unpicked date still sends today.
    etDate.setText(DateUtils.getCurrentDateFormat(DateUtils.FRMT_DD_MM_YY));

    setDateListener(etDate);

    // Each lookup attaches its listener now and replaces its adapter only when its response
    // arrives, so the spinners start empty.
    updateCountrySpinner();
    updateServiceSpinner();
    updateLeadSourceSpinner();
    updateStaffSpinner();
    updateTrialScheduleStaffSpinner();
    updateSocialSpinner();
    setDateTimePicker();
    setSubmitButtonListener(btnSubmit);

    return view;
}

/**
 * Two-step pick: the date dialog opens on today and, once a date is set, passes it on to the time
 * dialog.
 */
private void setDateTimePicker(){
    etTrialdateTime.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar startTime = Calendar.getInstance();
                    // Sets only year, month and day; hour, minute, second and millisecond stay at
                    // the moment of the pick until the time dialog overrides hour and minute.
                    startTime.set(year, month, dayOfMonth);
                    showTimePickerDialog(startTime);
                }
            }, Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            ).show();
        }
    });
}

/**
 * 24-hour time dialog starting at the current hour and minute; choosing a time writes the combined
 * value to ws_trial_schedule_mDateTime and the field.
 */
private void showTimePickerDialog(Calendar startTime) {
    new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int hour = hourOfDay;
            int minutes = minute;
            startTime.set(Calendar.HOUR_OF_DAY, hour);
            startTime.set(Calendar.MINUTE, minutes);

            // Seconds come from when the date was picked, since only hour and minute are set;
            // picking 14:30 at 10:05:42 gives a time of 14:30:42.
            ws_trial_schedule_mDateTime = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY_HH_MM_SS, new Date(startTime.getTimeInMillis()));
            etTrialdateTime.setText(ws_trial_schedule_mDateTime);

        }
    }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true).show();
}


/**
 * Starts with an adapter over the still empty staff name list; updateStaffSpinner later sets a
 * fresh adapter over the same list.
 */
private void updateTrialScheduleStaffSpinner() {

    ArrayAdapter < String > adapter = new ArrayAdapter < String > (mContext, R.layout.custom_spinner, staffList_Names);
    spinTrial_staffName.setAdapter(adapter);
    spinTrial_staffName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
            // Guard keeps the previous value while the staff list is empty; position 0 stores ID
            // "0".
            if (staffList_ID.size() > 0) {
                ws_trial_schedule_mStaffName = staffList_ID.get(position);
            }

            // The trial date-time field shows only when a real staff member is chosen; going back
            // to "Select" hides it but keeps its text and ws_trial_schedule_mDateTime.
            if (position > 0) {
                tilTrialdateTime.setVisibility(View.VISIBLE);
            } else {
                tilTrialdateTime.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView <?> parent) {}
    });
}

/**
 * Fills the country spinner from the resource names and selects the entry whose text is exactly
 * "India (+91)".
 */
private void updateCountrySpinner () {
    ArrayAdapter < String > adapterCountry = new ArrayAdapter < String > (mContext, R.layout.custom_spinner, mCountryNameList);
    spinCountry.setAdapter(adapterCountry);
    spinCountry.setSelection(mCountryNameList.indexOf("India (+91)"));

    spinCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {

            // Stores the dialing code at the same position as the chosen name.
            ws_mCountryCode = mCountryCodeList.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView <?> parent) {}
    });

}

private void setSubmitButtonListener(Button btnSubmit){
    btnSubmit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An invalid email makes validateInformation show its own toast before this one.
            if (validateInformation()) {
                exec_AddEnquiry();
            } else {
                MyApp.showToast(mContext, "Please fill in all values");
            }
        }
    });
}

/**
 * Builds the AddEnquiry query string from the form fields and the ws_ values that the listeners
 * collected, then sends it.
 */
private void exec_AddEnquiry() {

    String lvs_mLeadSourceOther;

    // Whichever lead-source input is visible supplies "Leadsourceother": the name that the staff
    // or social spinner shows, or the free-text field.
    if(spinStaffName.getVisibility() == View.VISIBLE)
        lvs_mLeadSourceOther = (String) spinStaffName.getSelectedItem();
    else if(spinSocial.getVisibility() == View.VISIBLE)
        lvs_mLeadSourceOther = (String) spinSocial.getSelectedItem();
    else if(tilLeadSourceOther.getVisibility() == View.VISIBLE)
        lvs_mLeadSourceOther = tilLeadSourceOther.getEditText().getText().toString();
    else
        lvs_mLeadSourceOther="" ;

    // Starts from a copy of the AccessKey string; addQueryStringVals returns a new string, so each
    // result is reassigned.
    String params = ws_mAccessKey_values;
    params = JSONUtils.addQueryStringVals(params, "name", etFullName.getText().toString());
    params = JSONUtils.addQueryStringVals(params, "mobile", etContactNumber.getText().toString());
    params = JSONUtils.addQueryStringVals(params, "gender", Utils.getSelectedTextFrmRadioGroup(rgGender));
    params = JSONUtils.addQueryStringVals(params, "mail", etEmail.getText().toString());
    params = JSONUtils.addQueryStringVals(params, "Enquiry_Date", ws_mDate);
    params = JSONUtils.addQueryStringVals(params, "Leadsourceother", lvs_mLeadSourceOther);
    params = JSONUtils.addQueryStringVals(params, "Leadsource", ws_mLeadSourceType);
    params = JSONUtils.addQueryStringVals(params, "service", ws_mServiceType);
    // Location is always sent as an empty value.
    params = JSONUtils.addQueryStringVals(params, "location", "");
    params = JSONUtils.addQueryStringVals(params, "ccode", ws_mCountryCode);
    params = JSONUtils.addQueryStringVals(params, "Trail_Staff", ws_trial_schedule_mStaffName);
    params = JSONUtils.addQueryStringVals(params, "Trail_Datetime", ws_trial_schedule_mDateTime);



    // Unlike the lookups, this call passes true for all three WebRequest flags.
    new WebRequest(content, "AddEnquiry", params, true, true, true, new WebRequest.WebCallResponse() {
        @Override
        public void onWebCallResponse(String response, int statusCode) {
            // A status code above FAILED counts as success here. Any other code leaves the user on the
            // form.
            if(statusCode>WebRequest.FAILED){
                // NEW_TASK with CLEAR_TASK starts HomeActivity as the root of a new task and
                // clears the old one, so Back cannot return to this form.
                Intent intent= new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }).execute();
}


/**
 * Fills the social spinner from the "Results" array of the Social lookup; a JSONException prints
 * its trace and leaves the spinner empty.
 */
private void updateSocialSpinner() {
    new WebRequest(content, "Social", ws_mAccessKey_values, false, false, false, new WebRequest.WebCallResponse() {
        @Override
        public void onWebCallResponse(String response, int statusCode) {
            if (statusCode > WebRequest.FAILED) {
                try {
                    JSONObject jObjResponse = new JSONObject(response);
                    JSONArray mListObj = jObjResponse.getJSONArray("Results");
                    for (int i = 0; i < mListObj.length(); i++) {
                        socialNetworkList.add(mListObj.optString(i, ""));
                    }

                    ArrayAdapter < String > adapter = new ArrayAdapter < String > (mContext, R.layout.custom_spinner, socialNetworkList);
                    spinSocial.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }).execute();

    // Attached at once, before the response; the size guard keeps ws_mSocialNetworkID unchanged
    // until the list has entries.
    spinSocial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
            if (socialNetworkList.size() > 0) {
                ws_mSocialNetworkID = socialNetworkList.get(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView < ? > parent) {}
    });
}

/**
 * Loads staff for both the lead-source staff spinner and the trial staff spinner from one
 * Stafflist response.
 */
private void updateStaffSpinner() {
    new WebRequest(content, "Stafflist", ws_mAccessKey_values, false, false, false, new WebRequest.WebCallResponse() {
        @Override
        public void onWebCallResponse(String response, int statusCode) {
            if (statusCode > WebRequest.FAILED) {
                try {
                    JSONObject jObjResponse = new JSONObject(response);
                    JSONArray mListObj = jObjResponse.getJSONArray("Results");

                    // Placeholder at index 0 keeps positions lined up with the "Select" name, so a
                    // staff entry at array index i sits at position i + 1.
                    staffList_ID.add("0");
                    staffList_Names.add("Select");
                    for (int i = 0; i < mListObj.length(); i++) {
                        staffList_ID.add(mListObj.getJSONObject(i).optString("ID", ""));
                        staffList_Names.add(mListObj.getJSONObject(i).optString("Staff", ""));
                    }

                    ArrayAdapter < String > adapter = new ArrayAdapter < String > (mContext, R.layout.custom_spinner, staffList_Names);
                    spinStaffName.setAdapter(adapter);
                    // Both spinners share staffList_Names, and this adapter replaces the empty one
                    // set in updateTrialScheduleStaffSpinner.
                    spinTrial_staffName.setAdapter(new ArrayAdapter < String > (mContext, R.layout.custom_spinner, staffList_Names));
                } catch (JSONException e) {}
            }
        }
    }).execute();

    spinStaffName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
            if (staffList_ID.size() > 0) {
                ws_mStaffName = staffList_ID.get(position);
            }

        }

        @Override
        public void onNothingSelected(AdapterView < ? > parent) {}
    });
}

/**
 * Loads lead sources and decides, per chosen source ID, which extra input the form shows.
 */
private void updateLeadSourceSpinner() {
    new WebRequest(content, "Leadsource", ws_mAccessKey_values, false, false, false, new WebRequest.WebCallResponse() {
        @Override
        public void onWebCallResponse(String response, int statusCode) {
            if (statusCode > WebRequest.FAILED) {
                try {
                    JSONObject jObjResponse = new JSONObject(response);
                    JSONArray mListObj = jObjResponse.getJSONArray("Results");
                    leadSourceList_ID.add("0");
                    leadSourceList_Names.add("Select");
                    for (int i = 0; i < mListObj.length(); i++) {
                        leadSourceList_ID.add(mListObj.getJSONObject(i).optString("ID", ""));
                        leadSourceList_Names.add(mListObj.getJSONObject(i).optString("Name", ""));
                    }

                    ArrayAdapter < String > adapterLeadSource = new ArrayAdapter < String > (mContext, R.layout.custom_spinner, leadSourceList_Names);
                    spinLeadSource.setAdapter(adapterLeadSource);

                } catch (JSONException e) {}
            }
        }
    }).execute();
    spinLeadSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
            if (leadSourceList_ID.size() > 0) {
                ws_mLeadSourceType = leadSourceList_ID.get(position);
            }
            // A real source moves focus to the free-text field; the "Select" entry keeps focus on
            // the spinner.
            if (position > 0) {
                etleadSourceOther.requestFocus();
            } else {
                spinLeadSource.requestFocus();
            }

            // Branches on the source ID, not the name, so these cases depend on the server's IDs.
            switch (leadSourceList_ID.get(position)) {
            case "16":

                // ID "16" shows only the social spinner.
                etleadSourceOther.setInputType(InputType.TYPE_CLASS_TEXT);
                tilLeadSourceOther.setVisibility(View.GONE);
                spinSocial.setVisibility(View.VISIBLE);
                spinStaffName.setVisibility(View.GONE);
                break;

            // These IDs show the free-text field with whatever hint was last set.
            case "17":
            case "9":
            case "2":
                etleadSourceOther.setInputType(InputType.TYPE_CLASS_TEXT);
                setSpinnerVisibility();
                break;

            // Sets a hint, switches the keyboard and shows only the text field; cases "4" and "3"
            // below do the same with a phone keyboard.
            case "48":
                tilLeadSourceOther.setHint("Corporate Name");
                etleadSourceOther.setInputType(InputType.TYPE_CLASS_TEXT);

                setSpinnerVisibility();
                break;

            case "4":
                tilLeadSourceOther.setHint("Friend's Mobile Number");
                etleadSourceOther.setInputType(InputType.TYPE_CLASS_PHONE);

                setSpinnerVisibility();
                break;

            case "3":
                tilLeadSourceOther.setHint("Referral's Mobile Number");
                etleadSourceOther.setInputType(InputType.TYPE_CLASS_PHONE);

                setSpinnerVisibility();
                break;

            case "22":
                etleadSourceOther.setInputType(InputType.TYPE_CLASS_TEXT);
                spinStaffName.setVisibility(View.VISIBLE);
                // falls through to hide the other lead source inputs

            default:
                // Any other ID, including "0" for "Select", hides all three extra inputs, so
                // validateInformation and exec_AddEnquiry see none of them.
                tilLeadSourceOther.setVisibility(View.GONE);
                spinSocial.setVisibility(View.GONE);
                // Keeps the staff spinner that case "22" just showed.
                if (!leadSourceList_ID.get(position).equals("22")) spinStaffName.setVisibility(View.GONE);
                break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView < ? > parent) {}
    });
}

/**
 * Loads services with a "Select" entry at ID "0"; validateInformation rejects position 0.
 */
private void updateServiceSpinner() {
    new WebRequest(content, "Service", ws_mAccessKey_values, false, false, false, new WebRequest.WebCallResponse() {
        @Override
        public void onWebCallResponse(String response, int statusCode) {
            if (statusCode > WebRequest.FAILED) {
                try {
                    JSONObject jObjResponse = new JSONObject(response);
                    JSONArray mListObj = jObjResponse.getJSONArray("Results");
                    serviceList_ID.add("0");
                    serviceList_Names.add("Select");
                    for (int i = 0; i < mListObj.length(); i++) {
                        serviceList_ID.add(mListObj.getJSONObject(i).optString("ID", ""));
                        serviceList_Names.add(mListObj.getJSONObject(i).optString("Service", ""));
                    }
                    ArrayAdapter < String > adapter = new ArrayAdapter < String > (mContext, R.layout.custom_spinner, serviceList_Names);
                    spinServiceType.setAdapter(adapter);
                } catch (JSONException e) {}
            }
        }
    }).execute();

    spinServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
            if (serviceList_ID.size() > 0) {
                // Guard keeps the previous value while the service list is empty.
                ws_mServiceType = serviceList_ID.get(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView < ? > parent) {}
    });
}

/**
 * Shows the enquiry date in FRMT_DD_MM_YY and keeps it in FRMT_YY_MM_DD for the request, starting
 * both at today.
 */
private void setDateListener (EditText editText) {
    ws_mDate = DateUtils.getCurrentDateFormat(DateUtils.FRMT_YY_MM_DD);
    editText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar startTime = Calendar.getInstance();
                    startTime.set(year, month, dayOfMonth);
                    Date date = new Date();
                    date.setTime(startTime.getTimeInMillis());

                    // The same picked date is formatted twice: once for display and once for the
                    // Enquiry_Date value.
                    editText.setText(DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY, date));
                    ws_mDate = DateUtils.getDateInFormat(DateUtils.FRMT_YY_MM_DD, date);
                }
            }, Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            ).show();

        }
    });
}

/**
 * Returns true only when every required input is filled; an invalid email returns false early with
 * its own toast.
 */
public boolean validateInformation() {
    boolean isAllDetailsPresent = true;

    //check if leadsource is dependant on another field. If dependant field is filled. Else true
    if (tilLeadSourceOther.getVisibility() == View.VISIBLE && tilLeadSourceOther.getEditText().getText().toString().equals(""))
        isAllDetailsPresent = false;

    if (mIsEmailMandatory && etEmail.getText().toString().equals(""))
        isAllDetailsPresent = false;

    // Checked against the standard pattern even when empty, so the test below also needs email to
    // be mandatory or non-empty.
    final boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches();
    // An optional but non-empty "abc" fails here, while an optional empty email passes.
    if((mIsEmailMandatory || etEmail.getText().toString().length()>0) && !isEmailValid){
        MyApp.showToast(mContext,"Please enter enter email address in a valid format");
        return false;
    }
    // A chosen trial staff member needs a trial date-time.
    if(spinTrial_staffName.getSelectedItemPosition()>0 && etTrialdateTime.getText().toString().equals(""))
        return false;

    // Name, contact number and gender must be non-empty, and service and lead source must be past
    // the "Select" entry at position 0.
    return !etFullName.getText().toString().equals("") && isAllDetailsPresent && !etContactNumber.getText().toString().equals("") &&
            !Utils.getSelectedTextFrmRadioGroup(rgGender).equals("") && spinServiceType.getSelectedItemPosition() > 0 && spinLeadSource.getSelectedItemPosition() > 0;
}

/**
 * Shows the free-text lead-source field and hides both spinners; used by the cases that need typed
 * input.
 */
private void setSpinnerVisibility() {
    tilLeadSourceOther.setVisibility(View.VISIBLE);
    spinSocial.setVisibility(View.GONE);
    spinStaffName.setVisibility(View.GONE);
}
}
