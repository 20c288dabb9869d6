/*
 * Robolectric tests that launch GameActivity through GamePlayer and check what reaches the engine
 * log (tag Engine), the SDK log (tag UnifySdk), the EventBus and the ServiceLocator. Calls to
 * ZView are queued on the GL thread, so each test calls awaitGameThread before reading the engine
 * log. Most tests first store consent with skipConsent so no policy dialog blocks the launch.
 * tearDown resets the static state a new process would start with, so each test begins as a first
 * launch.
 */
package com.zf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zf.pushes.ZPushes;
import com.zf3.core.ApplicationState;
import com.zf3.core.ServiceLocator;
import com.zf3.core.events.ActivityResultReceived;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.GameActivityOnStartCalled;
import com.zf3.core.events.GameActivityOnStopCalled;
import com.zf3.core.events.NewIntentReceived;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * JUnit builds a fresh test instance per test, so each test registers its own recorder on the
     * default EventBus; tearDown must unregister it or earlier recorders would keep collecting
     * events.
     */
    private final GamePlayer.Events events = new GamePlayer.Events();

    @After
    public void tearDown() {
        events.unregister();
        // ZActivity.main is static; clearing it here lets the next test's launch count as the
        // first instance instead of being finished like a second one.
        GamePlayer.endProcess();
    }

    @Test
    public void firstLaunchAsksForConsentThenInitResultReachesEngine() {
        // There is no skipConsent here, so the stored preference is absent and the launch shows
        // the policy dialog.
        GameActivity activity = GamePlayer.launch().get();
        assertTrue(GamePlayer.latestDialog().isShowing());
        // The negative button's text is compared exactly, so changing the dialog label breaks this
        // assertion.
        assertEquals("不同意", GamePlayer.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(GamePlayer.engine().contains("OnOhayooInitSuccess()"));

        GamePlayer.agreeToPolicy();

        assertTrue(GamePlayer.engine().contains("OnOhayooInitSuccess()"));
        assertTrue(GamePlayer.log("UnifySdk").contains("onUserAgreed"));
        // The preference is read with default true, so false proves that agreeing wrote the key.
        assertFalse(activity.getSharedPreferences("cats", 0).getBoolean("agree", true));
    }

    @Test
    public void decliningThePolicyEndsTheProcess() {
        GamePlayer.launch();
        GamePlayer.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle lets the main looper run what the click left queued before the process kill is
        // checked.
        GamePlayer.idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(GamePlayer.log("UnifySdk").contains("init succeeded"));
    }

    @Test
    public void launchShowsFullScreenKeptOnGameViewAndForwardsLifecycle() {
        GamePlayer.skipConsent();
        ActivityController<GameActivity> controller = GamePlayer.launch();
        GameActivity activity = controller.get();

        // The activity's content is a RelativeLayout whose first child must be the game view
        // itself.
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
        assertSame(activity.view, layout.getChildAt(0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertNull("consent was stored, so no dialog", GamePlayer.latestDialog());
        assertNotNull(ServiceLocator.instance().get(ApplicationState.class));

        // Pause, stop and restart each reach ZView as queued calls, so the GL thread is drained
        // before the engine log is read.
        controller.pause().stop().restart();
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().containsAll(java.util.Arrays.asList("ZView.onStart()", "ZView.onResume()",
                "ZView.onPause()", "ZView.onStop()", "ZView.onRestart()", "OnOhayooInitSuccess()")));
        assertTrue(GamePlayer.log("UnifySdk").containsAll(java.util.Arrays.asList("onStart", "onResume", "onPause",
                "onStop", "onRestart")));
        // Destroy is absent from this list because the activity is never destroyed here.
        for (Class<?> event : new Class<?>[] {GameActivityOnCreateCalled.class, GameActivityOnStartCalled.class,
                GameActivityOnResumeCalled.class, GameActivityOnPauseCalled.class, GameActivityOnStopCalled.class}) {
            assertTrue(event.getSimpleName(), events.has(event));
        }
    }

    @Test
    public void secondInstanceFinishesAtOnceAndForwardsNothing() {
        GamePlayer.skipConsent();
        GameActivity first = GamePlayer.launch().get();
        // While ZActivity.main is set, a second launch finishes at once without a view, keeps the
        // first activity in the ServiceLocator and forwards no lifecycle call to the SDK, so
        // onStart is logged once.
        GameActivity second = GamePlayer.launch().get();
        assertTrue(second.isFinishing());
        assertNull(second.view);
        assertSame(first, ServiceLocator.instance().getActivity());
        assertEquals(1, java.util.Collections.frequency(GamePlayer.log("UnifySdk"), "onStart"));
    }

    @Test
    public void initFailure907135003IsRetried() {
        GamePlayer.skipConsent();
        // This property makes the first init attempt fail with the given code; the two log lines
        // checked below show the failure followed by a retry that succeeds.
        System.setProperty("unifysdk.init", "907135003");
        GamePlayer.launch();
        GamePlayer.awaitGameThread();
        assertEquals(java.util.Arrays.asList("init failed: 907135003", "init succeeded"),
                GamePlayer.log("UnifySdk").subList(0, 2));
        assertTrue(GamePlayer.engine().contains("OnOhayooInitSuccess()"));
    }

    @Test
    public void initFailure7401OnHuaweiAsksToRetryOrQuit() {
        GamePlayer.skipConsent();
        // With this channel and code, init stops at a dialog instead of retrying, and only the
        // positive button's retry brings the init result to the engine.
        System.setProperty("unifysdk.channel", "huawei");
        System.setProperty("unifysdk.init", "7401");
        GamePlayer.launch();
        assertEquals("为提高您的游戏体验，请先同意华为联运隐私协议", shadowOf(GamePlayer.latestDialog()).getMessage().toString());
        assertFalse(GamePlayer.engine().contains("OnOhayooInitSuccess()"));

        GamePlayer.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the main looper and the game thread are drained before the engine log is read.
        GamePlayer.idle();
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().contains("OnOhayooInitSuccess()"));
    }

    @Test
    public void dontKeepActivitiesWarningSpeaksTheDeviceLanguageElseEnglish() {
        GamePlayer.skipConsent();
        // Setting ALWAYS_FINISH_ACTIVITIES to 1 turns on the developer option that destroys each
        // activity once the user leaves it, which the launch warns about in a dialog.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        // The default locale is JVM-wide, so the finally block puts it back for later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            GamePlayer.launch();
            assertEquals("Warnung", shadowOf(GamePlayer.latestDialog()).getTitle().toString());

            // The process state is reset so the second launch is a first instance again and shows
            // the warning once more.
            GamePlayer.endProcess();
            Locale.setDefault(new Locale("fi"));
            GamePlayer.launch();
            assertEquals("Warning", shadowOf(GamePlayer.latestDialog()).getTitle().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pushExtrasFillZPushesAndAStoredUnhandledPushWins() {
        GamePlayer.skipConsent();
        // At launch the intent is not itself a push but flags a stored one, and ZPushes keeps its
        // defaults until a new intent arrives.
        Intent launch = push("stored").putExtra("isPush", false).putExtra("hasUnhandledPush", true);
        ActivityController<GameActivity> controller = GamePlayer.launch(GameActivity.class, launch);
        assertEquals(ZPushes.PushType.None.ordinal(), ZPushes.pushType);
        assertEquals("", ZPushes.pushTitle);

        // On the next intent the stored push wins over the new one: the title comes from the
        // launch intent, and the hasUnhandledPush flag is cleared on that same Intent object.
        controller.newIntent(push("fresh"));
        assertEquals("stored", ZPushes.pushTitle);
        assertEquals(3, ZPushes.pushType);
        assertEquals(9, ZPushes.pushId);
        assertFalse(launch.getBooleanExtra("hasUnhandledPush", true));

        // With no stored push left, a later push fills ZPushes from its own extras.
        controller.newIntent(push("next"));
        assertEquals("next", ZPushes.pushTitle);
        assertEquals("message of next", ZPushes.pushMessage);

        // An intent without push extras resets the fields: pushId back to -1 and the message to
        // empty.
        controller.newIntent(new Intent());
        assertEquals(-1, ZPushes.pushId);
        assertEquals("", ZPushes.pushMessage);
    }

    /**
     * The pushType extra 3 shows up as ZPushes.pushType and the requestCode extra 9 as
     * ZPushes.pushId, and the message is built from the title.
     */
    private static Intent push(String title) {
        return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("isPush", true)
                .putExtra("pushType", 3).putExtra("requestCode", 9).putExtra("title", title)
                .putExtra("message", "message of " + title);
    }

    /**
     * Overrides the setUpIntentInterpreter hook with an interpreter that turns the "event" extra
     * into an event number, 0 when the extra is absent.
     */
    public static class InterpretingActivity extends GameActivity {
        @Override
        protected void setUpIntentInterpreter() {
            setIntentInterpreter(new AbstractIntentInterpreter() {
                @Override
                public int processIntent(Intent intent) {
                    return intent.getIntExtra("event", 0);
                }
            });
        }
    }

    @Test
    public void installedInterpreterQueuesItsEventOnTheView() {
        GamePlayer.skipConsent();
        // Both the launch intent (42) and a later new intent (7) go through the interpreter and
        // end up as ZView.addEvent calls.
        ActivityController<InterpretingActivity> controller = GamePlayer.launch(InterpretingActivity.class,
                new Intent().putExtra("event", 42));
        controller.newIntent(new Intent().putExtra("event", 7));
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().contains("ZView.addEvent(42)"));
        assertTrue(GamePlayer.engine().contains("ZView.addEvent(7)"));
    }

    @Test
    public void backActsOnlyAfterItsOwnKeyDownMenuReachesTheViewSearchIsSwallowed() {
        GamePlayer.skipConsent();
        GameActivity activity = GamePlayer.launch().get();
        // One BACK event object is passed for every key code below, so these assertions depend on
        // the activity going by the keyCode argument.
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // A key-up with no earlier key-down of its own does nothing, so the engine sees no back
        // press yet.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, key);
        GamePlayer.awaitGameThread();
        assertFalse(GamePlayer.engine().contains("ZView.onBackPressed()"));

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, key));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, key));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, key));
        // Search is consumed on both key-down and key-up, and onSearchRequested returns false so
        // no search is started.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, key));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_SEARCH, key));
        assertFalse(activity.onSearchRequested());
        GamePlayer.awaitGameThread();
        // Exactly one back press results: the key-down and key-up pair counts, the lone key-up
        // before it does not.
        assertEquals(1, java.util.Collections.frequency(GamePlayer.engine(), "ZView.onBackPressed()"));
        assertTrue(GamePlayer.engine().contains("ZView.onMenuPressed()"));
    }

    @Test
    public void accelerometerReadingsReachTheViewWhileResumed() throws Exception {
        GamePlayer.skipConsent();
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
        Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        ActivityController<GameActivity> controller = GamePlayer.launch();
        // The activity registers itself for the accelerometer once resumed.
        assertTrue(shadowOf(sensorManager).hasListener(controller.get(), accelerometer));

        SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {1f, 2f, 3f}).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
        GamePlayer.awaitGameThread();
        // The three axis values and a rotation of 0 are expected in the engine call.
        assertTrue(GamePlayer.engine().contains("ZView.onSensorChanged([1.0, 2.0, 3.0], 0)"));

        controller.pause();
        // Pausing must unregister the activity from every sensor.
        assertFalse(shadowOf(sensorManager).hasListener(controller.get()));
    }

    @Test
    public void activityResultsReachViewBusAndSdkAndCodeZeroEndsTheVideo() {
        GamePlayer.skipConsent();
        GameActivity activity = GamePlayer.launch().get();
        // Request code 5 is forwarded but does not end video playback; only code 0 does.
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        GamePlayer.awaitGameThread();
        assertFalse(GamePlayer.engine().contains("ZVideoActivity.nativePlaybackFinished()"));

        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().contains("ZVideoActivity.nativePlaybackFinished()"));
        // RESULT_OK is -1 and RESULT_CANCELED is 0, which gives the "5, -1" engine entry and the
        // "0 0" SDK entry; the last ActivityResultReceived on the EventBus carries code 0.
        assertTrue(GamePlayer.engine().contains("ZView.onActivityResult(5, -1, null)"));
        assertTrue(GamePlayer.log("UnifySdk").contains("onActivityResult 0 0"));
        assertEquals(0, events.last(ActivityResultReceived.class).requestCode);
    }

    @Test
    public void stateIntentsPermissionsAndDismissedDialogs() {
        GamePlayer.skipConsent();
        ActivityController<GameActivity> controller = GamePlayer.launch();
        GameActivity activity = controller.get();
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        // Restoring from an empty bundle must forward nothing, while restoring from the bundle
        // just saved forwards the engine's state, which here prints as an empty array.
        activity.onRestoreInstanceState(new Bundle());
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().contains("ZView.saveState()"));
        assertFalse(GamePlayer.engine().contains("ZView.restoreState([])"));
        activity.onRestoreInstanceState(state);

        controller.newIntent(new Intent("next"));
        activity.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().contains("ZView.restoreState([])"));
        assertTrue(GamePlayer.engine().contains("ZView.onNewIntent(Intent { act=next })"));
        assertTrue(events.has(NewIntentReceived.class));
        assertTrue(GamePlayer.log("UnifySdk").contains("onNewIntent Intent { act=next }"));
        assertTrue(GamePlayer.log("UnifySdk").contains("onRequestPermissionsResult 3 [p] [0]"));

        // The flags are cleared first, so the check below passes only if onDialogDismiss sets
        // fullscreen again within 500 ms of looper time.
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        activity.onDialogDismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }
}
