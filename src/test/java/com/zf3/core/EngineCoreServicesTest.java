/*
 * Runs ZLog, ServiceLocator, AndroidThreadManager and LowMemoryListener under Robolectric. ZLog
 * output is checked through ShadowLog. The services report to the engine as strings recorded by
 * GamePlayer. Work sent to the game thread is read only after GamePlayer.awaitGameThread(), and
 * posted UI work only after GamePlayer.idle(), so each assertion comes after its matching wait.
 */
package com.zf3.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.ContextWrapper;
import android.os.Debug;
import android.util.Log;

import com.zf.GamePlayer;
import com.zf3.memory.LowMemoryListener;
import com.zf3.threads.AndroidThreadManager;
import com.zf3.threads.IThreadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging, the service locator, threads and memory warnings, as the engine uses them. */
@RunWith(RobolectricTestRunner.class)
public class EngineCoreServicesTest {

    /**
     * JUnit runs this after every test, passing or failing, so GamePlayer.endProcess() is reached
     * even when an assertion throws.
     */
    @After
    public void tearDown() {
        GamePlayer.endProcess();
    }

    /**
     * Returns the newest ShadowLog entry. With no entries, get(-1) throws
     * IndexOutOfBoundsException, so call this only after something was logged.
     */
    private static ShadowLog.LogItem lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        return logs.get(logs.size() - 1);
    }

    @Test
    public void everyLevelReachesItsSinkAndAThrowableFollowsTheMessage() {
        ZLog.trace("v");
        // Calls without a tag, such as trace and info, log with an empty tag, which is why nothing
        // stands between '/' and '|' in the expected string. The level is compared as Log's
        // integer constant.
        assertEquals(Log.VERBOSE + "/|v", lastLog().type + "/" + lastLog().tag + "|" + lastLog().msg);
        ZLog.d("Tag", "d");
        assertEquals(Log.DEBUG + "/Tag|d", lastLog().type + "/" + lastLog().tag + "|" + lastLog().msg);
        ZLog.info("i");
        assertEquals(Log.INFO + "/|i", lastLog().type + "/" + lastLog().tag + "|" + lastLog().msg);
        // ZLog.TagNetwork carries the tag text "Network".
        ZLog.taggedWarn(ZLog.TagNetwork, "w");
        assertEquals(Log.WARN + "/Network|w", lastLog().type + "/" + lastLog().tag + "|" + lastLog().msg);
        // With a throwable, the message is followed by a newline and the exception's stack trace
        // text, so the check stops at the first "\tat " frame, whose contents vary.
        ZLog.e("Tag", "failed", new IllegalStateException("boom"));
        assertEquals(Log.ERROR, lastLog().type);
        assertTrue(lastLog().msg.startsWith("failed\njava.lang.IllegalStateException: boom\n\tat "));
    }

    @Test
    public void locatorFindsByExactTypeAndCleanupKeepsTheApplication() {
        ServiceLocator locator = ServiceLocator.instance();
        ArrayList<String> list = new ArrayList<>();
        locator.set(list);
        // set(Object) files the entry under its runtime class, and get matches that class exactly.
        // A supertype such as List finds nothing until the same object is registered under List
        // explicitly.
        assertSame(list, locator.get(ArrayList.class));
        assertNull(locator.get(List.class));
        locator.set(List.class, list);
        assertSame(list, locator.get(List.class));
        // Setting null under a type leaves get returning null for it.
        locator.set(List.class, null);
        assertNull(locator.get(List.class));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        locator.setApplication(RuntimeEnvironment.getApplication());
        locator.setActivity(activity);
        // With no explicit global context, the activity's application context is reported.
        assertSame(activity.getApplicationContext(), locator.getGlobalContext());
        ContextWrapper context = new ContextWrapper(activity);
        // An explicitly set global context wins: calling setActivity again afterwards does not
        // replace it.
        locator.setGlobalContext(context);
        locator.setActivity(activity);
        assertSame(context, locator.getGlobalContext());

        // cleanup drops the activity, the global context and the typed entries, but keeps the
        // application set earlier.
        locator.cleanup();
        assertNull(locator.getActivity());
        assertNull(locator.getGlobalContext());
        assertNull(locator.get(ArrayList.class));
        assertSame(RuntimeEnvironment.getApplication(), locator.getApplication());
    }

    @Test
    public void uiCallbacksReachTheEngineUntilCleanupAndGameWorkNeedsAView() {
        AndroidThreadManager manager = new AndroidThreadManager(7);
        // The constructor registers the manager in the locator under IThreadManager.
        assertSame(manager, ServiceLocator.instance().get(IThreadManager.class));
        manager.requestUICallback();
        GamePlayer.idle();
        // This second request is made before cleanup and only runs after it. There is a single
        // engine call, carrying the 7 given to the constructor, which shows that work still queued
        // at cleanup never reaches the engine.
        manager.requestUICallback();
        manager.cleanup();
        GamePlayer.idle();
        assertEquals(Collections.singletonList("fetchAndRunQueuedUIOperations(7)"), GamePlayer.engine());

        // Array slots let the anonymous runnables record that they ran, since captured locals must
        // be effectively final.
        final boolean[] ran = new boolean[2];
        manager.runOnUIThread(new Runnable() {
            public void run() {
                ran[0] = true;
            }
        });
        manager.runOnGameThread(new Runnable() {
            public void run() {
                ran[1] = true;
            }
        });
        // The UI runnable runs, while the game-thread one is refused and logged under the Threads
        // tag. This test never calls GamePlayer.launch(), unlike the memory test.
        GamePlayer.idle();
        assertTrue(ran[0]);
        assertFalse(ran[1]);
        assertTrue(GamePlayer.log("Threads").contains("Failed to run operation on the GL thread."));
    }

    /** The process's native heap, which the host here leaves at 0. */
    @Implements(Debug.class)
    public static class ShadowNativeHeap {
        /**
         * Static, so the test can change the reported heap between checks. While this shadow is
         * configured, Robolectric answers Debug.getNativeHeapSize from it.
         */
        static long size;

        @Implementation
        protected static long getNativeHeapSize() {
            return size;
        }
    }

    @Test
    @Config(shadows = ShadowNativeHeap.class)
    public void memoryWarningsReachTheEngineOnTheGameThreadUntilInvalidated() {
        // Launching gives the locator an activity, which the test needs later to reach the
        // activity manager.
        GamePlayer.skipConsent();
        GamePlayer.launch();
        LowMemoryListener listener = new LowMemoryListener(5);
        // Each pair is a trim level and the severity the listener must pass on: COMPLETE and
        // RUNNING_CRITICAL give 3, MODERATE and RUNNING_LOW give 2, RUNNING_MODERATE and
        // BACKGROUND give 1, and UI_HIDDEN gives 0. An unknown level gives -1.
        int[][] levels = {{ComponentCallbacks2.TRIM_MEMORY_COMPLETE, 3}, {ComponentCallbacks2.TRIM_MEMORY_MODERATE, 2},
                {ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, 3}, {ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, 2},
                {ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, 1}, {ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, 1},
                {ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, 0}, {12345, -1}};
        for (int[] level : levels) {
            RuntimeEnvironment.getApplication().onTrimMemory(level[0]);
            GamePlayer.awaitGameThread();
            List<String> engine = GamePlayer.engine();
            assertEquals("Memory.onMemoryWarning(5, " + level[1] + ")", engine.get(engine.size() - 1));
        }
        RuntimeEnvironment.getApplication().onLowMemory();
        GamePlayer.awaitGameThread();
        // onLowMemory also sends severity 3, so together with COMPLETE and RUNNING_CRITICAL the
        // count of that record is 3.
        assertEquals(3, Collections.frequency(GamePlayer.engine(), "Memory.onMemoryWarning(5, 3)"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ServiceLocator.instance().getActivity()
                .getSystemService(Activity.ACTIVITY_SERVICE);
        memory.totalMem = 1000;
        shadowOf(activityManager).setMemoryInfo(memory);
        // With totalMem 1000, a native heap of 501 yields severity 3, 500 yields 2 and 400 yields
        // 1, while 250 sends no warning at all.
        long[][] heaps = {{501, 3}, {500, 2}, {400, 1}, {250, 0}};
        for (long[] heap : heaps) {
            ShadowNativeHeap.size = heap[0];
            // Only the records added by this check are compared, by slicing from the size taken
            // before it.
            int before = GamePlayer.engine().size();
            listener.checkMemoryConsumption();
            GamePlayer.awaitGameThread();
            List<String> warnings = GamePlayer.engine().subList(before, GamePlayer.engine().size());
            assertEquals(heap[1] == 0 ? Collections.<String>emptyList()
                    : Collections.singletonList("Memory.onMemoryWarning(5, " + heap[1] + ")"), warnings);
        }
        // A total of 0 stops the check with a log message.
        memory.totalMem = 0;
        shadowOf(activityManager).setMemoryInfo(memory);
        listener.checkMemoryConsumption();
        assertTrue(GamePlayer.log("Memory").contains("Can't check memory status - total memory size can't be 0."));

        int warnings = GamePlayer.engine().size();
        // After invalidate, the listener logs and drops warnings. A fresh listener with no thread
        // manager registered drops them too, so the count of engine records must not grow.
        listener.invalidate();
        listener.onLowMemory();
        ServiceLocator.instance().set(IThreadManager.class, null);
        new LowMemoryListener(6).onLowMemory();
        GamePlayer.awaitGameThread();
        assertEquals(warnings, GamePlayer.engine().size());
        assertTrue(GamePlayer.log("Memory").contains("Received a memory warning, but listener is already dead."));
        assertTrue(GamePlayer.log("Memory").contains("Can't pass memory warning - thread manager is absent or dead."));
    }
}
