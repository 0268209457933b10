/*
 * Reads device, network, screen, Bluetooth and identity details through Android system services
 * and static build fields, and can combine them into one multi-line text report. Most checks take
 * a Context from the caller. getMacAddress and getDeviceId instead read the shared static context,
 * so setAppContext must run before them. Both report builders call getMacAddress and so share that
 * requirement. The builders call the individual checks in a fixed order, append one labelled line
 * per value, and end with every JVM system property.
 */
package com.renromex.attendance.Utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;

import java.util.Enumeration;
import java.util.Properties;

/**
 * All helpers are static; an instance only captures the shared context at the time it is created.
 */
public class DeviceInformation {
    /**
     * Process-wide state, written by setAppContext and read by getAppContext; it stays null until
     * it is set.
     */
    public static Context context;
    // .................................................................
    // constructor
    Context mContext;

    /**
     * Copies the static context as it is at construction time; a later setAppContext call does not
     * update this instance.
     */
    public DeviceInformation() {
        mContext = getAppContext();
    }

    // .................................................................
    // Method to check whether the device is CONNECTED to a mobile internet
    // connection
    public static boolean isConnectedToMobileInternet(Context context) {
        // Stays false unless the mobile network reports one of the two states checked below.
        boolean returnval = false;
        ConnectivityManager connectionManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTING state counts as connected here; a device without a mobile radio has no
        // info for it.
        NetworkInfo info = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State state = info == null ? null : info.getState();
        // SUSPENDED, DISCONNECTING, DISCONNECTED, UNKNOWN and a null state all leave the false
        // default.
        if (state == NetworkInfo.State.CONNECTED
                || state == NetworkInfo.State.CONNECTING) {
            returnval = true;
        }
        return returnval;
    }

    // .................................................................
    // Method to check whether the device is having an internet connection
    // (wether via mobile or wifi)
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Unlike the per-type checks, a CONNECTING network gives false here, because isConnected
        // holds only once connectivity exists.
        if (activeNetwork != null && activeNetwork.isConnected())
            return true;
        else
            return false;
    }

    // ......................................................................
    // Returns the MAC address of the Wi-Fi connection.
    public static String getMacAddress() {
        String macAddress;
        // Needs the static context. If setAppContext has not run, getAppContext returns null and
        // this chain throws a NullPointerException. The Wi-Fi service is taken from the
        // application context.
        WifiManager wifiManager = (WifiManager) DeviceInformation.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        macAddress = wInfo.getMacAddress();
        return macAddress;
    }

    /**
     * Joins three identifiers with a pipe, in the order MAC address, telephony device id, Android
     * id, so the result reads mac|deviceId|androidId.
     */
    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) DeviceInformation.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // If getDeviceId throws, for example a SecurityException when the phone-state permission
        // is missing, the middle part stays empty. If it returns null, concatenation writes the
        // text null.
        String deviceId = "";
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }

        // Also reads the static context, so this line has the same requirement that setAppContext
        // ran first.
        String androidId = Settings.Secure.getString(DeviceInformation.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return getMacAddress() + "|" + deviceId + "|" + androidId;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

// .................................................................
// Returns a string containing many information about the current android
// device :)

    public static String getInfosAboutDevice(Activity activity) {
        // Builds the report by string concatenation, one line per value, each line starting with a
        // newline. A missing package only drops the lines in the try block, but getMacAddress
        // below still needs the static context.
        String strDeviceInfos = "";
        PackageInfo packageInfos = null;
        // If getPackageInfo throws NameNotFoundException, every line in this block is skipped,
        // including the connectivity and screen-size lines, and the report resumes with the OS
        // version.
        try {
            // Android version
            packageInfos = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);

            // Application Connectivity Info
            strDeviceInfos += "\n isConnectedToMobileInternet: "
                    + DeviceInformation.isConnectedToMobileInternet(activity
                    .getApplicationContext());

            // Passes the activity itself, while the mobile and positioning checks receive its
            // application context.
            strDeviceInfos += "\n isInternetAvailable: "
                    + DeviceInformation.isInternetAvailable(activity);

            strDeviceInfos += "\n isPositioningViaWifiEnabled: "
                    + DeviceInformation
                    .isPositioningViaWifiEnabled(activity
                            .getApplicationContext());

            strDeviceInfos += "\n isScreenOn: "
                    + DeviceInformation.isScreenOn(activity);

            strDeviceInfos += "\n isConnectedToWifi: "
                    + DeviceInformation.isConnectedToWifi(activity);

            // Reports the thread that called this builder, not the thread the report is read on.
            strDeviceInfos += "\n isUiThread: "
                    + DeviceInformation.isUiThread();

            strDeviceInfos += "\n getScreenSize: "
                    + DeviceInformation.getScreenSize(activity);

            strDeviceInfos += "\n APP Package Name: " + activity.getPackageName();

            // packageInfos is non-null here because getPackageInfo returned without throwing.
            strDeviceInfos += "\n APP Version Name: "
                    + packageInfos.versionName;

            strDeviceInfos += "\n APP Version Code: "
                    + packageInfos.versionCode;

            // Adds a blank line between the app section and the device section that follows.
            strDeviceInfos += "\n";
        } catch (PackageManager.NameNotFoundException e) {
        }

        // OS Version
        strDeviceInfos += "\n OS Version: "
                + System.getProperty("os.version") + " ("
                + android.os.Build.VERSION.INCREMENTAL + ")";

        // OS API Level
        strDeviceInfos += "\n OS API Level: " + android.os.Build.VERSION.SDK;

        // Device
        strDeviceInfos += "\n Device: " + android.os.Build.DEVICE;

        // Model (and Product)
        strDeviceInfos += "\n Model (and Product): " + android.os.Build.MODEL
                + " (" + android.os.Build.PRODUCT + ")";

        // Serial
        strDeviceInfos += "\n SERIAL: " + android.os.Build.SERIAL;

        // Telephone Device Info
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Each telephony query has its own try, so a failure writes the exception message under
        // the same label instead of ending the report; a null message appears as the text null.
        try {
            strDeviceInfos += "\n TelephonyManager.getDeviceId(): "
                    + tm.getDeviceId();
        } catch (Exception e) {
            strDeviceInfos += "\n TelephonyManager.getDeviceId(): " + e.getMessage();
        }

        try {
            strDeviceInfos += "\n TelephonyManager.getLine1Number(): "
                    + tm.getLine1Number();
        } catch (Exception e) {
            strDeviceInfos += "\n TelephonyManager.getLine1Number(): " + e.getMessage();
        }

        // Mac Address
        strDeviceInfos += "\n getMacAddress: "
                + DeviceInformation.getMacAddress();

        // Reads ANDROID_ID directly from secure settings; the same value is the third part of
        // getDeviceId.
        strDeviceInfos += "\n  Settings.Secure.ANDROID_ID: "
                + Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Both Bluetooth helpers return null when there is no adapter, and that appears as the
        // text null.
        strDeviceInfos += "\n  getLocalBluetoothName(): "
                + DeviceInformation.getLocalBluetoothName();

        strDeviceInfos += "\n  getBluetoothMacAddress(): "
                + DeviceInformation.getBluetoothMacAddress();

        strDeviceInfos += "\n Manufacturer: " + android.os.Build.MANUFACTURER;

        strDeviceInfos += "\n Other TAGS: " + android.os.Build.TAGS;

        // Width and height come from the per-dimension Display getters, in pixels, separately from
        // the getScreenSize line above.
        strDeviceInfos += "\n screenWidth: "
                + activity.getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();

        strDeviceInfos += "\n screenHeigth: "
                + activity.getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();

        // Keyboard available ?
        boolean isKeyboardAvailable = activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
        // Any keyboard value other than KEYBOARD_NOKEYS counts as available, including
        // KEYBOARD_UNDEFINED.
        strDeviceInfos += "\n Keyboard available: " + isKeyboardAvailable;

        // Trackball available ?
        boolean isTrackballAvailable = activity.getResources().getConfiguration().navigation == Configuration.NAVIGATION_TRACKBALL;
        // Only NAVIGATION_TRACKBALL counts; other navigation types, such as a d-pad, give false.
        strDeviceInfos += "\n Trackball available: " + isTrackballAvailable;

        // SD Card state
        strDeviceInfos += "\n SD Card state: "
                + Environment.getExternalStorageState();

        // Appends every JVM system property as its own line starting with the > marker. Hashtable
        // enumeration order is unspecified, so the order of these lines can vary.
        Properties properties = System.getProperties();
        Enumeration keys = properties.keys();
        String key = "";
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            strDeviceInfos += "\n > " + key + " = " + (String) properties.get(key);
        }

        return strDeviceInfos;
    }

    /**
     * Produces the same report as the Activity overload, minus the screen-size and screen width
     * and height lines, which need a window. The context is passed as given to every check.
     */
    public static String getInfosAboutDevice(Context context) {
        String strDeviceInfos = "";
        PackageInfo packageInfos = null;
        try {
            // Android version
            packageInfos = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            // Application Connectivity Info
            strDeviceInfos += "\n isConnectedToMobileInternet: "
                    + DeviceInformation.isConnectedToMobileInternet(context);

            strDeviceInfos += "\n isInternetAvailable: "
                    + DeviceInformation.isInternetAvailable(context);

            strDeviceInfos += "\n isPositioningViaWifiEnabled: "
                    + DeviceInformation
                    .isPositioningViaWifiEnabled(context);

            strDeviceInfos += "\n isScreenOn: "
                    + DeviceInformation.isScreenOn(context);

            strDeviceInfos += "\n isConnectedToWifi: "
                    + DeviceInformation.isConnectedToWifi(context);

            strDeviceInfos += "\n isUiThread: "
                    + DeviceInformation.isUiThread();

            strDeviceInfos += "\n APP Package Name: " + context.getPackageName();

            strDeviceInfos += "\n APP Version Name: "
                    + packageInfos.versionName;

            strDeviceInfos += "\n APP Version Code: "
                    + packageInfos.versionCode;

            strDeviceInfos += "\n";
        } catch (PackageManager.NameNotFoundException e) {
        }

        // OS Version
        strDeviceInfos += "\n OS Version: "
                + System.getProperty("os.version") + " ("
                + android.os.Build.VERSION.INCREMENTAL + ")";

        // OS API Level
        strDeviceInfos += "\n OS API Level: " + android.os.Build.VERSION.SDK;

        // Device
        strDeviceInfos += "\n Device: " + android.os.Build.DEVICE;

        // Model (and Product)
        strDeviceInfos += "\n Model (and Product): " + android.os.Build.MODEL
                + " (" + android.os.Build.PRODUCT + ")";

        // Serial
        strDeviceInfos += "\n SERIAL: " + android.os.Build.SERIAL;

        // Telephone Device Info
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            strDeviceInfos += "\n TelephonyManager.getDeviceId(): "
                    + tm.getDeviceId();
        } catch (Exception e) {
            strDeviceInfos += "\n TelephonyManager.getDeviceId(): " + e.getMessage();
        }

        try {
            strDeviceInfos += "\n TelephonyManager.getLine1Number(): "
                    + tm.getLine1Number();
        } catch (Exception e) {
            strDeviceInfos += "\n TelephonyManager.getLine1Number(): " + e.getMessage();
        }

        // Mac Address
        strDeviceInfos += "\n getMacAddress: "
                + DeviceInformation.getMacAddress();

        strDeviceInfos += "\n  Settings.Secure.ANDROID_ID: "
                + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        strDeviceInfos += "\n  getLocalBluetoothName(): "
                + DeviceInformation.getLocalBluetoothName();

        strDeviceInfos += "\n  getBluetoothMacAddress(): "
                + DeviceInformation.getBluetoothMacAddress();

        strDeviceInfos += "\n Manufacturer: " + android.os.Build.MANUFACTURER;

        strDeviceInfos += "\n Other TAGS: " + android.os.Build.TAGS;

        // Keyboard available ?
        boolean isKeyboardAvailable = context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
        strDeviceInfos += "\n Keyboard available: " + isKeyboardAvailable;

        // Trackball available ?
        boolean isTrackballAvailable = context.getResources().getConfiguration().navigation == Configuration.NAVIGATION_TRACKBALL;
        strDeviceInfos += "\n Trackball available: " + isTrackballAvailable;

        // SD Card state
        strDeviceInfos += "\n SD Card state: "
                + Environment.getExternalStorageState();

        Properties properties = System.getProperties();
        Enumeration keys = properties.keys();
        String key = "";
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            strDeviceInfos += "\n > " + key + " = " + (String) properties.get(key);
        }

        return strDeviceInfos;
    }
// .................................................................
// Is Positioning method via Wifi Available ?

    public static boolean isPositioningViaWifiEnabled(Context context) {
        // Reads the comma-separated list of allowed location providers. For example, gps,network
        // splits into two entries and returns true, while gps alone returns false. A null or empty
        // setting skips the loop entirely.
        String allowedProviders = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // To narrow the search
        if (!TextUtils.isEmpty(allowedProviders)) {
            String[] locationProviders = TextUtils.split(allowedProviders,
                    ",");
            // Now we look in the array for location provider "network"

            for (String provider : locationProviders) {
                // The comparison is exact and the split does not trim, so an entry with
                // surrounding spaces would not match.
                if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    // Here if the location provider "network" was found on the
                    // list, then the user has activated this option

                    return true;
                }
            }
        }

        // Reached when the setting is empty or when no entry equals the network provider name.
        return false;
    }

// .................................................................
// Is the screen light ON or OFF ?

    public static boolean isScreenOn(Context context) {
        // Gives the power manager's state at the moment of the call, which can change right after.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

// .................................................................
// WIFI or Mobile Connection Access Point (ACCESS_WIFI_STATE / ACCESS_NETWORK_STATE)

    public static boolean isConnectedToWifi(Context context) {
        // Applies the same state rule as isConnectedToMobileInternet to the Wi-Fi network type.
        boolean returnval = false;
        ConnectivityManager connectionManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // CONNECTING also counts as connected; a device without Wi-Fi has no info for it.
        NetworkInfo info = connectionManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = info == null ? null : info.getState();
        // Any other state, or null info, returns false.
        if (state == NetworkInfo.State.CONNECTED
                || state == NetworkInfo.State.CONNECTING) {
            returnval = true;
        }
        return returnval;
    }

// .................................................................
// Is the current thread an UI thread ?

    public static boolean isUiThread() {
        // Compares thread identity, so any thread other than the main one, even another looper
        // thread, gives false.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static Point getScreenSize(Activity activity) {
        // Measures the activity's default display through the Display overload.
        return getScreenSize(activity.getWindowManager().getDefaultDisplay());
    }

    public static Point getScreenSize(Display display) {
        // Creates a new Point on each call, so the caller may change it freely.
        Point point = new Point();

        // Honeycomb and later fill the point in one call; older releases read width and height
        // separately. Both are in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }

        return point;
    }

    // ....................................................................................................................
    public static String getLocalBluetoothName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth support, so null is returned
        // instead of a name.
        if (bluetoothAdapter == null) {
            return null;
        }
        return bluetoothAdapter.getName();
    }

    /**
     * Follows the same null rule as getLocalBluetoothName and returns the adapter's address
     * instead of its name.
     */
    public static String getBluetoothMacAddress() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return null;
        }

        return bluetoothAdapter.getAddress();
    }


// .................................................................
// Return the Context

    public static Context getAppContext() {
        // Returns null until setAppContext has been called.
        return context;
    }
// .................................................................
// Save the Context

    public static void setAppContext(Context context) {
        // Overwrites the shared value for every later static call; instances already constructed
        // keep their own copy.
        DeviceInformation.context = context;
    }
}
