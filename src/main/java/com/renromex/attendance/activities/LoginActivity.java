/*
 * Runs the login screen: it first asks the server whether this build may run, then either forwards
 * a user who already has a stored access key or shows the login form. onCreate starts
 * checkVersion. Its reply leads to an update prompt (startDialog), a store-update notice that
 * closes the screen (enableDialog), or LoginIfAccessKey. A form submit goes through canLogin and
 * then loginApp, which posts the credentials and stores the access key, branch count and raw reply
 * in preferences. The "access_key" preference is the shared state that links login, the version
 * check and forwarding.
 */
package com.renromex.attendance.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renromex.attendance.BuildConfig;
import com.renromex.attendance.Models.BranchClass;
import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.Utils.JSONUtils;
import com.renromex.attendance.Utils.PrefUtils;
import com.renromex.attendance.Utils.Utils;
import com.renromex.attendance.WebRequest;
import com.renromex.attendance.api.response.CheckVersionResponse;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements MyApp.ActivityListener, and passes itself to MyApp's branch selection, so that
 * onStartActivity can open the home screen.
 */
public class LoginActivity extends AppCompatActivity implements MyApp.ActivityListener{
    Button btnLogin;
    View content;
    ArrayList<BranchClass> listLogin = new ArrayList<>();
    Context mContext;
    /**
     * Only LoginIfAccessKey makes this layout visible, and only when no access key is stored; no
     * other code here shows the form.
     */
    private LinearLayout mLayLogin;
    TextInputEditText etPassword,etUserName;
    TextInputLayout tilPassword,tilUsername;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity go through its
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext=LoginActivity.this;
        // The root content view is the anchor handed to WebRequest and to MyApp's branch
        // selection.
        content = findViewById(android.R.id.content);
        mLayLogin = (LinearLayout) findViewById(R.id.layLogin);
        TextView title = (TextView) findViewById(R.id.title);
        etPassword = (TextInputEditText) findViewById(R.id.etPassword);
        etUserName = (TextInputEditText) findViewById(R.id.etUserName);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        content = findViewById(android.R.id.content);
        tilPassword = findViewById(R.id.tilPassword);
        tilUsername = findViewById(R.id.tilUsername);

        // The title is shown only for the common build variant.
        if (!MyApp.isRenroMexCommon()) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        // The version check runs on every creation; passing true allows exactly one retry on
        // network failure.
        checkVersion(true);
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing Enter in the password field runs the same path as the button; returning
                // true consumes the key-down so the field does not handle it too.
                if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // Perform action on key press
                    btnLogin.performClick();

                    return true;
                }
                return false;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canLogin also sets or clears the field errors, so it must run before every
                // attempt.
                if (canLogin()) {
                        loginApp();
                    } else {
                        MyApp.showToast(mContext, "Please enter credentials to login");
                    }
                }
        });
    }

    /**
     * Checks the app version with the server and asks for an update if needed.
     * Retries once on a network failure.
     * **/
    private void checkVersion(boolean firstTime) {
        // On a first launch the stored key may be empty; it is still sent with the check.
        String accessKey = PrefUtils.getPreference(this, "access_key");
        // The server is told the variant: 1 for the common build, 2 for any other.
        int type = MyApp.isRenroMexCommon() ? 1 : 2;
        Call<CheckVersionResponse> call = Utils.apisWithConverter().checkVersion(accessKey, String.valueOf(type));
        ProgressDialog progress = Utils.getProgress(LoginActivity.this);
            call.enqueue(new Callback<CheckVersionResponse>() {
                @Override
                public void onResponse(Call<CheckVersionResponse> call, Response<CheckVersionResponse> response) {
                    // The progress dialog is dismissed in both callbacks before any branching, so
                    // it never outlives the request.
                    progress.dismiss();
                    if (response.isSuccessful()) {
                        CheckVersionResponse versionResponse = response.body();
                        // Anything other than "true" (compared without case) is treated as a
                        // rejected session.
                        if (versionResponse.getAuthentication().equalsIgnoreCase("true")) {
                            int reqVersion = versionResponse.getRequiredVersion();
                            int updVersion = versionResponse.getUpdatedVersion();
                            // When the check is disabled on the server, the notice dialog closes
                            // the app instead of continuing to login.
                            if (versionResponse.isEnable()) {
                                // Required version is checked before updated version, so when both
                                // exceed VERSION_CODE the blocking dialog (isUpdate 1, Update/Close) wins
                                // over the optional one (isUpdate 0). Only when neither exceeds it
                                // does login continue.
                                if (reqVersion > BuildConfig.VERSION_CODE) {
                                    startDialog("Please update the new app to get more feature ", 1);
                                } else if (updVersion > BuildConfig.VERSION_CODE) {
                                    startDialog("Please update the new app to get more feature ", 0);
                                } else {
                                    LoginIfAccessKey();
                                }
                            } else {
                                // The title text is picked by isRenroMexOnly, a different test
                                // from the isRenroMexCommon used elsewhere.
                                String tittle = MyApp.isRenroMexOnly() ? "Renromex's Front Desk" : "Snap Fitness's Front Desk";
                                enableDialog(tittle + " is currently updating in playstore. Thanks for the patience");
                            }
                        } else {
                            // On rejection the user is logged out and a fresh LoginActivity is
                            // started, and this instance finishes.
                            MyApp.showToast(LoginActivity.this, versionResponse.getError());
                            MyApp.appLogout(LoginActivity.this);
                            Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // An unsuccessful HTTP status is only reported through Utils.sendErrMail.
                        Utils.sendErrMail(LoginActivity.this, response);
                    }
                }

                @Override
                public void onFailure(Call<CheckVersionResponse> call, Throwable t) {
                    progress.dismiss();
                    // The first network failure retries silently with firstTime false; a second
                    // failure reports the message, toasts it and closes the screen.
                    if (firstTime) {
                        checkVersion(false);
                    } else {
                        Utils.sendErrMailFor(LoginActivity.this, String.valueOf(t.getMessage()));
                        MyApp.showToast(LoginActivity.this, t.getMessage());
                        finish();
                    }
                }
            });
    }

    /**
     * isUpdate 0 gives an optional prompt ("Update Now"/"Ask later"); any other value gives a
     * blocking one ("Update"/"Close"). The dialog is not cancelable, so a button must be pressed.
     */
    private void startDialog(String message, final int isUpdate) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("App Update");

        final String positiveButtonText;
        final String negativeButtonText;
        if (isUpdate == 0) {
            positiveButtonText = "Update Now";
            negativeButtonText = "Ask later";
        } else {
            positiveButtonText = "Update";
            negativeButtonText = "Close";
        }
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName();
                        // The market: URI opens the installed store app; if no activity handles
                        // it, the https store page is opened instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        // The screen finishes after the store opens, in both modes, so the user
                        // returns to a relaunch rather than this dialog.
                        finish();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the optional prompt lets the user continue into the normal login
                        // flow; the blocking one closes the screen.
                        if (isUpdate == 0) {
                            dialog.dismiss();
                            LoginIfAccessKey();
                        } else {
                            dialog.dismiss();
                            finish();
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a non-cancelable notice whose only button closes the screen.
     */
    private void enableDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("App Information");
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Forwards past the form when an access key is stored. The "exit_frm_branch_activity"
     * preference defaults to "1", so with a key and that preference unset the branch picker opens.
     * When it holds another value, the common build opens ControlActivity and any other build
     * opens HomeActivity.
     */
    private void LoginIfAccessKey() {
        if (!PrefUtils.getPreference(mContext, "access_key").equals("")) {
            Intent intent;
            if (PrefUtils.getPreference(mContext, "exit_frm_branch_activity", "1").equals("1")) {
                intent = new Intent(mContext, BranchActivity.class);
            } else if (MyApp.isRenroMexCommon()) {
                intent = new Intent(mContext, ControlActivity.class);
            } else {
                intent = new Intent(mContext, HomeActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
            mLayLogin.setVisibility(View.VISIBLE);
        }
    }

    private void loginApp() {
        // The credentials are built as query-string pairs; the key "Password" is sent capitalised
        // as written.
        String loginUrl = "Login", postData = "", username = etUserName.getText().toString(), password = etPassword.getText().toString();
        postData = JSONUtils.addQueryStringVals(postData, "username", username);
        postData = JSONUtils.addQueryStringVals(postData, "Password", password);
        new WebRequest(content, loginUrl, postData, true, true, false, new WebRequest.WebCallResponse() {
            @Override
            public void onWebCallResponse(String result, int success) {
                // Only success values above FAILED are handled. Other values leave the screen
                // unchanged.
                if (success > WebRequest.FAILED) {
                    JSONObject root = null;
                    try {
                        // The reply must hold a "Results" array. Its length is stored as a string
                        // count, for example "3", beside the access key and the whole reply text.
                        root = new JSONObject(result);
                        JSONArray array = root.getJSONArray("Results");
                        String count = String.valueOf(array.length());
                        PrefUtils.setPreference(mContext, "business_branch_count", count);
                        PrefUtils.setPreference(mContext, "access_key", JSONUtils.optString(root, "AccessKey"));
                        PrefUtils.setPreference(mContext, "business_branch_json_data", root.toString());
                        // With more than one branch, the branch picker receives the raw reply and
                        // the task is cleared so Back cannot return to login.
                        if (array.length() > 1) {
                            Intent intent = new Intent(mContext, BranchActivity.class);
                            intent.putExtra("json_data", result);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            // With exactly one branch, index length-1 is 0. With an empty array
                            // the index is -1, getJSONObject throws, and the exception is only
                            // printed.
                            JSONObject o = array.getJSONObject(array.length() - 1);
                            // Selecting the single branch passes this activity as the listener
                            // whose onStartActivity opens the next screen.
                            MyApp.execute_webService_selectBranch(content, mContext, MyApp.getLoginModelFromJSON(o), 1, LoginActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();


    }

    /**
     * Returns true only when both fields are non-empty; whitespace counts as content. Example:
     * username "" and password "x" give the toast "Please enter Email Id", "* Field required" on
     * the username field, and a cleared password error, since an empty string fails the email
     * pattern.
     */
    private boolean canLogin() {
        String username = etUserName.getText().toString(), password = etPassword.getText().toString();
        // With both fields empty no toast is shown, only the two field errors.
        if (username.equals("") && password.equals("")) {
            tilUsername.setError("* Field required");
            tilPassword.setError("* Field required");
        } else if (username.equals("")) {
            String msg = "Please enter email in a valid format";
            String errTxt = "* Invalid format";
            if(!Patterns.EMAIL_ADDRESS.matcher(username).matches()){
                msg = "Please enter Email Id";
                errTxt = "* Field required";
            }
            MyApp.showToast(mContext, msg);
            tilUsername.setError(errTxt);
            tilPassword.setError(null);
        } else if (password.equals("")) {
            MyApp.showToast(mContext, "Please enter password");
            tilPassword.setError("* Field required");
            tilUsername.setError(null);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Called after branch selection. It opens ControlActivity for the common build and
     * HomeActivity otherwise, clearing the task so login is not left underneath, and applies the
     * custom enter and exit animation.
     */
    @Override
    public void onStartActivity() {
        Intent intent = null;


        if (MyApp.isRenroMexCommon())
            intent = new Intent(mContext, ControlActivity.class);
        else
            intent = new Intent(mContext, HomeActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
