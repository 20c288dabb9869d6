/*
 * Passes Firebase Cloud Messaging callbacks on to the rest of the app. A refreshed token goes out
 * as an InstanceIdTokenReceived event and as a broadcast. Each incoming message's data becomes
 * string extras on a broadcast. Both broadcasts go through one helper, which sends an explicit
 * copy to each matching receiver.
 */
package com.zf3.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.zf3.notifications.events.InstanceIdTokenReceived;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d("Notifications", String.format("Refreshed token received: \"%s\".", token));
        // Subscribers on the default EventBus get the token in-process, and the broadcast below
        // reaches receivers of the token action.
        EventBus.getDefault().post(new InstanceIdTokenReceived(token));

        Intent intent = new Intent();
        intent.setAction("com.zf3.notifications.FIREBASE_TOKEN_RECEIVED");
        Bundle extrasBundle = new Bundle();
        extrasBundle.putString("token", token);
        intent.putExtras(extrasBundle);
        sendImplicitBroadcast(this, intent);
    }

    /**
     * Hands the message's data, as string extras, to the receivers of the message action.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent();
        intent.setAction("com.zf3.notifications.FIREBASE_MESSAGE_RECEIVED");
        intent.putExtras(mapToBundle(message.getData()));
        sendImplicitBroadcast(this, intent);
    }

    private static void sendImplicitBroadcast(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // If no receiver matches the action, the loop runs zero times and nothing is sent.
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resolveInfo : matches) {
            // Each copy keeps the action and extras but is addressed to one receiver, because
            // newer Android versions do not deliver implicit broadcasts to manifest-declared
            // receivers.
            Intent explicit = new Intent(intent);
            ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
            explicit.setComponent(cn);
            context.sendBroadcast(explicit);
        }
    }

    private static Bundle mapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

}
