/*
 * Shows one member's profile header and a paged list of that member's service cards, and launches
 * the per-card and per-function screens from them. onCreateView wires the views, the card adapter
 * and the horizontal function row, then calls refresh; refresh resets paging and calls addItems,
 * whose reply fills the header fields and builds two lists in step: string rows in arrData for the
 * adapter and MemberServiceCardModel objects that the bind callback reads by position. Paging
 * state (pgno, isLoading, Total_Count) is shared between addItems and the scroll listener, and the
 * member id and mobile number from the last reply drive later page loads, check-in calls and most
 * launched screens. A family-member spinner can switch the shown member, and a photo flow runs
 * from permission checks through the image chooser and an editing screen to an upload.
 */
package com.renromex.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renromex.attendance.Models.MemberServiceCardModel;
import com.renromex.attendance.Utils.DateUtils;
import com.renromex.attendance.Utils.ImageCompression;
import com.renromex.attendance.Utils.ImageProcessingLabActivity;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.activities.AddAppointmentActivity;
import com.renromex.attendance.activities.AppointmentActivity;
import com.renromex.attendance.activities.ClockoutActivity;
import com.renromex.attendance.activities.DocumentActivity;
import com.renromex.attendance.activities.FormGeneratorActivity;
import com.renromex.attendance.activities.FreezeActivity;
import com.renromex.attendance.activities.MemberActivity;
import com.renromex.attendance.activities.MerchandiseActivity;
import com.renromex.attendance.activities.ReferralActivity;
import com.renromex.attendance.activities.RequestActivity;
import com.renromex.attendance.activities.TermsAndConditions;
import com.renromex.attendance.adapter.FunctionsAdapter;
import com.renromex.attendance.interfaces.SwipeRefreshListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for image chooser results, upload results, view clicks,
 * spinner selection, function-row taps and login callbacks, so all of these come back into the
 * fields held here.
 */
public class ProfileViewFragment extends Fragment implements ImageChooserListener, Utils.ImageUploadListener, View.OnClickListener, ImageCompression.ImageCompressionInterface, SwipeRefreshListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, FunctionsAdapter.FunctionsListener,
        Utils.LoginCallBack {

    /**
     * Argument key for the number given to newInstance; onCreate reads it back into mNumber.
     */
    private static final String ARG_NUMBER = "param1";
    private static final String ARG_COUNTRY_CODE = "param2";
    /**
     * Request code for ImageProcessingLabActivity; when it returns with RESULT_OK,
     * onActivityResult loads the cropped bitmap from YoConstants.YO_IMAGE and uploads it.
     */
    public static final int IMAGE_EDIT = 111;
    /**
     * Request code for the storage and camera permission request; getRuntimePermission opens the
     * picture dialog only for this code.
     */
    private final static int IMAGE_PICKER_CAPTURE = 101;
    /**
     * Number used by every reload that passes member id "0", such as the first load, the freeze
     * result and onRefresh.
     */
    private String mNumber;
    private String mParam2;
    SwipeRefreshLayout swipeRefreshLayout;
    View content;
    TextView mTextInfo;
    RecyclerViewAdapter adapter;
    Context mContext;
    TextView tvProfName, tvProfNumber, tvProfEmailId, tvLoyaltyPts, tvAttendanceId, tvInfoAttendanceId, tvMemberId, tvMemberStatus;
    RecyclerView mFunctions;
    LinearLayout layProfEmailId, mLayLoyaltyPts;
    private String mCCode;
    LinearLayoutManager mLayoutManager;
    /**
     * One row of strings per service card, holding one value per node in
     * MyCustom.memberServiceCardNodes; row i matches memberServiceCardModelList entry i.
     */
    ArrayList<ArrayList<String>> arrData = new ArrayList<ArrayList<String>>();
    /**
     * True while a page request is out; the scroll listener does not ask for another page until
     * the reply callback clears it.
     */
    private boolean isLoading = false;
    private boolean isOver = false;
    /**
     * pgno is the next page to ask for and starts at 1; Total_Count is the card total from the
     * last reply, which the scroll listener compares with the rows held.
     */
    private int pgno = 1, Total_Count = 0;
    private boolean loaded = false;
    /**
     * Parsed cards read by the bind callback through the row position, so it must stay the same
     * length and order as arrData.
     */
    ArrayList<MemberServiceCardModel> memberServiceCardModelList = new ArrayList<MemberServiceCardModel>();
    private String mMemberName, mFilePath, mOriginalFilePath;
    /**
     * Both are overwritten by every successful reply; mMemberId then identifies the shown member
     * in check-in calls, page loads and launched screens.
     */
    private int mMemberId, mBillid;
    private String mAppoinment_sts;
    private String mMobileNumber;
    private ArrayList<String> permissionsToRequest;
    /**
     * Permissions still not granted after a request; filled by getRuntimePermission.
     */
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Chooser for the current picture request; onActivityResult rebuilds it from mFilePath when it
     * is null.
     */
    private ImageChooserManager mImageChooserManager;
    private String mName, mAttendanceId;
    private ImageView mImage;
    /**
     * Created in onActivityResult for picker results; onImageChosen opens the editor only when it
     * is set.
     */
    private ProgressDialog mProgress;
    /**
     * Lets onItemSelected ignore the first selection event after a new spinner adapter is set, so
     * loading the list does not reload a member.
     */
    private boolean mIsFamilyMemeberSelected;
    /**
     * Family members from the last reply that listed any, shown in the spinner when there are two
     * or more.
     */
    private ArrayList<MemberServiceCardModel.FamilyMember> mFamilyMemberArrayList = new ArrayList<>();
    private AppCompatSpinner mFamilyMemberSpinner;


    RecyclerView recyclerView;


    /**
     * Packs the number and country code into the arguments bundle; onCreate reads them back.
     */
    public static ProfileViewFragment newInstance(String number, String countryCode) {
        ProfileViewFragment fragment = new ProfileViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NUMBER, number);
        args.putString(ARG_COUNTRY_CODE, countryCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the lists, paging state and
        // member fields survive while onCreateView builds new views.
        setRetainInstance(true);
        if (getArguments() != null) {
            mNumber = getArguments().getString(ARG_NUMBER);
            // The country code is kept in both fields; mCCode is the one sent to
            // FormGeneratorActivity.
            mCCode = mParam2 = getArguments().getString(ARG_COUNTRY_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.fragment_profile_view_coordinator, container, false);
        // Replaces the context from onAttach with the host activity, which the layout managers and
        // adapters below use.
        mContext = getActivity();

        recyclerView = (RecyclerView) content.findViewById(R.id.recyclerView);
        mFunctions = (RecyclerView) content.findViewById(R.id.functions);

        mTextInfo = (TextView) content.findViewById(R.id.serviceInfo);
        tvProfName = (TextView) content.findViewById(R.id.tvProfName);
        tvProfNumber = (TextView) content.findViewById(R.id.tvProfNumber);
        tvProfEmailId = (TextView) content.findViewById(R.id.tvProfEmailId);
        layProfEmailId = (LinearLayout) content.findViewById(R.id.layProfEmail);
        tvLoyaltyPts = (TextView) content.findViewById(R.id.tvLoyaltyPts);
        mLayLoyaltyPts = (LinearLayout) content.findViewById(R.id.layLoyaltyPoint);
        tvAttendanceId = (TextView) content.findViewById(R.id.tvAttendanceId);
        tvInfoAttendanceId=(TextView)content.findViewById(R.id.infoAttendanceId);
        tvMemberId = (TextView) content.findViewById(R.id.tvMemberId);
        tvMemberStatus = (TextView) content.findViewById(R.id.tvStatus);
        ImageView updatePhotoView = (ImageView) content.findViewById(R.id.updatePhoto);
        mImage = (ImageView) content.findViewById(R.id.ivMemberImage);
        updatePhotoView.setOnClickListener(this);
        mImage.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(mContext);
        // The function row scrolls sideways; FunctionsAdapter reports taps to functionPosition and
        // button changes to tappedButton.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mFunctions.setLayoutManager(layoutManager);
        FunctionsAdapter functionsAdapter = new FunctionsAdapter(getActivity(), this);
        mFunctions.setAdapter(functionsAdapter);
        recyclerView.setLayoutManager(mLayoutManager);
        mFamilyMemberSpinner = (AppCompatSpinner) content.findViewById(R.id.spinFamily);
        mFamilyMemberSpinner.setOnItemSelectedListener(this);
        // First load passes member id "0" with the number given to newInstance; the reply sets
        // mMemberId and mMobileNumber, which later page loads use instead.
        refresh("0", mNumber);
        // Called to bind each card row; it reads the model at the same position, and the size
        // check skips binding while the model list is empty.
        adapter = new RecyclerViewAdapter(mContext, R.layout.profile_view_row_card_view, new RecyclerViewAdapter.OnBindCallback() {
            @Override
            public void call(View v, final int pos) {

                if (memberServiceCardModelList.size() > 0) {
                    final MemberServiceCardModel model = memberServiceCardModelList.get(pos);
                    final LinearLayout layoutDefTxt = (LinearLayout) v.findViewById(R.id.layoutDefTxt);
                    TextView bookBus = (TextView) v.findViewById(R.id.bookBus);
                    TextView bookService = (TextView) v.findViewById(R.id.bookService);
                    TextView bookUsedSessions = (TextView) v.findViewById(R.id.textView3);
                    TextView bookStatus = (TextView) v.findViewById(R.id.status);
                    TextView bookVarient = (TextView) v.findViewById(R.id.bookVarient);
                    TextView bookStartMonth = (TextView) v.findViewById(R.id.bookStartMonth);
                    TextView bookEndMonth = (TextView) v.findViewById(R.id.bookEndMonth);
                    TextView bookStartWday = (TextView) v.findViewById(R.id.bookStartWday);
                    TextView bookEndWday = (TextView) v.findViewById(R.id.bookEndWday);
                    TextView bookStartDay = (TextView) v.findViewById(R.id.bookStartDay);
                    TextView bookEndDay = (TextView) v.findViewById(R.id.bookEndDay);
                    final TextView defText = (TextView) v.findViewById(R.id.defText);
                    final AppCompatButton btnCheckIn = (AppCompatButton) v.findViewById(R.id.btnCheckInProfile);
                    final AppCompatButton btnFreeze = (AppCompatButton) v.findViewById(R.id.btnFreeze);
                    final AppCompatButton btnSchedule = (AppCompatButton) v.findViewById(R.id.btnAppoinment);

                    // The freeze button appears only for cards whose reply set frezeStatus to
                    // true.
                    if (!model.getFreezeStatus()) {
                        btnFreeze.setVisibility(View.GONE);

                    } else {

                        btnFreeze.setVisibility(View.VISIBLE);

                    }

                    // FreezeActivity is started for result with code 123; a RESULT_OK return makes
                    // onActivityResult reload the list from mNumber.
                    btnFreeze.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Intent intent = new Intent(getActivity(), FreezeActivity.class);


                            intent.putExtra("service_name", model.getService_Name());
                            intent.putExtra("start_date", model.getStart_Date());
                            intent.putExtra("service_exp_date", model.getExpiry_date());
                            intent.putExtra("freeze_count", model.getFreezeCount());
                            intent.putExtra(YoConstants.BILL_ID, model.getBill_ID());
                            // The member id goes as a string here, while the schedule intent below
                            // passes the int.
                            intent.putExtra(YoConstants.MEMBER_ID, "" + mMemberId);


                            startActivityForResult(intent, 123);


                        }


                    });

                    // Scheduling is hidden when the card's Appointment_Status is false or
                    // appointments are switched off globally in YoConstants.
                    if (!model.getAppointment_Status() || YoConstants.disableAppointment) {

                        btnSchedule.setVisibility(View.GONE);

                    } else {

                        btnSchedule.setVisibility(View.VISIBLE);


                    }


                    btnSchedule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Intent intent = new Intent(getActivity(), AddAppointmentActivity.class);


                            intent.putExtra(YoConstants.MEMBER_ID, mMemberId);
                            intent.putExtra("memberName", mMemberName);
                            // Integer.valueOf throws NumberFormatException when the bill id text
                            // is not a whole number.
                            intent.putExtra(YoConstants.BILL_ID, Integer.valueOf(model.getBill_ID()));
                            intent.putExtra("appointmentStatus", 1);
                            intent.putExtra("start_date", model.getStart_Date());
                            intent.putExtra("service_exp_date", model.getExpiry_date());

                            startActivity(intent);

                        }


                    });


                    bookBus.setText(model.getStudio_Name());
                    bookService.setText(model.getService_Name());
                    bookVarient.setText(model.getService_Variation_Name());
                    // For example, used "3" and total "10" give "3 used out of 10 sessions".
                    bookUsedSessions.setText(String.format("%s used out of %s sessions", model.getUsed_Sessions(), model.getTotal_Sessions()));

                    // When both used and pending counts are empty, the card shows the Sessions
                    // text in place of the usage line.
                    if ((model.getUsed_Sessions().equals("")) && (model.getPending_Sessions().equals(""))) {
                        layoutDefTxt.setVisibility(View.VISIBLE);
                        bookUsedSessions.setVisibility(View.GONE);
                        defText.setText(model.getSessions());

                    } else {

                        layoutDefTxt.setVisibility(View.GONE);

                        bookUsedSessions.setVisibility(View.VISIBLE);
                    }

                    String date1 = model.getStart_Date();
                    String date2 = model.getExpiry_date();
                    SimpleDateFormat pattern = DateUtils.FRMT_DD_MM_YY;

                    // Start and expiry dates are parsed with the DateUtils pattern, then
                    // reformatted with the weekday pattern below.
                    Date applicationStartDate = DateUtils.getDateInFormat_Date(pattern, date1);

                    Date applicationEndDate = DateUtils.getDateInFormat_Date(pattern, date2);


                    String myDate1 = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY_EEE, applicationStartDate);
                    String myDate2 = DateUtils.getDateInFormat(DateUtils.FRMT_DD_MM_YY_EEE, applicationEndDate);
                    // Each formatted date is split on spaces into day, month part and weekday; a
                    // text such as "05 Mar-24 Tue" gives "05", "Mar '24" and "Tue". Fewer than
                    // three parts throws ArrayIndexOutOfBoundsException.
                    bookStartDay.setText(myDate1.split(" ")[0]);
                    bookStartMonth.setText(myDate1.split(" ")[1].replace("-", " '"));
                    bookStartWday.setText(myDate1.split(" ")[2]);
                    bookEndDay.setText(myDate2.split(" ")[0]);
                    bookEndMonth.setText(myDate2.split(" ")[1].replace("-", " '"));
                    bookEndWday.setText(myDate2.split(" ")[2]);


                    // Check-in status "0" shows the check button; the clock status, which addItems
                    // stores only for this status, decides its label and colour.
                    if (model.getCheckInStatus().equals("0")) {
                        MyApp.overrideFontColor(mContext, v, R.color.green, btnCheckIn, btnFreeze, btnSchedule);
                        btnCheckIn.setVisibility(View.VISIBLE);

                        String s = model.getClockoutStaus();

                        // Clock status "1" turns the button into an orange "Check out"; any other
                        // value gives a green "Check In".
                        if (s.equalsIgnoreCase("1")) {

                            updateButton(btnCheckIn, "Check out", R.color.orange);


                        } else {

                            updateButton(btnCheckIn, "Check In", R.color.green);


                        }

                        btnCheckIn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                // Sends the card's bill id as the service id and its current clock
                                // status, so the server is told which way to clock.
                                startMemberDetailFragment(model.getBill_ID(), view, model.getClockoutStaus());

                            }
                        });
                    } else {
                        // Any check-in status other than "0" lands here, and the check button is
                        // hidden after either branch.
                        if (v.getId() == R.id.status) {
                            TextView textView = (TextView) v;
                            final SpannableString spannableString =
                                    new SpannableString(textView.getText().toString());
                            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.orange)), 0, 8, 0);
                            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), 9, 25, 0);
                            textView.setText(spannableString.toString());
                        } else {
                            // The three buttons take the orange font colour when the row view is
                            // not the status view.
                            MyApp.overrideFontColor(mContext, v, R.color.orange, btnCheckIn, btnFreeze, btnSchedule);
                        }
                        btnCheckIn.setVisibility(View.GONE);
                    }
                    // The status line shows the server's check-in text for every card, whatever
                    // its status.
                    bookStatus.setText(String.format("Status: %s", model.getCheckInText()));
                }
            }
        });


        recyclerView.setAdapter(adapter);
        // Loads the next page when no request is out, the server total exceeds the rows held, and
        // the last visible row is within SCROLL_VISIBLE_ITEMS_THRESHOLD of the end. For example,
        // with Total_Count 25, 10 rows and a threshold of 2, row 8 coming into view triggers page
        // 2.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // The next page uses the member id and mobile number from the last reply, so
                // paging stays on a family member chosen in the spinner.
                if (!isLoading && Total_Count > totalItemCount && totalItemCount <= lastVisibleItem + YoConstants.SCROLL_VISIBLE_ITEMS_THRESHOLD) {
                    // End has been reached
                    addItems(String.valueOf(mMemberId), mMobileNumber);
                    // Set after the call; the reply callback clears it again.
                    isLoading = true;
                } else if (!isOver && Total_Count <= totalItemCount) {
                    // Records that every row the server reported is now held.
                    isOver = true;
                    // load more ended
                }
            }
        });

        // The refresh listener is set but the layout is disabled, so a swipe does not start it;
        // onRefresh below reloads the same way.
        swipeRefreshLayout = (SwipeRefreshLayout) content.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh("0", mNumber);
            }
        });
        // The gesture stays off until something enables the layout again.
        swipeRefreshLayout.setEnabled(false);
        return content;
    }


    /**
     * Posts a MemberClock request with the access key, mMemberId, the card's id and its clock
     * status, then on a parsed reply reloads the shown member and toasts the server message.
     */
    private void startMemberDetailFragment(String Serviceid, View view, String clockinStatus) {

        String str = "";
        str = JSONUtils.addQueryStringVals(str, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
        str = JSONUtils.addQueryStringVals(str, "Memberid", String.valueOf(mMemberId));
        str = JSONUtils.addQueryStringVals(str, "Serviceid", Serviceid);
        str = JSONUtils.addQueryStringVals(str, "ClockinStatus", clockinStatus);

        new WebRequest(content, "MemberClock", str, true, true, false, new WebRequest.WebCallResponse() {
            @Override
            public void onWebCallResponse(String response, int responseId) {
                // Only response ids above FAILED are handled. Every other id is ignored without a
                // message.
                if (responseId > WebRequest.FAILED) {
                    try {


                        JSONObject jobj = new JSONObject(response);
                        // JSONUtils.optString is used here for the message, so the text is shown
                        // and tested as the server sends it.
                        String ResponseMessage = JSONUtils.optString(jobj, "Message");

                        if (ResponseMessage.contains("In")) {

                        } else if (ResponseMessage.contains("out")) {

                        }

                        // Reloads with the current member id and mobile number, not mNumber, so a
                        // family member chosen in the spinner stays shown after clocking.
                        refresh(String.valueOf(mMemberId), mMobileNumber);

                        MyApp.showToast(mContext, ResponseMessage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Tints the button background from a colour resource and sets its label; on API 21 exactly it
     * calls the View method directly and on other levels goes through ViewCompat. The view must be
     * a Button or the cast throws ClassCastException.
     */
    private void updateButton(View v, String text, int color) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            ((Button) v).setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), color));
        } else
            ViewCompat.setBackgroundTintList(((Button) v), ContextCompat.getColorStateList(getActivity(), color));
        ((Button) v).setText(text);

    }

    /**
     * Starts again at page 1 with a fresh row list and marks a load in progress, so the scroll
     * listener does not ask for a page while this first page is out.
     */
    private void refresh(String memberId, String mobileNumber) {
        pgno = 1;
        arrData = new ArrayList<ArrayList<String>>();
        isLoading = true;
        addItems(memberId, mobileNumber);
    }

    /**
     * Captures pgno at call time, so the callback knows which page it answered even if pgno
     * changes before the reply.
     */
    private void addItems(final String memberId, String mobileNumber) {
        final int page = pgno;
        String str = "";
        str = JSONUtils.addQueryStringVals(str, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
        str = JSONUtils.addQueryStringVals(str, "Mobile_No", mobileNumber);
        str = JSONUtils.addQueryStringVals(str, "Member_Id", memberId);
        str = JSONUtils.addQueryStringVals(str, "Page_No", String.valueOf(page));
        str = JSONUtils.addQueryStringVals(str, "Filter", "");
        new WebRequest(content, "MemberServiceCard", str, true, true, false, new WebRequest.WebCallResponse() {
            @Override
            public void onWebCallResponse(String response, int responseId) {
                // Any answer, a failed one too, lets scrolling ask for the next page again.
                isLoading = false;
                if (responseId > WebRequest.FAILED) {

                    // The first page replaces both lists before parsing and later pages add to
                    // them. A JSONException part way through leaves the rows parsed so far.
                    if (page == 1) {
                        memberServiceCardModelList.clear();
                        arrData.clear();
                    }
                    try {

                        JSONObject jobj = new JSONObject(response);

                        // The total drives the scroll listener's decision to load more.
                        Total_Count = JSONUtils.optInt(jobj, "Total_Count");
                        mName = JSONUtils.optString(jobj, "Name");
                        tvProfName.setText(mName);
                        mMobileNumber = JSONUtils.optString(jobj, "Mobile");
                        tvProfNumber.setText(String.format(": %s", mMobileNumber));

                        if (JSONUtils.optString(jobj, "Mail").equals("")) {
                            layProfEmailId.setVisibility(View.GONE);
                        } else {
                            layProfEmailId.setVisibility(View.VISIBLE);
                            tvProfEmailId.setText(String.format(": %s", JSONUtils.optString(jobj, "Mail")));
                        }
                        // Loyalty points show only when MyApp.isRenroMexCommon() is true;
                        // otherwise the whole row is hidden, so setting the text again below has
                        // no visible effect there.
                        if (MyApp.isRenroMexCommon()) {
                            tvLoyaltyPts.setText(String.format(": %s", JSONUtils.optString(jobj, "Loyality_Points")));
                        } else
                            mLayLoyaltyPts.setVisibility(View.GONE);
                        tvLoyaltyPts.setText(String.format(": %s", JSONUtils.optString(jobj, "Loyality_Points")));
                        String image = JSONUtils.optString(jobj, "Image");

                        // Each reply overwrites the member id, so after a family member is chosen
                        // every later action targets that member.
                        mMemberId = JSONUtils.optInt(jobj, "MemberId");

                        mBillid = JSONUtils.optInt(jobj, "Bill_ID");
                        mAppoinment_sts = JSONUtils.optString(jobj, "Appointment_Status");
                        mMemberName = JSONUtils.optString(jobj, "Name");
                        mAttendanceId = JSONUtils.optString(jobj, "Attendance_Id");
                        String memberStatus = JSONUtils.optString(jobj, "Member_Status");


                        tvMemberId.setText(String.format(": %s", mMemberId));
                        // An empty attendance id hides both its label and value; any other text
                        // shows both.
                        if (mAttendanceId.equals("")) {

                            tvAttendanceId.setVisibility(View.GONE);
                            tvInfoAttendanceId.setVisibility(View.GONE);

                        } else {

                            tvInfoAttendanceId.setVisibility(View.VISIBLE);
                            tvAttendanceId.setVisibility(View.VISIBLE);
                            tvAttendanceId.setText(String.format(": %s", String.valueOf(mAttendanceId)));

                        }
                        // Picasso loads the image URL from the reply into the header photo, with a
                        // loading placeholder until it arrives.
                        Picasso.with(getActivity()).load(image).placeholder(R.drawable.ic_loding).into(mImage);

                        // Only the exact text "Inactive" gets the brand colour; any other status
                        // gets green.
                        if (memberStatus.equals("Inactive")){
                            tvMemberStatus.setBackgroundColor(getResources().getColor(R.color.colorRenroMex));
                        }
                        else{
                            tvMemberStatus.setBackgroundColor(getResources().getColor(R.color.green));
                        }
                        tvMemberStatus.setText(memberStatus);
                        // getJSONArray throws JSONException when "Results" is missing, which ends
                        // parsing after the header fields are already set.
                        JSONArray results = jobj.getJSONArray("Results");
                        if (results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject resultObject = results.getJSONObject(i);
                                ArrayList<String> arr = new ArrayList<String>();
                                // Values follow the order of MyCustom.memberServiceCardNodes, so
                                // the adapter reads each column by that index.
                                for (int j = 0; j < MyCustom.memberServiceCardNodes.length; j++)
                                    arr.add(JSONUtils.optString(resultObject, MyCustom.memberServiceCardNodes[j]));


                                MemberServiceCardModel memberServiceCardModel = new MemberServiceCardModel();
                                memberServiceCardModel.setStudio_ID(JSONUtils.optString(resultObject, "Studio_ID"));
                                memberServiceCardModel.setStudio_Name(JSONUtils.optString(resultObject, "Studio_Name"));
                                memberServiceCardModel.setService_Name(JSONUtils.optString(resultObject, "Service_Name"));
                                memberServiceCardModel.setBill_ID(JSONUtils.optString(resultObject, "Bill_ID"));
                                memberServiceCardModel.setService_Variation_Name(JSONUtils.optString(resultObject, "Service_Variation_Name"));
                                memberServiceCardModel.setDuration(JSONUtils.optString(resultObject, "Duration"));
                                memberServiceCardModel.setTotal_Sessions(JSONUtils.optString(resultObject, "Total_Sessions"));
                                memberServiceCardModel.setUsed_Sessions(JSONUtils.optString(resultObject, "Used_Sessions"));
                                memberServiceCardModel.setPending_Sessions(JSONUtils.optString(resultObject, "Pending_Sessions"));
                                memberServiceCardModel.setStatus(JSONUtils.optString(resultObject, "Status"));
                                memberServiceCardModel.setRebook(JSONUtils.optString(resultObject, "rebook"));
                                memberServiceCardModel.setSingle_Session(JSONUtils.optString(resultObject, "Single_Session"));
                                memberServiceCardModel.setFreze(JSONUtils.optString(resultObject, "freze"));
                                memberServiceCardModel.setStart_Date(JSONUtils.optString(resultObject, "Start_Date"));
                                memberServiceCardModel.setExpiry_date(JSONUtils.optString(resultObject, "Expiry_date"));
                                memberServiceCardModel.setSessions(JSONUtils.optString(resultObject, "Sessions"));
                                memberServiceCardModel.setActive_Status(JSONUtils.optString(resultObject, "Active_Status"));
                                String checkinStatus = JSONUtils.optString(resultObject, "checkinStatus");

                                // Missing flags default to false, which hides the freeze and
                                // schedule buttons for that card.
                                Boolean freeze_sts = JSONUtils.optBoolean(resultObject, "frezeStatus", false);
                                Boolean upgrade_sts = JSONUtils.optBoolean(resultObject, "upgradeStatus", false);
                                Boolean sts = JSONUtils.optBoolean(resultObject, "Appointment_Status", false);
                                memberServiceCardModel.setUpgradeStatus(upgrade_sts);
                                memberServiceCardModel.setFreezeStatus(freeze_sts);
                                memberServiceCardModel.setAppointment_Status(sts);
                                // The freeze count is read only when freezing is allowed;
                                // otherwise the model keeps whatever default it has.
                                if (freeze_sts) {
                                    int freezeCount = JSONUtils.optInt(resultObject, "frezeCount");
                                    memberServiceCardModel.setFreezeCount(freezeCount);
                                }
                                memberServiceCardModel.setCheckInStatus(checkinStatus);

                                // The clock status is stored only for check-in status "0", the one
                                // case in which the bind callback reads it.
                                if (checkinStatus.equalsIgnoreCase("0")) {
                                    memberServiceCardModel.setClockoutStaus(JSONUtils.optString(resultObject, "clockStatus"));

                                }

                                memberServiceCardModel.setCheckInText(JSONUtils.optString(resultObject, "checkinText"));


                                arrData.add(arr);
                                memberServiceCardModelList.add(memberServiceCardModel);
                            }

                            // Family members are read only when Results had rows; a missing
                            // "familyMember" key throws after the rows were added to the lists but
                            // before the adapter is updated.
                            JSONArray jFamilyArray = jobj.getJSONArray("familyMember");
                            // A reply that lists the family replaces the list held, so a reload or a
                            // later page does not repeat its members. Otherwise the list is kept.
                            if (jFamilyArray.length() > 0) {
                                mFamilyMemberArrayList.clear();
                            }
                            for (int i = 0; i < jFamilyArray.length(); i++) {
                                JSONObject jchildObject = jFamilyArray.getJSONObject(i);
                                MemberServiceCardModel.FamilyMember familyMember = new MemberServiceCardModel.FamilyMember();
                                familyMember.setMemberId(String.valueOf(JSONUtils.optInt(jchildObject, "memberId")));
                                familyMember.setMemberName(JSONUtils.optString(jchildObject, "memberName"));
                                familyMember.setMobileNumber(JSONUtils.optString(jchildObject, "mobileNo"));
                                familyMember.setMemberMail(JSONUtils.optString(jchildObject, "memberMail"));
                                mFamilyMemberArrayList.add(familyMember);

                            }
                            // The spinner is shown when this reply listed family members and there
                            // are at least two. Its adapter is replaced and the flag reset, so the
                            // selection event raised for the new adapter is ignored. With no
                            // listing and no earlier choice the spinner is hidden; after a choice
                            // it stays visible.
                            if (mFamilyMemberArrayList.size() > 1 && jFamilyArray.length() > 0) {
                                ArrayAdapter<MemberServiceCardModel.FamilyMember> familyMemberAdapter = new ArrayAdapter<MemberServiceCardModel.FamilyMember>(getActivity().getApplicationContext(), R.layout.custom_spinner, mFamilyMemberArrayList);
                                mFamilyMemberSpinner.setAdapter(familyMemberAdapter);
                                mIsFamilyMemeberSelected = false;
                                mFamilyMemberSpinner.setVisibility(View.VISIBLE);

                            } else if (!mIsFamilyMemeberSelected) {
                                mFamilyMemberSpinner.setVisibility(View.GONE);
                            }

                            // The first page is handed over with setData and later pages with
                            // setValues, each by the page that its own request asked for.
                            if (page == 1)
                                adapter.setData(arrData);
                            else
                                adapter.setValues(arrData);
                            // The page counter only moves on after a non-empty page, to the one
                            // after this reply's page. An empty page leaves it unchanged.
                            pgno = page + 1;
                            mTextInfo.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            // An empty Results array shows the no-service message, hides the list
                            // and hands the adapter the rows held, which are empty after a page 1
                            // reply. pgno is not advanced.
                            mTextInfo.setVisibility(View.VISIBLE);
                            mTextInfo.setText("You don't have any service, you can buy and use the service");
                            recyclerView.setVisibility(View.GONE);
                            adapter.setData(arrData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }).execute();

    }

    /**
     * Asks for storage and camera access before picking a photo. On API 23 and up, missing
     * permissions are requested with IMAGE_PICKER_CAPTURE and their result comes back through
     * onRequestPermissionsResult; if none are missing, getRuntimePermission opens the picture
     * dialog. Below API 23 the dialog opens directly.
     */
    private void createTakePhotoPermission() {
        permissions.clear();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsToRequest = findUnAskedPermissions(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        IMAGE_PICKER_CAPTURE);
            } else {
                getRuntimePermission(IMAGE_PICKER_CAPTURE);
            }
        } else {
            startDialog();
        }
    }

    /**
     * Rechecks every permission from the last request. If any are still missing and the system
     * wants a rationale for the first one, an OK dialog asks for them again with the same code;
     * without a rationale nothing more happens. When all are granted and the code is
     * IMAGE_PICKER_CAPTURE, the picture dialog opens.
     */
    private void getRuntimePermission(final int requestCode) {
        permissionsRejected.clear();
        for (String perms : permissionsToRequest) {
            if (!hasPermission(perms)) {
                permissionsRejected.add(perms);
            }
        }
        if (permissionsRejected.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                    showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestPermissions(permissionsRejected.toArray(
                                                new String[permissionsRejected.size()]), requestCode);
                                }
                            });

                }
            }
        } else {
            if (requestCode == IMAGE_PICKER_CAPTURE)
                startDialog();
        }
    }

    /**
     * Handles only RESULT_OK returns, and ignores code 222 from the terms screen. Every other code
     * is first submitted to the image chooser, rebuilt from mFilePath if it was lost. IMAGE_EDIT
     * then uploads the cropped image, 123 reloads the list, and the gallery and camera codes
     * create the progress dialog that onImageChosen waits for.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (222 != requestCode) {
                if (mImageChooserManager == null) {
                    mImageChooserManager = new ImageChooserManager(this, requestCode, true);
                    mImageChooserManager.setImageChooserListener(this);
                    Bundle bundle = new Bundle();
                    mImageChooserManager.setExtras(bundle);
                    mImageChooserManager.reinitialize(mFilePath);
                }
                mImageChooserManager.submit(requestCode, data);
                if (IMAGE_EDIT == requestCode) {
                    if (YoConstants.YO_IMAGE != null && YoConstants.YO_IMAGE.getCroppedImage() != null) {
                        loadImage(mImage, YoConstants.YO_IMAGE.getCroppedImage());
                    }
                } else
                    if (requestCode == 123)
                {
                    refresh("0", mNumber);
                }
                else
                    mProgress = Utils.getProgress(getActivity());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not read; getRuntimePermission checks each permission again
        // itself.
        getRuntimePermission(requestCode);
    }

    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();
        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * Below API 23 every permission counts as granted, since permissions are given at install time
     * there.
     */
    private boolean hasPermission(String permission) {
        if (canMakeSmores() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;

    }

    /**
     * True only above API 22; hasPermission also checks for API 23 and up.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * Builds a new chooser for the given request code and starts it. The returned file path is
     * kept in mFilePath so onActivityResult can rebuild the chooser if it is lost. If choose
     * throws, the exception is printed and mFilePath keeps its old value.
     */
    private void chooseImage(final int requestCode) {
        //Make sure you have added storage permission on your AndroidManifest first
        mImageChooserManager = new ImageChooserManager(this, requestCode, true);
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
     * Gallery requests code 291 and Camera code 294; both results come back through
     * onActivityResult and then onImageChosen.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Upload Pictures Option");
        myAlertDialog.setMessage("How do you want to set your picture?");
        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // pick picture from gallery
                        chooseImage(291);
                    }
                });
        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // capture picture with camera
                        chooseImage(294);
                    }
                });
        myAlertDialog.show();
    }

    @Override
    public void onError(final String reason) {
        // Chooser errors are only logged.
        Log.i("OkHttp", "onError: " + reason);
    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }

    /**
     * Runs on the UI thread because the chooser may report from another thread. It keeps the
     * original file path for the upload in imageCompressed. It opens the editor on the small
     * thumbnail only when onActivityResult has created the progress dialog, and dismisses that
     * dialog first.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("OkHttp", "Chosen Image: O - " + image.getFilePathOriginal());
                Log.i("OkHttp", "Chosen Image: T - " + image.getFileThumbnail());
                Log.i("OkHttp", "Chosen Image: Ts - " + image.getFileThumbnailSmall());
                mOriginalFilePath = image.getFilePathOriginal();
                if (image != null) {
                    Log.i("OkHttp", "Chosen Image: Is not null " + image.getFilePathOriginal());
                    if (mProgress != null) {
                        mProgress.dismiss();
                        startActivityForResult(new Intent(getActivity(), ImageProcessingLabActivity.class).putExtra("path", image.getFileThumbnailSmall()), IMAGE_EDIT);
                    }
                } else {
                    Log.i("OkHttp", "Chosen Image: Is null");
                }
            }
        });
    }

    /**
     * Shows the edited bitmap at once and uploads it as profileImage.jpg; the upload result
     * arrives in onSuccess.
     */
    private void loadImage(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        WebRequestImageUpload webRequestImageUpload = new WebRequestImageUpload(getActivity(), YoConstants.IMAGE_UPLOAD + "?fdisksts=1", bitmap, "profileImage.jpg", this, true);
        webRequestImageUpload.execute();
    }

    @Override
    public void onSuccess(int requestCode, String response) {
        // Only an HTTP 200 result passes the upload's response and the member id to
        // Utils.uploadProfileOrSignImage; other codes are dropped.
        if (requestCode == HttpURLConnection.HTTP_OK) {
            Utils.uploadProfileOrSignImage(getActivity(), String.valueOf(mMemberId), response, "");
        }
    }

    /**
     * Both the photo and its edit icon open FormGeneratorActivity with the mobile number, country
     * code and member id of the shown member.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMemberImage:
            case R.id.updatePhoto:
                Intent intent = new Intent(getActivity(), FormGeneratorActivity.class);
                intent.putExtra("from", 0);
                intent.putExtra("mobileNumber", mMobileNumber);
                intent.putExtra("cCode", mCCode);
                intent.putExtra(YoConstants.MEMBER_ID, String.valueOf(mMemberId));
                startActivity(intent);


                break;

        }
    }

    /**
     * Shows the compressed file in the header photo and uploads the original file under its last
     * path segment, for example "/x/y/pic.jpg" is sent as "pic.jpg". mOriginalFilePath must
     * already be set by onImageChosen, or split throws NullPointerException.
     */
    @Override
    public void imageCompressed(final String path) {
        Utils.sendErrMailFor(getActivity(), path);
        Picasso.with(getActivity()).load(Uri.fromFile(new File(path)))
                .fit()
                .centerInside()
                .into(mImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.i("OkHttp", "Picasso Success Loading Thumbnail - " + path);
                    }

                    @Override
                    public void onError() {

                    }
                });
        String spr[] = mOriginalFilePath.split("/");
        String fileName = spr[spr.length - 1];
        WebRequestImageUpload webRequestImageUpload = new WebRequestImageUpload(getActivity(), YoConstants.IMAGE_UPLOAD + "?fdisksts=1", mOriginalFilePath, fileName, this, true);
        webRequestImageUpload.execute();
    }

    @Override
    public void onRefresh() {
        // Reloads from the number given to newInstance, which brings back the main member even
        // after a family member was shown.
        refresh("0", mNumber);
    }

    /**
     * While a finger is down the parent may not intercept the touch, so an inner scrolling view
     * keeps the gesture; lifting the finger gives control back. The event is passed to the view
     * and reported as consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Allow ScrollView to intercept touch events.
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        view.onTouchEvent(motionEvent);
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The first call after the flag is reset only sets it. Later calls reload page 1 for the
     * chosen family member's id and mobile number.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!mIsFamilyMemeberSelected) {
            mIsFamilyMemeberSelected = true;
        } else {
            MemberServiceCardModel.FamilyMember familyMember = (MemberServiceCardModel.FamilyMember) adapterView.getSelectedItem();
            refresh(familyMember.getMemberId(), familyMember.getMobileNumber());
        }
    }

    @Override
    public void tappedButton(View v, String title, int colorInt) {
        // Lets the function row restyle its buttons with the same tinting as the check-in button.
        updateButton(v, title, colorInt);
    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void loggedIn() {

    }

    @Override
    public void loginFailed() {

    }

    @Override
    public void loginCancelled() {

    }

    /**
     * Maps a tap in the function row to a screen, each given the shown member's id. Index 7 opens
     * the terms screen when MyApp.isRenroMexCommon() is true and merchandise otherwise, and index
     * 8 always opens terms. Terms start with code 222, whose result onActivityResult skips.
     */
    @Override
    public void functionPosition(int i) {
        final Intent intent;
        switch (i) {
            case 0:
                // Shows the login dialog for the shown member, with this fragment as its callback.
                Utils.showLoginDialog(getActivity(), mMemberId, true, this);
                break;
            case 1:
                intent = new Intent(getActivity(), RequestActivity.class);
                intent.putExtra("memberId", mMemberId);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getActivity(), ReferralActivity.class);
                intent.putExtra("memberId", mMemberId);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getActivity(), AppointmentActivity.class);
                intent.putExtra(YoConstants.MEMBER_ID, mMemberId);
                intent.putExtra("mobileNumber", mMobileNumber);
                intent.putExtra("memberName", mName);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(getActivity(), MemberActivity.class);
                intent.putExtra("memberId", mMemberId);
                intent.putExtra("from", 0);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(getActivity(), MemberActivity.class);
                // Unlike index 4, this screen gets the mobile number under ClockoutActivity's key
                // rather than the member id.
                intent.putExtra(ClockoutActivity.MOBILE_NUMBER, mMobileNumber);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(getActivity(), DocumentActivity.class);
                intent.putExtra("memberName", mName);
                intent.putExtra(YoConstants.MEMBER_ID, mMemberId);
                startActivity(intent);
                break;
            case 7:
                if (MyApp.isRenroMexCommon()) {
                    intent = new Intent(getActivity(), TermsAndConditions.class);
                    intent.putExtra("isSigned", 1);
                    intent.putExtra("memberName", mName);
                    intent.putExtra(YoConstants.MEMBER_ID, String.valueOf(mMemberId));
                    intent.putExtra("from", 0);
                    startActivityForResult(intent, 222);
                } else {
                    intent = new Intent(getActivity(), MerchandiseActivity.class);
                    intent.putExtra(YoConstants.MEMBER_ID, String.valueOf(mMemberId));
                    startActivity(intent);

                }
                break;
            case 8:
                intent = new Intent(getActivity(), TermsAndConditions.class);
                intent.putExtra("isSigned", 1);
                intent.putExtra("memberName", mName);
                intent.putExtra(YoConstants.MEMBER_ID, String.valueOf(mMemberId));
                intent.putExtra("from", 0);
                startActivityForResult(intent, 222);
                break;
        }
    }
}
