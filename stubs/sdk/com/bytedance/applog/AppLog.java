package com.bytedance.applog;

import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the analytics SDK (not served by any registry). It logs each event and the user id
 * under the tag "AppLog", and gives a device id made once per process.
 */
public class AppLog {
    private static final String did = UUID.randomUUID().toString();

    public static String getDid() {
        return did;
    }

    public static void setUserUniqueID(String id) {
        Log.i("AppLog", "setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", "onEventV3 " + event + " " + params);
    }
}
