package com.renromex.attendance.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.renromex.attendance.BuildConfig;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.YoConstants;
import com.renromex.attendance.activities.BillActivity;
import com.renromex.attendance.api.ApiInterface;
import com.renromex.attendance.api.response.AppointmentFieldResponse;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.api.response.StaffLoginResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utils {
    /**
     * The one HTTP client of the app (Retrofit, WebRequest, uploads). When the system property
     * attendance.server is set (e.g. http://127.0.0.1:8089/), every request goes to that scheme,
     * host and port instead, path and query kept.
     */
    public static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        String server = System.getProperty("attendance.server");
        HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (target != null) {
            HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }).build();

    private static ApiInterface api;

    public static synchronized ApiInterface apisWithConverter() {
        if (api == null) {
            // Replies come back on the main thread, where the callers touch their views.
            Handler main = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder().baseUrl(BuildConfig.DOMAIN).client(HTTP_CLIENT).callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class);
        }
        return api;
    }

    /**
     * A progress dialog that is already showing; the caller dismisses it.
     */
    public static ProgressDialog getProgress(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setCancelable(false);
        progress.show();
        progress.setContentView(R.layout.custom_progress_bar);
        return progress;
    }

    /**
     * Reports an unsuccessful server reply by mail (SendErrMail).
     */
    public static void sendErrMail(Context context, Response<?> response) {
        sendErrMailFor(context, response.code() + " " + response.message() + " " + response.raw().request().url());
    }

    public static void sendErrMailFor(Context context, String message) {
        apisWithConverter().sendErrMail("Front desk error " + BuildConfig.VERSION_NAME, message).enqueue(new Callback<MobileNumberValidationResponse>() {
            @Override
            public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
            }

            @Override
            public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The id of the selected country code, "" when nothing is selected.
     */
    public static String getSelCCode(AppCompatSpinner spinner) {
        Object item = spinner.getSelectedItem();
        return item instanceof AppointmentFieldResponse.Results.StaffData ? ((AppointmentFieldResponse.Results.StaffData) item).getId() : "";
    }

    /**
     * Parses a "#RRGGBB" colour; an empty or bad one gives the fallback colour resource.
     */
    public static int parseColor(Context context, String color, int fallbackColorRes) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return ContextCompat.getColor(context, fallbackColorRes);
        }
    }

    public static void setTextViewColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setTextViewColor((ViewGroup) child, color);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * The string extra, "" when it is absent.
     */
    public static String intentGetExtra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    public static String sdbToday() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    }

    /**
     * The text of the checked button, "" when none is checked.
     */
    public static String getSelectedTextFrmRadioGroup(RadioGroup group) {
        RadioButton checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? "" : checked.getText().toString();
    }

    /**
     * percentage % of amount.
     */
    public static int calculateAmountFromPercentage(int amount, double percentage) {
        return (int) (amount * percentage / 100);
    }

    /**
     * The amount before a percentage that total already includes.
     */
    public static int calculateAmountFromPercentageInclusive(int total, double percentage) {
        return (int) (total * 100 / (100 + percentage));
    }

    public interface LoginCallBack {
        void loggedIn();

        void loginCancelled();

        void loginFailed();
    }

    public interface ImageUploadListener {
        void onSuccess(int httpCode, String body);

        void onFailure(String message);
    }

    public interface OnDocSelector {
        void onSelected(int position);
    }

    /**
     * Asks a staff member's e-mail and password and checks them with staffLogin (staffId: the
     * staff of this device's login, jobId: memberId). Success keeps the staff id and name in
     * YoConstants.STAFF_ID_VALUE / STAFF_NAME_VALUE (billing records them), closes the dialog, opens
     * billing for the member when openBill is set and memberId is not 0, then calls loggedIn. A
     * refused login shows the reply's message, calls loginFailed and leaves the dialog open for
     * another try; Cancel, back or a touch outside call loginCancelled.
     */
    public static void showLoginDialog(final Activity activity, final int memberId, final boolean openBill, final LoginCallBack callBack) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_staff_login, null);
        final EditText email = view.findViewById(R.id.etStaffEmail);
        final EditText password = view.findViewById(R.id.etStaffPassword);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.staff_login_title)
                .setView(view)
                .setPositiveButton(R.string.login, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
                .setOnCancelListener(d -> callBack.loginCancelled())
                .create();
        // Set after show() so that a refused login does not close the dialog.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String mail = email.getText().toString().trim();
            String pass = password.getText().toString();
            if (mail.isEmpty()) {
                email.setError("Enter the e-mail");
                return;
            }
            if (pass.isEmpty()) {
                password.setError("Enter the password");
                return;
            }
            final ProgressDialog progress = getProgress(activity);
            apisWithConverter().staffLogin(PrefUtils.getPreference(activity, "access_key"), mail, pass,
                    PrefUtils.getPreference(activity, "loginId"), String.valueOf(memberId)).enqueue(new Callback<StaffLoginResponse>() {
                @Override
                public void onResponse(Call<StaffLoginResponse> call, Response<StaffLoginResponse> response) {
                    progress.dismiss();
                    StaffLoginResponse reply = response.body();
                    if (!response.isSuccessful() || reply == null) {
                        sendErrMail(activity, response);
                        MyApp.showToast(activity, "Login failed, please try again");
                        callBack.loginFailed();
                    } else if ("true".equalsIgnoreCase(reply.getAuthentication())) {
                        YoConstants.STAFF_ID_VALUE = reply.getStaffId();
                        YoConstants.STAFF_NAME_VALUE = reply.getStaffName();
                        dialog.dismiss();
                        if (openBill && memberId != 0) {
                            activity.startActivity(new Intent(activity, BillActivity.class)
                                    .putExtra("memberId", memberId).putExtra("from", 0).putExtra("isFrom", 3));
                        }
                        callBack.loggedIn();
                    } else {
                        String message = reply.getMessage();
                        MyApp.showToast(activity, message == null || message.isEmpty() ? "Invalid e-mail or password" : message);
                        callBack.loginFailed();
                    }
                }

                @Override
                public void onFailure(Call<StaffLoginResponse> call, Throwable t) {
                    progress.dismiss();
                    MyApp.showToast(activity, "Unable to reach the server, please try again");
                    callBack.loginFailed();
                }
            });
        }));
        dialog.show();
    }

    /**
     * Stores the uploaded profile picture and/or signature (the names the upload returned) for the
     * member with uploadProfile and shows the reply's message. It does not hold the screen, which
     * may already be closing.
     */
    public static void uploadProfileOrSignImage(Activity activity, String memberId, String profileImage, String signImage) {
        final Context context = activity.getApplicationContext();
        apisWithConverter().uploadProfile(PrefUtils.getPreference(context, "access_key"), memberId, profileImage, signImage)
                .enqueue(new Callback<MobileNumberValidationResponse>() {
                    @Override
                    public void onResponse(Call<MobileNumberValidationResponse> call, Response<MobileNumberValidationResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            MyApp.showToast(context, response.body().getMessage());
                        } else {
                            sendErrMail(context, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileNumberValidationResponse> call, Throwable t) {
                        MyApp.showToast(context, "Unable to reach the server, please try again");
                    }
                });
    }

    /**
     * A list dialog Document / Camera / Image; the choice goes to onSelected as 0 / 1 / 2.
     */
    public static void getPickImageAndDocumentChooserIntent(Activity activity, final OnDocSelector selector) {
        ArrayAdapter<String> choices = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
        choices.add("Document");
        choices.add("Camera");
        choices.add("Image");
        new AlertDialog.Builder(activity)
                .setTitle("Select One Choice")
                .setAdapter(choices, (dialog, which) -> selector.onSelected(which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
