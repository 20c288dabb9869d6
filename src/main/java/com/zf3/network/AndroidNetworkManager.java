/*
 * Wraps the platform services that native code needs for networking and links, all reached through
 * the ServiceLocator's global context and current activity. networkType reports the active
 * connection as a small integer code. openUrl and openInWebView each build an intent, check
 * through canBeHandled that some activity resolves it, and start it only in that case.
 */
package com.zf3.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zf3.core.ServiceLocator;

import java.util.List;

public class AndroidNetworkManager {

    /**
     * Codes: -1 when there is no connectivity service or no active network, 1 for Wi-Fi, 2 for
     * Ethernet, 3 for any mobile variant including WiMAX, and 4 for any other type such as
     * Bluetooth.
     */
    public int networkType() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) ServiceLocator.instance().getGlobalContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    // Mobile.
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_WIMAX:
                        return 3;

                    // Wi-Fi.
                    case ConnectivityManager.TYPE_WIFI:
                        return 1;
                    case ConnectivityManager.TYPE_ETHERNET:
                        return 2;

                    // Others.
                    default:
                        return 4;
                }
            }
        }

        return -1;
    }

    /**
     * Any app that can view the URI may take it; returns false without starting anything when no
     * activity resolves the intent.
     */
    public boolean openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        if (canBeHandled(intent)) {
            ServiceLocator.instance().getActivity().startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Explicit intent to this package's WebViewActivity, which reads the address from the "url"
     * extra; the resolve check fails only if that activity cannot be resolved.
     */
    public boolean openInWebView(String url) {
        ServiceLocator serviceLocator = ServiceLocator.instance();
        Intent intent = new Intent(serviceLocator.getGlobalContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        if (canBeHandled(intent)) {
            serviceLocator.getActivity().startActivity(intent);
            return true;
        }
        return false;
    }

    private boolean canBeHandled(Intent intent)
    {
        Activity activity = ServiceLocator.instance().getActivity();
        PackageManager packageManager = activity.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the check to activities that accept implicit launches, the
        // same ones startActivity would choose from.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
}
