/*
 * Checks the static AndroidDeviceInfo getters against values planted in Robolectric shadows. The
 * first test launches no game, so each getter falls back to a fixed answer. The second test runs
 * after GamePlayer.launch(), so the getters read the activity's system services and Build fields.
 */
package com.zf3.deviceinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zf.GamePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceInfoTest {

    @After
    public void tearDown() {
        GamePlayer.endProcess();
    }

    @Test
    public void fallbacksWithoutAContext() {
        // Nothing is launched here, so these are the answers given without an activity.
        assertEquals(-1, AndroidDeviceInfo.totalMemory());
        assertEquals(0f, AndroidDeviceInfo.batteryLevel(), 0f);
        assertEquals("Unknown", AndroidDeviceInfo.carrier());
        assertEquals("phone", AndroidDeviceInfo.type());
    }

    @Test
    public void describesTheDevice() {
        // Build fields are set before launch and come back unchanged.
        ShadowBuild.setModel("Model X");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setBrand("Brand");
        ShadowBuild.setVersionRelease("15");
        GamePlayer.skipConsent();
        Activity activity = GamePlayer.launch().get();
        assertEquals(Arrays.asList("Model X", "Maker", "Brand", "15"), Arrays.asList(AndroidDeviceInfo.model(),
                AndroidDeviceInfo.manufacturer(), AndroidDeviceInfo.brand(), AndroidDeviceInfo.getOSVersion()));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB (3221225472 bytes) comes back unscaled, so totalMemory reports the same byte count
        // that ActivityManager holds.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3L << 30, AndroidDeviceInfo.totalMemory());

        // A sticky battery broadcast with level 45 on scale 100 is read back as the fraction 0.45,
        // compared within a float tolerance.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(0.45f, AndroidDeviceInfo.batteryLevel(), 1e-6f);

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        assertEquals("Carrier", AndroidDeviceInfo.carrier());

        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // The same 1080 by 1920 pixels read as a phone at 400 dpi (2.7 by 4.8 inches) and as a
        // tablet at 200 dpi (5.4 by 9.6 inches).
        display.setWidth(1080);
        display.setHeight(1920);
        display.setXdpi(400);
        display.setYdpi(400);
        assertEquals("phone", AndroidDeviceInfo.type());
        display.setXdpi(200);
        display.setYdpi(200);
        assertTrue(AndroidDeviceInfo.isTablet());

        // The notification shadow starts enabled, so the second check shows the getter follows the
        // manager's setting.
        assertTrue(AndroidDeviceInfo.areNotificationsEnabled());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(AndroidDeviceInfo.areNotificationsEnabled());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", AndroidDeviceInfo.androidId());
        assertEquals("1.0", AndroidDeviceInfo.appVersion());
        assertFalse(AndroidDeviceInfo.isRooted());
    }
}
