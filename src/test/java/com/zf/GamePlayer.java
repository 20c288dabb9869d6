package com.zf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.zf3.core.ServiceLocator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game in tests: launches the start activity as Android would, waits for the game
 * thread, reads the log, and resets what the end of the process would.
 */
public class GamePlayer {

    public static ActivityController<GameActivity> launch() {
        return launch(GameActivity.class, null);
    }

    public static <T extends ZActivity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        controller.create().start().resume().visible();
        idle();
        return controller;
    }

    /** As after an earlier launch whose player agreed to the policy. */
    public static void skipConsent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cats", 0).edit().putBoolean("agree", false).commit();
    }

    public static void agreeToPolicy() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        awaitGameThread();
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the game thread has run everything queued on it so far. */
    public static void awaitGameThread() {
        final CountDownLatch done = new CountDownLatch(1);
        ServiceLocator.instance().get(GLSurfaceView.class).queueEvent(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("the game thread did not run");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Messages logged under the tag, in order. */
    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** Waits (idling the main thread) until the message is logged under the tag. */
    public static void waitFor(String tag, String message, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !log(tag).contains(message); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        assertTrue(message, log(tag).contains(message));
    }

    public static List<String> engine() {
        return log("Engine");
    }

    /** What the end of the process resets; the main activity is never destroyed in a test. */
    public static void endProcess() {
        idle();
        ZActivity.main = false;
        ServiceLocator.instance().cleanup();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("unifysdk.")) {
                System.clearProperty(key);
            }
        }
    }

    /** Records the events posted on the EventBus while registered. */
    public static class Events {
        public final List<Object> received = new ArrayList<>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(Object event) {
            received.add(event);
        }

        public boolean has(Class<?> type) {
            return last(type) != null;
        }

        public <T> T last(Class<T> type) {
            T last = null;
            for (Object event : received) {
                if (type.isInstance(event)) {
                    last = type.cast(event);
                }
            }
            return last;
        }

        public void unregister() {
            EventBus.getDefault().unregister(this);
        }
    }
}
