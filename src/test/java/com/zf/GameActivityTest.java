package com.zf;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @After
    public void tearDown() {
        GamePlayer.endProcess();
    }

    @Test
    public void firstLaunchAsksForConsentThenInitResultReachesEngine() {
        GameActivity activity = GamePlayer.launch().get();
        assertTrue(GamePlayer.latestDialog().isShowing());
        assertEquals("不同意", GamePlayer.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(GamePlayer.log("Engine").contains("OnOhayooInitSuccess()"));

        GamePlayer.agreeToPolicy();

        assertTrue(GamePlayer.log("Engine").contains("OnOhayooInitSuccess()"));
        assertTrue(GamePlayer.log("UnifySdk").contains("onUserAgreed"));
        assertFalse(activity.getSharedPreferences("cats", 0).getBoolean("agree", true));
    }
}
