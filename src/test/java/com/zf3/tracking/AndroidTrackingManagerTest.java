/*
 * Checks that AndroidTrackingManager refuses tracking and gives an empty id while no activity
 * runs, and that once the game is launched it allows tracking and returns the id that the
 * advertising-id lookup saved in the "play-services" preferences.
 */
package com.zf3.tracking;

import android.app.Activity;

import com.zf.GamePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidTrackingManagerTest {

    @After
    public void tearDown() {
        GamePlayer.endProcess();
    }

    @Test
    public void trackingAnswersFromTheAdvertisingIdOnceLoaded() throws InterruptedException {
        AndroidTrackingManager withoutActivity = new AndroidTrackingManager();
        assertFalse(withoutActivity.isTrackingAllowed());
        assertEquals("", withoutActivity.identifierForAdvertising());

        GamePlayer.skipConsent();
        Activity activity = GamePlayer.launch().get();
        AndroidTrackingManager tracking = new AndroidTrackingManager();
        // The id arrives later, so this polls up to 100 times at 50 ms each, about 5 seconds,
        // calling GamePlayer.idle between waits.
        for (int i = 0; i < 100 && !tracking.isTrackingAllowed(); i++) {
            Thread.sleep(50);
            GamePlayer.idle();
        }
        assertTrue(tracking.isTrackingAllowed());
        assertEquals(activity.getSharedPreferences("play-services", 0).getString("adId", null),
                tracking.identifierForAdvertising());
    }
}
