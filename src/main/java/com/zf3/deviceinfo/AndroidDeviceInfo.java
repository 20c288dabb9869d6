/*
 * Static queries about the device, locale, operating system and installed app. Values from Build
 * and Locale are read directly. The other queries get the current Activity or the global Context
 * from ServiceLocator, so they depend on that state being set first. isTablet, totalMemory,
 * batteryLevel and carrier log an error and return a fallback when their context is missing.
 * areNotificationsEnabled, appVersion and androidId use the context or activity without a check.
 */
package com.zf3.deviceinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;

import java.io.File;
import java.util.Locale;

public class AndroidDeviceInfo {

    /**
     * Threshold for the screen diagonal in inches, compared with the physical size worked out in
     * isTablet.
     */
    private static final double m_minimumDisplaySizeForTablet = 6.5;

    public static String model() {
        return Build.MODEL;
    }

    public static String manufacturer() {
        return Build.MANUFACTURER;
    }

    public static String brand() {
        return Build.BRAND;
    }

    @SuppressWarnings("deprecation")
    public static boolean isTablet() {

        Activity activity = ServiceLocator.instance().getActivity();
        if (activity == null) {
            ZLog.taggedError("AndroidDeviceInfo", "Valid Activity instance is required for the \"isTablet\" method to work.");
            return false;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Pixels divided by dots per inch gives inches on each axis, and Pythagoras gives the
        // diagonal. For example, 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches and a
        // 5.24-inch diagonal, so the result is phone. 1600x2560 at 320 dpi gives 5 by 8 inches and
        // a 9.43-inch diagonal, so the result is tablet.
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        return (screenInches >= m_minimumDisplaySizeForTablet);
    }

    public static long totalMemory() {

        Context context = ServiceLocator.instance().getGlobalContext();
        if (context == null) {
            ZLog.taggedError("AndroidDeviceInfo", "Valid application context is required for the \"totalMemory\" method to work.");
            // -1 marks "unknown", since a real memory size is never negative.
            return -1;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes.
        return memoryInfo.totalMem;
    }

    public static float batteryLevel() {

        Context context = ServiceLocator.instance().getGlobalContext();
        if (context == null) {
            ZLog.taggedError("AndroidDeviceInfo", "Valid application context is required for the \"batteryLevel\" method to work.");
            return 0;
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for this sticky broadcast registers nothing and just returns
        // the last battery-status intent, or null if there is none.
        Intent batteryStatus = context.registerReceiver(null, intentFilter);
        if (batteryStatus == null) {
            ZLog.taggedError("AndroidDeviceInfo", "Can't register receiver for battery status");
            return 0;
        }

        // The defaults of 0 and 1 make a missing extra give 0 rather than divide by zero. The
        // result is a fraction, not a percent; for example, level 45 with scale 100 returns 0.45.
        // If the system reported a scale of 0, float division would give NaN or infinity instead
        // of throwing.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        return (float) level / (float) scale;
    }

    public static String carrier() {

        Context context = ServiceLocator.instance().getGlobalContext();
        if (context == null) {
            ZLog.taggedError("AndroidDeviceInfo", "Valid application context is required for the \"carrier\" method to work.");
            return "Unknown";
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "Unknown";
        }

        // An empty operator name, such as with no SIM, is returned as is; only null becomes
        // "Unknown".
        String carrier = manager.getSimOperatorName();
        if (carrier == null) {
            return "Unknown";
        }

        return carrier;
    }

    public static String countryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String languageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String type() {
        // Depends on isTablet, so it reports "phone" when no activity is set.
        return isTablet() ? "tablet" : "phone";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean areNotificationsEnabled() {

        Context context = ServiceLocator.instance().getGlobalContext();

        // Requires the global context to be set in ServiceLocator first; nothing here checks for
        // null.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();

    }

    public static boolean areNotificationsWithEmojiSupported() {

        // Method to determine if emojis in notification title and body are supported. Not needed on Android.
        return false;
    }

    public static String appVersion() {

        try {
            // Requires an activity in ServiceLocator. Only NameNotFoundException is caught, so a
            // missing activity throws NullPointerException out of this method.
            PackageInfo packageInfo = ServiceLocator.instance().getActivity().getPackageManager().getPackageInfo(
                    ServiceLocator.instance().getActivity().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "UNDEFINED";
        }
    }

    public static String androidId() {

        String androidId = Settings.Secure.getString(
                ServiceLocator.instance().getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Also requires the activity; only a null ID from Settings maps to "UNDEFINED".
        return (androidId != null) ? androidId : "UNDEFINED";

    }

    public static boolean isRooted() {

        // Each directory is joined with "su" and the file is checked for existence only. The first
        // match returns true.
        String[] binaryLocations = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

        for (String path : binaryLocations) {

            if (new File(path + "su").exists())
                return true;

        }

        return false;

    }

}
