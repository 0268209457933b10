/*
 * Sets up the app process and holds static helpers that activities call. Multidex is installed
 * before any other app code runs, and onCreate stores the application context and installs the
 * default font. Branch selection posts a request, writes the response's branding and keys to
 * preferences, and only then calls back the caller. The country-code and branding helpers read the
 * same preferences, including "access_key", which the branch call replaces, so their results
 * depend on whether a branch has been selected. getContext returns null until onCreate has run.
 */
package com.renromex.attendance;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.renromex.attendance.Models.BranchClass;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.activities.ControlActivity;
import com.renromex.attendance.activities.LoginActivity;
import com.renromex.attendance.animation.ActivitySwitcher;
import com.renromex.attendance.api.response.AppointmentFieldResponse;
import com.renromex.attendance.api.response.CountryCodeResponse;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyApp extends Application {
    public static Context applicationContext;
    /**
     * Assigned once in onCreate and returned by getContext, which other classes call at load time,
     * so it is null if they read it before the Application is created.
     */
    static Context appContext;
    public static Thread.UncaughtExceptionHandler defaultHandler;
    public static Thread.UncaughtExceptionHandler exceptionHandler;

    /**
     * The flavour checks return constants. Because isRenroMexCommon is always true, the branding
     * block in execute_webService_selectBranch always runs.
     */
    public static boolean isKriyaFit() {
        return false;
    }

    public static boolean isRenroMexOnly() {
        return true;
    }

    public static boolean isRenroMexAndDiva() {
        return true;
    }

    public static boolean isRenroMexCommon() {
        return true;
    }

    /**
     * attachBaseContext runs before onCreate, so secondary dex files are loaded before onCreate or
     * any class they contain is used.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Every inflated view passes through the Calligraphy interceptor, so text views get the
        // VarelaRound asset by default unless a layout sets the fontPath attribute on that view.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/VarelaRound-Regular.ttf").setFontAttrId(R.attr.fontPath).build())).build());
    }

    /**
     * Opens an email chooser whose body is the full stack trace. FLAG_ACTIVITY_NEW_TASK is
     * required when an Application context starts an activity.
     */
    public void handleUncaughtException(Thread thread, Throwable throwable) {
        String crashLog = Log.getStackTraceString(throwable);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-reports@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FronDesk Crash log file");
        emailIntent.putExtra(Intent.EXTRA_TEXT, crashLog);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emailIntent);
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Walks the view tree depth-first and gives every TextView leaf, including Button and EditText
     * subclasses, the OpenSans SemiBold asset, loading a new Typeface for each one. Each recursive
     * call has its own try, so an exception on one child is swallowed inside that call and its
     * siblings are still processed.
     */
    public static void overrideFonts(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    overrideFonts(context, vg.getChildAt(i));
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans/OpenSans-SemiBold.ttf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Preferences are cleared before the login screen starts. The CLEAR_TASK and NEW_TASK flags
     * empty the back stack, so Back cannot return to a logged-in screen.
     */
    public static void appLogout(Context context) {
        PrefUtils.clearAllPreferences(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The color comes from the "business_text_color" preference, which
     * execute_webService_selectBranch fills from the response's foreColor field, and R.color.black
     * is passed to parseColor as the fallback resource.
     */
    public static void setAllTextViewsColor(Context context, ViewGroup vg) {
        Utils.setTextViewColor(vg, Utils.parseColor(context, PrefUtils.getPreference(context, "business_text_color"), R.color.black));
    }

    /**
     * The request sends the access key currently stored plus three login fields. Only types above
     * FAILED are handled. For those, the branch's branding and keys are saved to preferences, and after
     * that the listener runs. For other types, or when the response isn't valid JSON, the listener
     * is never called.
     */
    public static void execute_webService_selectBranch(View view, Context mContext, BranchClass.LoginModel loginModel, int fromActivity, ActivityListener listener) {
        // Pairs are appended in a fixed order: AccessKey, BranchID, LoginType, then LoginID, which
        // is appended inline in the WebRequest constructor call.
        String query = "";
        query = JSONUtils.addQueryStringVals(query, "AccessKey", PrefUtils.getPreference(mContext, "access_key"));
        query = JSONUtils.addQueryStringVals(query, "BranchID", loginModel.getBussinesId());
        query = JSONUtils.addQueryStringVals(query, "LoginType", loginModel.getLoginType());
        WebRequest weblog = new WebRequest(view, "SelectBranch", JSONUtils.addQueryStringVals(query, "LoginID", loginModel.getLoginID()), true, true, false, new WebRequest.WebCallResponse() {
            public void onWebCallResponse(final String response, int type) {
                JSONObject jReturn;
                if (type > WebRequest.FAILED) {
                    try {
                        jReturn = new JSONObject(response);
                        PrefUtils.setPreference(mContext, "business_image", JSONUtils.optString(jReturn, "Frontimg"));
                        PrefUtils.setPreference(mContext, "business_header_color", JSONUtils.optString(jReturn, "headerColor"));
                        PrefUtils.setPreference(mContext, "business_logo_background_color", JSONUtils.optString(jReturn, "backgroundColor"));
                        PrefUtils.setPreference(mContext, "business_banner_background_color", JSONUtils.optString(jReturn, "bannerColor"));
                        PrefUtils.setPreference(mContext, "business_text_color", JSONUtils.optString(jReturn, "foreColor"));
                        PrefUtils.setPreference(mContext, "business_location", JSONUtils.optString(jReturn, "Location"));
                        // The stored access key is replaced with the one the server returns, so
                        // later calls such as getCountryCode send the key for the selected branch
                        // rather than the one this request used.
                        PrefUtils.setPreference(mContext, "access_key", JSONUtils.optString(jReturn, "AccessKey"));
                        // Access rights come from the login model, not the response; isEnabled
                        // later treats the value 1 as enabled.
                        PrefUtils.setPreferenceInt(mContext, "accessRights", loginModel.getStaffRights());
                        if (MyApp.isRenroMexCommon()) {
                            PrefUtils.setPreference(mContext, "control_bg_image", JSONUtils.optString(jReturn, "backgroundImage"));
                            PrefUtils.setPreference(mContext, "start_trial_bg", JSONUtils.optString(jReturn, "startTrailBtnBgColor"));
                            PrefUtils.setPreference(mContext, "start_trail_tc", JSONUtils.optString(jReturn, "startTrailBtnFColor"));
                            PrefUtils.setPreference(mContext, "for_members_bg", JSONUtils.optString(jReturn, "memberBtnBgColor"));
                            PrefUtils.setPreference(mContext, "for_members_tc", JSONUtils.optString(jReturn, "memberBtnFColor"));
                            PrefUtils.setPreference(mContext, "for_staff_bg", JSONUtils.optString(jReturn, "staffBtnBgColor"));
                            PrefUtils.setPreference(mContext, "for_staff_tc", JSONUtils.optString(jReturn, "staffBtnFColor"));
                            PrefUtils.setPreference(mContext, "welcome_tc", JSONUtils.optString(jReturn, "welcomeFColor"));
                            // These three flags are stored as booleans, unlike the color and image
                            // fields above, which are stored as strings.
                            PrefUtils.setPreference(mContext, "start_trial_status", JSONUtils.optBoolean(jReturn, "startTrailStatus"));
                            PrefUtils.setPreference(mContext, "enquire_now_status", JSONUtils.optBoolean(jReturn, "enquriyNowStatus"));
                            PrefUtils.setPreference(mContext, "qr_code_status", JSONUtils.optBoolean(jReturn, "qrCodeStatus"));
                        }
                        // Login and business IDs are taken from the model the caller passed in,
                        // not from the server reply.
                        PrefUtils.setPreference(mContext, "loginId", loginModel.getStaffLoginID());
                        PrefUtils.setPreference(mContext, "business_name", JSONUtils.optString(jReturn, "BussinessName"));
                        PrefUtils.setPreference(mContext, "email_validation", JSONUtils.optString(jReturn, "mnmail"));
                        PrefUtils.setPreference(mContext, "business_id", loginModel.getBussinesId());
                        PrefUtils.setPreference(mContext, "exit_frm_branch_activity", "0");
                        // The listener is called only after every preference above is written, so
                        // the activity it starts reads the new branch's branding.
                        listener.onStartActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        weblog.execute();
    }

    /**
     * Copies one login record's fields into a new LoginModel. Keys are case-sensitive and spelled
     * as the server sends them, for example "BussinesId" and "staffRights". Any missing key gets
     * whatever default JSONUtils' opt methods return.
     */
    public static BranchClass.LoginModel getLoginModelFromJSON(JSONObject rec) {
        BranchClass.LoginModel loginModel = new BranchClass.LoginModel();
        loginModel.setBussinesId(JSONUtils.optString(rec, "BussinesId"));
        loginModel.setBussinessName(JSONUtils.optString(rec, "BussinessName"));
        loginModel.setLocation(JSONUtils.optString(rec, "Location"));
        loginModel.setLoginID(JSONUtils.optString(rec, "LoginID"));
        loginModel.setLoginStaffID(JSONUtils.optString(rec, "StaffId"));
        loginModel.setStaffRights(JSONUtils.optInt(rec, "staffRights"));
        loginModel.setLoginText(JSONUtils.optString(rec, "LoginText"));
        loginModel.setLoginType(JSONUtils.optString(rec, "LoginType"));
        return loginModel;
    }

    /**
     * An empty URL is a no-op, so no progress dialog is created and nothing is downloaded.
     * Otherwise the dialog is dismissed before the drawable is set. Any exception while finding or
     * filling the ImageView, for example a missing id or a view that isn't an ImageView, is
     * swallowed and leaves the image unchanged.
     */
    public static void setImageSrc(final View view, String appointmentImageUrl, final int imageviewID) {
        if (!appointmentImageUrl.equals("")) {
            final ProgressDialog progressBar = Utils.getProgress(view.getContext());
            DownloadImageTaskNew downloadImageTask = new DownloadImageTaskNew(view, appointmentImageUrl, new DownloadImageTaskNew.Callback() {
                public void call(Drawable result) {
                    progressBar.dismiss();
                    try {
                        ((ImageView) view.findViewById(imageviewID)).setImageDrawable(result);
                    } catch (Exception e) {
                    }
                }
            });
            downloadImageTask.execute();
        }
    }

    /**
     * The custom animation runs first. FLAG_ACTIVITY_NO_ANIMATION stops the system transition from
     * playing on top of it. The caller finishes 200 ms after ControlActivity is started.
     */
    public static void startIntentWithAnimation(final AppCompatActivity activity, View view) {
        final Intent intent = new Intent(activity, ControlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ANIMATION_OUT", true);
        ActivitySwitcher.animationIn2(view, activity.getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            public void onAnimationFinished() {
                activity.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                }, 200);
            }
        });
    }

    /**
     * String.matches needs the whole string to match. With "+91", exactly 10 digits pass; with any
     * other code, 4 to 12 digits pass. Example: "98765" with "+91" fails and shows "Please enter a
     * valid 10 digit mobile number", but the same input with "+44" returns true. The empty check
     * comes first so that an empty field gets its own message.
     */
    public static boolean validateMobile(Context context, String mobile, String countryType) {
        boolean isIndianNumber = countryType.equals("+91");
        if (mobile.isEmpty()) {
            showToast(context, "Please enter mobile number");
            return false;
        } else if (mobile.matches("[0-9]{" + (isIndianNumber ? "10" : "4,12") + "}")) {
            return true;
        } else {
            showToast(context, "Please enter " + (isIndianNumber ? "a valid 10 digit" : "valid") + " mobile number");
            return false;
        }
    }

    /**
     * Wraps the single spinner and field in one-element arrays, so both overloads share one
     * request path.
     */
    public static void getCountryCode(Activity activity, AppCompatSpinner spinner, EditText mobile) {
        getCountryCode(activity, new AppCompatSpinner[]{spinner}, new EditText[]{mobile});
    }

    /**
     * Sends one request and fills every spinner from it. Spinner i is paired with mobile[i], so
     * the mobile array must be at least as long as the spinner array. The progress dialog is
     * dismissed on success, on HTTP error and on network failure alike.
     */
    public static void getCountryCode(final Activity activity, final AppCompatSpinner[] countryCode, final EditText[] mobile) {
        final ProgressDialog progress = Utils.getProgress(activity);
        Utils.apisWithConverter().getcountryCode(PrefUtils.getPreference(activity, "access_key")).enqueue(new Callback<CountryCodeResponse>() {
            public void onResponse(Call<CountryCodeResponse> call, Response<CountryCodeResponse> response) {
                progress.dismiss();
                // A non-2xx response goes to Utils.sendErrMail. A 2xx response whose
                // authentication field isn't "true" in any case shows the server's error text
                // instead.
                if (response.isSuccessful()) {
                    CountryCodeResponse object = response.body();
                    if (object.getAuthentication().equalsIgnoreCase("true")) {
                        for (int i = 0; i < countryCode.length; i++) {
                            // Each spinner gets its own adapter over the same results list, using
                            // the custom_spinner row layout.
                            ArrayAdapter<AppointmentFieldResponse.Results.StaffData> Customadaper = new ArrayAdapter(activity.getApplicationContext(), R.layout.custom_spinner, object.getResults());
                            countryCode[i].setAdapter(Customadaper);
                            // The preselected row is the index the server sends, and the length
                            // limit below is worked out from it.
                            countryCode[i].setSelection(object.getDropdownIndex());
                            InputFilter[] FilterArray = new InputFilter[1];
                            // The selected item's id is the dialing code. "+91" limits the field
                            // to 10 characters and every other code to 12, which matches
                            // validateMobile's upper bounds. The limit is set once, from the
                            // preselected item, when the response arrives.
                            String str = ((AppointmentFieldResponse.Results.StaffData) countryCode[i].getSelectedItem()).getId();
                            int max = 12;
                            if (str.equals("+91")) {
                                max = 10;
                            }
                            FilterArray[0] = new InputFilter.LengthFilter(max);
                            // setFilters replaces any filters already on the field.
                            mobile[i].setFilters(FilterArray);
                            // The numeric input type opens a digit keyboard; the length filter
                            // above still applies.
                            mobile[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        // The return stops the error toast below from running once the spinners
                        // are filled.
                        return;
                    }
                    MyApp.showToast(activity, object.getError());
                    return;
                }
                Utils.sendErrMail(activity, response);
            }

            // On a network failure, no spinner or field is touched and only the throwable's
            // message is shown.
            public void onFailure(Call<CountryCodeResponse> call, Throwable t) {
                progress.dismiss();
                MyApp.showToast(activity, t.getMessage());
            }
        });
    }

    /**
     * Recurses like overrideFonts, but sets the color resource on each TextView instead of a font.
     * Passing R.color.orange gives every TextView the orange color except the one with id
     * R.id.status, which turns red. The three buttons are set to white at every level of the
     * recursion, after the tree's text views, so they end up white even if they sit inside v.
     */
    public static void overrideFontColor(Context context, View v, int color, Button control, Button control1, AppCompatButton control2) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    overrideFontColor(context, vg.getChildAt(i), color, control, control1, control2);
                }
            } else if (v instanceof TextView) {
                // Both conditions must hold for red, so a status view gets the plain color for any
                // color other than orange.
                if (v.getId() != R.id.status || color != R.color.orange) {
                    ((TextView) v).setTextColor(ContextCompat.getColor(context, color));
                } else {
                    ((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.red));
                }
            }
            control.setTextColor(ContextCompat.getColor(context, R.color.white));
            control1.setTextColor(ContextCompat.getColor(context, R.color.white));
            control2.setTextColor(ContextCompat.getColor(context, R.color.white));
        } catch (Exception e) {
        }
    }

    /**
     * Only a stored value of exactly 1 counts as enabled; any other value, including whatever
     * getPreferenceInt returns when the key is absent, gives false.
     */
    public static boolean isEnabled(Context context) {
        return PrefUtils.getPreferenceInt(context, "accessRights") == 1;
    }

    /**
     * The callback execute_webService_selectBranch runs once the branch data is saved; it is never
     * run after a failed call or a JSON parse error.
     */
    public interface ActivityListener {
        void onStartActivity();
    }
}
