/*
 * Checks network-type reporting and URL opening on a launched game. AndroidNetworkManager maps the
 * active connection to small integer codes. MultipartUtility names the connection as Wi-Fi or a
 * mobile generation. URLs open only when some activity resolves the view intent.
 */
package com.zf3.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.zf.GamePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidNetworkManagerTest {

    @After
    public void tearDown() {
        GamePlayer.endProcess();
    }

    /**
     * Builds a shadow NetworkInfo of the given type, CONNECTED or DISCONNECTED to match the flag,
     * with subtype 0 and marked available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    @Test
    public void networkTypes() {
        GamePlayer.skipConsent();
        Activity activity = GamePlayer.launch().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        AndroidNetworkManager manager = new AndroidNetworkManager();
        // Expected codes are Wi-Fi 1, Ethernet 2, mobile-HIPRI and WiMAX both 3, and Bluetooth 4.
        // With no active network the result is -1.
        int[][] types = {{ConnectivityManager.TYPE_WIFI, 1}, {ConnectivityManager.TYPE_ETHERNET, 2},
                {ConnectivityManager.TYPE_MOBILE_HIPRI, 3}, {ConnectivityManager.TYPE_WIMAX, 3},
                {ConnectivityManager.TYPE_BLUETOOTH, 4}};
        for (int[] type : types) {
            shadowOf(connectivity).setActiveNetworkInfo(network(type[0], true));
            assertEquals(type[1], manager.networkType());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, manager.networkType());

        // MultipartUtility still reports Wi-Fi here while the active network is null, so it reads
        // the Wi-Fi entry. Once that entry is disconnected, it reports from the telephony network
        // type.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        assertEquals("WI-FI", MultipartUtility.networkType());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The raw types 19 and 20 must report 4G and 5G, and type 0 gives "UNKNOW".
        Object[][] mobile = {{TelephonyManager.NETWORK_TYPE_EDGE, "2G"}, {TelephonyManager.NETWORK_TYPE_UMTS, "3G"},
                {TelephonyManager.NETWORK_TYPE_LTE, "4G"}, {19, "4G"}, {20, "5G"}, {0, "UNKNOW"}};
        for (Object[] type : mobile) {
            shadowOf(telephony).setNetworkType((Integer) type[0]);
            assertEquals(type[1], MultipartUtility.networkType());
        }
    }

    @Test
    public void urlsOpenOnlyWhereSomethingHandlesThem() {
        GamePlayer.skipConsent();
        Activity activity = GamePlayer.launch().get();
        AndroidNetworkManager manager = new AndroidNetworkManager();
        String url = "https://example.test/page";
        // Nothing in the package manager handles the view intent yet, so openUrl returns false and
        // starts nothing.
        assertFalse(manager.openUrl(url));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for this exact ACTION_VIEW intent makes openUrl start it, with
        // the URL as the intent data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        assertTrue(manager.openUrl(url));
        assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());

        // openInWebView starts WebViewActivity instead of an outside handler. Building that
        // activity from the captured intent shows the URL reaches its WebView, found as the first
        // child of the content view.
        assertTrue(manager.openInWebView("https://example.test/help"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.test/help", shadowOf(webView).getLastLoadedUrl());
    }
}
