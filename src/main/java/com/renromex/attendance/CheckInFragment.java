/*
 * Shows a screen where an attendance id, with a country code from a spinner, is entered and sent
 * to the backend; on success the fragment pops itself off the back stack. The factory methods pack
 * a class id, a second id-or-date value, a mode flag and an optional attendance id into the
 * arguments bundle, and onCreate unpacks them into fields. The mode flag picks the request in
 * exec_MemberClassAttendance: 0 sends MemberClassAttendance with the typed number, and 1 sends
 * MemberClock with the two stored ids. When an attendance id is passed in, onCreateView fills the
 * field and submits it at once.
 */
package com.renromex.attendance;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;

public class CheckInFragment extends Fragment {

    /**
     * These bundle keys are read back under the same names in onCreate, so a change to one key
     * must be made on both sides.
     */
    private static final String ARG_CLASS_ID = "param1";
    private static final String ARG_SERVICE_ID_OR_CLASS_DATE = "param2";
    private static final String ARG_FROM = "from";
    private static final String ARG_ATTENDANCE_ID = "attendanceId";

    private String mClassId;
    private String mServiceIdOrClassDate;
    /**
     * Starts at -1 so that, with no arguments, neither branch of exec_MemberClassAttendance runs.
     * With arguments but no from key, getInt returns 0, which selects the MemberClassAttendance
     * branch.
     */
    private int mFrom = -1;
    /**
     * Null unless the four-argument factory was used; a non-null value makes onCreateView submit
     * automatically.
     */
    private String mAttendanceId;

    private AppCompatSpinner mCountryCode;

    EditText etAttendanceId;
    Button btnGo;

    Context mContext;
    View content;

    public CheckInFragment() {
        // Required empty public constructor
    }


    /**
     * Leaves the attendance id out, so the user must type one before anything is sent.
     */
    public static CheckInFragment newInstance(String classId, String serviceIdOrClassDate, int from) {
        CheckInFragment fragment = new CheckInFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        args.putString(ARG_SERVICE_ID_OR_CLASS_DATE, serviceIdOrClassDate);
        args.putInt(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    public static CheckInFragment newInstance(String classId, String serviceIdOrClassDate, int from, String attendanceId) {
        CheckInFragment fragment = new CheckInFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        args.putString(ARG_SERVICE_ID_OR_CLASS_DATE, serviceIdOrClassDate);
        args.putInt(ARG_FROM, from);
        args.putString(ARG_ATTENDANCE_ID, attendanceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Before API 23 the framework calls only this Activity overload, so the context is
        // captured here; on newer versions onAttach(Context) sets it instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            onAttach();
        }
    }

    public void onAttach()
    {
        mContext = getActivity();
    }

    @Override
    public void onAttach(Context ctx)
    {
        super.onAttach(ctx);
        mContext = ctx;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mClassId = getArguments().getString(ARG_CLASS_ID);
            mServiceIdOrClassDate = getArguments().getString(ARG_SERVICE_ID_OR_CLASS_DATE);
            mFrom = getArguments().getInt(ARG_FROM);
            mAttendanceId = getArguments().getString(ARG_ATTENDANCE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_check_in, container, false);

        content = rootView;

        etAttendanceId = (EditText) content.findViewById(R.id.etAttendanceId);
        // The spinner and the text field are handed to MyApp.getCountryCode before any submit,
        // because the request later reads the selected code from this spinner.
        mCountryCode = (AppCompatSpinner) content.findViewById(R.id.spinCountryCode);
        MyApp.getCountryCode(getActivity(), mCountryCode, etAttendanceId);
        etAttendanceId.requestFocus();
        btnGo = (Button) content.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected with a toast; any other text, even spaces, is
                // sent.
                if (!etAttendanceId.getText().toString().equals(""))
                    exec_MemberClassAttendance();
                else
                    MyApp.showToast(mContext,"Please enter Attendance Id");
            }
        });

        // The click listener is already set above, so performClick submits the preset id at once
        // through the same empty check.
        if(mAttendanceId!=null){
            etAttendanceId.setText(mAttendanceId);
            btnGo.performClick();
        }

        // Enter on either keyboard reuses the Go button's click. Only the key-down is consumed,
        // and the key-up is returned as unhandled.
        etAttendanceId.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)))
                {
                    btnGo.performClick();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }



    /**
     * Builds the query by appending key/value pairs with JSONUtils.addQueryStringVals, starting
     * from an empty string, then runs a WebRequest on the root view. Any mFrom other than 0 or 1,
     * including the default -1, sends nothing.
     */
    private void exec_MemberClassAttendance() {
        if(mFrom==0){
            String query = "";
            query = JSONUtils.addQueryStringVals(query, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
            query = JSONUtils.addQueryStringVals(query, "Class_id", mClassId);
            query = JSONUtils.addQueryStringVals(query, "memberMobile", etAttendanceId.getText().toString());
            query = JSONUtils.addQueryStringVals(query, "ccode", Utils.getSelCCode(mCountryCode));

            new WebRequest(content, "MemberClassAttendance", query, true, true, true, new WebRequest.WebCallResponse() {
                @Override
                public void onWebCallResponse(String resp, int status) {
                    // Only a status above WebRequest.FAILED closes the screen; on any other status
                    // the fragment stays open so the user can retry.
                    if (status > WebRequest.FAILED) {
                        getFragmentManager().popBackStack();
                    }
                }
            }).execute();
        }else if(mFrom==1){

            String query = "";
            query = JSONUtils.addQueryStringVals(query, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
            // In this mode the first factory argument is sent as Memberid and the second as
            // Serviceid; the typed text and country code are not sent.
            query = JSONUtils.addQueryStringVals(query, "Memberid", mClassId);
            query = JSONUtils.addQueryStringVals(query, "Serviceid", mServiceIdOrClassDate);

            new WebRequest(content, "MemberClock", query, true, true, false, new WebRequest.WebCallResponse() {
                @Override
                public void onWebCallResponse(String resp, int status) {
                    if (status > WebRequest.FAILED) {
                        MyApp.showToast(mContext,"You have checked-in.");
                        getFragmentManager().popBackStack();
                    }
                }
            }).execute();

        }

    }


}
