package com.zf.host;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zf.ZActivity;
import com.zf.ZVideoActivity;
import com.zf.ZView;
import com.zf.ohayoo.ZOhayoo;
import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.helpshift.android.HelpshiftWrapper;
import com.zf3.memory.LowMemoryListener;
import com.zf3.network.HttpWorker;
import com.zf3.preferences.AndroidPreferences;
import com.zf3.threads.AndroidThreadManager;
import com.zf3.threads.IThreadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's native engine, which is not rebuilt here: Robolectric shadows of every
 * class that declares native methods (listed under shadows= in robolectric.properties). ZLog's
 * sinks write to android.util.Log with the given tag and level; every other native call is logged
 * under the tag "Engine" with its arguments, and HttpWorker.onChunk keeps the bytes it is given.
 * The view's first call (its creation) does what the engine does at start: it constructs the
 * AndroidThreadManager. Also here: Google Play services' answer to AdvertisingIdClient.
 */
public class Engine {
    public static final String TAG = "Engine";
    private static final Map<Long, ByteArrayOutputStream> chunks = new HashMap<>();

    static void call(String name, Object... args) {
        String text = Arrays.deepToString(args);
        Log.i(TAG, name + "(" + text.substring(1, text.length() - 1) + ")");
    }

    /** The body bytes that HttpWorker handed to the engine for this request instance. */
    public static synchronized byte[] received(long cppInstance) {
        ByteArrayOutputStream bytes = chunks.get(cppInstance);
        return bytes == null ? new byte[0] : bytes.toByteArray();
    }

    @Implements(ZLog.class)
    public static class ShadowZLog {
        @Implementation
        protected static void logError(String tag, String message) {
            Log.e(tag, message);
        }

        @Implementation
        protected static void logWarning(String tag, String message) {
            Log.w(tag, message);
        }

        @Implementation
        protected static void logInfo(String tag, String message) {
            Log.i(tag, message);
        }

        @Implementation
        protected static void logDebug(String tag, String message) {
            Log.d(tag, message);
        }

        @Implementation
        protected static void logVerbose(String tag, String message) {
            Log.v(tag, message);
        }
    }

    @Implements(ZView.class)
    public static class ShadowZView extends ShadowGLSurfaceView {
        @Implementation
        protected void nativeOnCreate() {
            call("ZView.onCreate");
            if (ServiceLocator.instance().get(IThreadManager.class) == null) {
                new AndroidThreadManager(1);
            }
        }

        @Implementation
        protected void nativeAddEvent(int event) {
            call("ZView.addEvent", event);
        }

        @Implementation
        protected void nativeOnStart() {
            call("ZView.onStart");
        }

        @Implementation
        protected void nativeOnStop() {
            call("ZView.onStop");
        }

        @Implementation
        protected void nativeOnRestart() {
            call("ZView.onRestart");
        }

        @Implementation
        protected void nativeOnPause() {
            call("ZView.onPause");
        }

        @Implementation
        protected void nativeOnResume() {
            call("ZView.onResume");
        }

        @Implementation
        protected void nativeOnDestroy() {
            call("ZView.onDestroy");
        }

        @Implementation
        protected void nativeOnMenuPressed() {
            call("ZView.onMenuPressed");
        }

        @Implementation
        protected void nativeOnBackPressed() {
            call("ZView.onBackPressed");
        }

        @Implementation
        protected void nativeOnSensorChanged(float[] values, int rotation) {
            call("ZView.onSensorChanged", values, rotation);
        }

        @Implementation
        protected void nativeOnActivityResult(int requestCode, int resultCode, Intent data) {
            call("ZView.onActivityResult", requestCode, resultCode, data);
        }

        @Implementation
        protected void nativeOnNewIntent(Intent intent) {
            call("ZView.onNewIntent", intent);
        }

        @Implementation
        protected byte[] nativeSaveState() {
            call("ZView.saveState");
            return new byte[0];
        }

        @Implementation
        protected void nativeRestoreState(byte[] state) {
            call("ZView.restoreState", state);
        }

        @Implementation
        protected void nativeOnSurfaceCreated() {
            call("ZView.onSurfaceCreated");
        }

        @Implementation
        protected void nativeOnSurfaceChanged(int width, int height) {
            call("ZView.onSurfaceChanged", width, height);
        }

        @Implementation
        protected void nativeOnDrawFrame() {
        }
    }

    @Implements(ZActivity.class)
    public static class ShadowZActivity extends ShadowActivity {
        @Implementation
        protected static void OnOhayooInitSuccess() {
            call("OnOhayooInitSuccess");
        }
    }

    @Implements(ZVideoActivity.class)
    public static class ShadowZVideoActivity {
        @Implementation
        protected static void nativePlaybackFinished() {
            call("ZVideoActivity.nativePlaybackFinished");
        }
    }

    @Implements(ZOhayoo.class)
    public static class ShadowZOhayoo {
        @Implementation
        protected static void OnFailCallback(int i, String str) {
            call("OnFailCallback", i, str);
        }

        @Implementation
        protected static void OnLoginFail() {
            call("OnLoginFail");
        }

        @Implementation
        protected static void OnLoginSuccess() {
            call("OnLoginSuccess");
        }

        @Implementation
        protected static void OnPayResult(int i) {
            call("OnPayResult", i);
        }

        @Implementation
        protected static void OnPaySupportResult() {
            call("OnPaySupportResult");
        }

        @Implementation
        protected static void OnShowAdFail() {
            call("OnShowAdFail");
        }

        @Implementation
        protected static void OnShowAdSuccess() {
            call("OnShowAdSuccess");
        }

        @Implementation
        protected static void SwitchAccountSuccess() {
            call("SwitchAccountSuccess");
        }

        @Implementation
        protected static void onAccountBinded() {
            call("onAccountBinded");
        }
    }

    @Implements(AndroidThreadManager.class)
    public static class ShadowAndroidThreadManager {
        @Implementation
        protected void fetchAndRunQueuedUIOperations(long nativeInstance) {
            call("fetchAndRunQueuedUIOperations", nativeInstance);
        }
    }

    @Implements(HelpshiftWrapper.class)
    public static class ShadowHelpshiftWrapper {
        @Implementation
        protected void onNewConversation(long nativePtr) {
            call("Helpshift.onNewConversation", nativePtr);
        }

        @Implementation
        protected void onSessionEnded(long nativePtr) {
            call("Helpshift.onSessionEnded", nativePtr);
        }

        @Implementation
        protected void receivedUnreadCount(long nativePtr, int num) {
            call("Helpshift.receivedUnreadCount", nativePtr, num);
        }
    }

    @Implements(HttpWorker.class)
    public static class ShadowHttpWorker {
        @Implementation
        protected static void onChunk(long cppInstance, byte[] data, int numRead) {
            call("HttpWorker.onChunk", cppInstance, numRead);
            synchronized (Engine.class) {
                if (!chunks.containsKey(cppInstance)) {
                    chunks.put(cppInstance, new ByteArrayOutputStream());
                }
                chunks.get(cppInstance).write(data, 0, numRead);
            }
        }
    }

    @Implements(AndroidPreferences.class)
    public static class ShadowAndroidPreferences {
        @Implementation
        protected static void onInt(long visitorPtr, String k, int v) {
            call("Preferences.onInt", visitorPtr, k, v);
        }

        @Implementation
        protected static void onString(long visitorPtr, String k, String v) {
            call("Preferences.onString", visitorPtr, k, v);
        }

        @Implementation
        protected static void onBool(long visitorPtr, String k, boolean v) {
            call("Preferences.onBool", visitorPtr, k, v);
        }

        @Implementation
        protected static void onFloat(long visitorPtr, String k, float v) {
            call("Preferences.onFloat", visitorPtr, k, v);
        }

        @Implementation
        protected static void onLong(long visitorPtr, String k, long v) {
            call("Preferences.onLong", visitorPtr, k, v);
        }

        @Implementation
        protected static void onDouble(long visitorPtr, String k, double v) {
            call("Preferences.onDouble", visitorPtr, k, v);
        }
    }

    @Implements(LowMemoryListener.class)
    public static class ShadowLowMemoryListener {
        @Implementation
        protected void onMemoryWarning(long nativeInstance, int memoryPressure) {
            call("Memory.onMemoryWarning", nativeInstance, memoryPressure);
        }
    }

    /**
     * Google Play services, the device app that answers AdvertisingIdClient, is not on this host:
     * the id is kept per install, and the limit comes from the device's limit_ad_tracking setting
     * (default 0, not limited).
     */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowAdvertisingIdClient {
        /**
         * This answers at once on any thread and never throws, unlike the real client, which
         * blocks on Google Play services, throws IllegalStateException when called on the main
         * thread and throws when the services are not available.
         */
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            SharedPreferences store = context.getSharedPreferences("play-services", Context.MODE_PRIVATE);
            if (!store.contains("adId")) {
                store.edit().putString("adId", UUID.randomUUID().toString()).commit();
            }
            boolean limited = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
            return new AdvertisingIdClient.Info(store.getString("adId", null), limited);
        }
    }
}
