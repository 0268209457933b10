/*
 * Shows a screen without a title bar that can build a text report of device details and the system
 * log and hand it to a mail-capable app. extractLogToFile builds the report. sendLogFile wraps it
 * in a send intent, and sends nothing when the report could not be built.
 */
package com.renromex.attendance.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.renromex.attendance.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SendLog extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView. Touching outside the window
        // does not close it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.send_log);
    }

    private void sendLogFile() {
        String msg = extractLogToFile();
        if (msg == null)
            return;
        // ACTION_SEND lets the user choose the app, with recipient, subject and log text filled
        // in.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String []{"log@logs.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "FrontDesk App log ");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(intent);

    }

    // Builds the log text: device and app info followed by the output of the logcat command
    private String extractLogToFile() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;

        try {
            // If the package lookup fails, info stays null and the report shows (null) as the app
            // version.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        String model = Build.MODEL;
        // The manufacturer is prefixed unless the model name already starts with it, so it is not
        // repeated.
        if (!model.startsWith(Build.MANUFACTURER))
            model = Build.MANUFACTURER + " " + model;

        // For Android 4.0 and earlier the command filters the output to mostly this app's log.
        String[] cmd = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ?
                new String[]{"logcat", "-d", "-v", "time", "MyApp:v", "dalvikvm:v", "System.err:v", "*:s"} :
                new String[]{"logcat", "-d", "-v", "time"};

        // If the command cannot be run, null is returned and nothing is sent.
        StringBuilder log = new StringBuilder();
        try {
            // logcat -d dumps the current buffer and exits, so the read loop ends when the output
            // closes.
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
                log.append(line).append("\n");
            reader.close();
        } catch (IOException e) {
            return null;
        }

        // The device and app lines come first, then every log line, each ending in a newline.
        return "Android version: " + Build.VERSION.SDK_INT + "\n"
                + "Device: " + model + "\n"
                + "App version: " + (info == null ? "(null)" : info.versionCode) + "\n"
                + log;

    }

    @Override
    public void onClick(View view) {

    }
}
