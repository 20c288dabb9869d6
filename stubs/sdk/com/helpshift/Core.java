package com.helpshift;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the support-chat SDK (not served by any registry). Logged under "Helpshift": it
 * keeps the user and the push token, and counts each push it is handed as an unread message
 * until the conversation is shown.
 */
public class Core {
    /** Shared with Support, which reports and clears it. */
    public static int unreadCount;

    public static void login(HelpshiftUser user) {
        Log.i("Helpshift", "login " + user.identifier);
    }

    public static void registerDeviceToken(Context context, String token) {
        Log.i("Helpshift", "registerDeviceToken " + token);
    }

    public static void handlePush(Context context, Bundle data) {
        unreadCount++;
        Log.i("Helpshift", "handlePush " + data.getString("origin") + ", unread " + unreadCount);
    }
}
