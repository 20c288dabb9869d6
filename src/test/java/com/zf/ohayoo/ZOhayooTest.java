/*
 * Tests ZOhayoo's static API against a GameActivity launched with consent already stored, reading
 * outcomes from three logs: SDK calls (UnifySdk), analytics events (AppLog) and engine callbacks
 * (Engine). settle drains the game thread and then the main looper so both have finished before
 * assertions. System properties named unifysdk.* choose the SDK outcome and channel per test, and
 * endProcess clears them afterwards.
 */
package com.zf.ohayoo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.ss.unifysdk.usdk.ZjSdkApi;
import com.zf.GameActivity;
import com.zf.GamePlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZOhayooTest {
    private GameActivity activity;

    @Before
    public void setUp() {
        GamePlayer.skipConsent();
        activity = GamePlayer.launch().get();
    }

    @After
    public void tearDown() {
        GamePlayer.endProcess();
    }

    private static void settle() {
        GamePlayer.awaitGameThread();
        GamePlayer.idle();
    }

    /**
     * Returns the newest AppLog entry; with nothing logged yet it throws
     * IndexOutOfBoundsException.
     */
    private static String lastEvent() {
        List<String> events = GamePlayer.log("AppLog");
        return events.get(events.size() - 1);
    }

    @Test
    public void loginBindsRoleVerifiesRealNamePreloadsAnAdAndReportsSuccess() {
        ZOhayoo.Login();
        settle();
        assertTrue(GamePlayer.engine().contains("OnLoginSuccess()"));
        List<String> sdk = GamePlayer.log("UnifySdk");
        assertTrue(sdk.contains("registerAntiAddictionCallback"));
        // The role is bound in the very next SDK call after login succeeds.
        assertTrue(sdk.get(sdk.indexOf("login succeeded") + 1).startsWith("bindRole roleId_"));
        // A first login checks real-name status with -1 and then runs verification.
        assertTrue(sdk.containsAll(Arrays.asList("checkRealNameVerified -1", "doRealNameVerified")));
        assertTrue(GamePlayer.log("AppLog").contains("onEventV3 ohayoo_game_init {\"initid\":3,\"initname\":\"SDK登陆完成\","
                + "\"initresult\":0,\"initerror\":\"\",\"network\":\"UNKNOW\"}"));
        assertTrue(ZOhayoo.GetAdIsReady());
        String openId = ZOhayoo.GetOpenId();
        String token = ZOhayoo.GetToken();
        // The open id is kept in the unifysdk preferences.
        assertEquals(activity.getSharedPreferences("unifysdk", 0).getString("openId", null), openId);

        // As a visitor the real-name check is made with 1; a later normal login checks with 0,
        // finds the role already bound (an extra ZOhayoo log line), keeps the open id and gets a
        // new token.
        System.setProperty("unifysdk.visitor", "true");
        ZOhayoo.Login();
        settle();
        assertTrue(GamePlayer.log("UnifySdk").contains("checkRealNameVerified 1"));
        assertTrue(ZOhayoo.GetIsVisitor());

        System.clearProperty("unifysdk.visitor");
        ZOhayoo.Login();
        settle();
        assertTrue(GamePlayer.log("UnifySdk").contains("checkRealNameVerified 0"));
        assertFalse(ZOhayoo.GetIsVisitor());
        assertTrue(GamePlayer.log("ZOhayoo").contains("已经绑定过"));
        assertEquals(openId, ZOhayoo.GetOpenId());
        assertNotEquals(token, ZOhayoo.GetToken());
    }

    @Test
    public void loginIsRetriedAfterAFailAndLaterAfterACancel() throws Exception {
        // The listed outcomes are used one per attempt: fail, then cancel, then success, and the
        // callback is registered again before each retry.
        System.setProperty("unifysdk.login", "fail,cancel");
        ZOhayoo.Login();
        // Retries take real time, so waitFor polls the engine log for up to 8 seconds, sleeping 50
        // ms and idling between checks.
        GamePlayer.waitFor("Engine", "OnLoginSuccess()", 8);
        List<String> sdk = GamePlayer.log("UnifySdk");
        int fail = sdk.indexOf("login fail");
        // The five entries must be consecutive, starting at the failure.
        assertEquals(Arrays.asList("login fail", "registerAntiAddictionCallback", "login cancel",
                "registerAntiAddictionCallback", "login succeeded"), sdk.subList(fail, fail + 5));
    }

    @Test
    public void payParsesThePayloadAndAnswersUnpaidUnlessApproved() {
        // The payload is a list of JSON-style fields without braces; total_amount appears twice,
        // and the expected price 12 shows the later value wins.
        String payload = "\"custom_callback_info\":\"order1\",\"total_amount\":\"6\",\"subject\":\"Gems\","
                + "\"product_id\":\"p1\",\"notify_url\":\"http://pay.test/n\",\"sign_type\":\"RSA\",\"total_amount\":\"12\"";
        ZOhayoo.GoPay(payload);
        settle();
        // As traced: custom_callback_info gives cpOrderId and extend, subject gives productName,
        // sign_type's value appears as productDesc, and notify_url gives cpNotifyUrl.
        assertTrue(GamePlayer.log("UnifySdk").contains("pay cpOrderId=order1 price=12 productDesc=RSA productName=Gems "
                + "productId=p1 cpNotifyUrl=http://pay.test/n extend=order1 unpaid"));
        assertEquals(Collections.singletonList("OnPayResult(-1)"), payResults());

        // Approving the next payment makes the SDK report the order complete and the engine get
        // OnPayResult(0) instead of -1.
        ZjSdkApi.approveNextPayment();
        ZOhayoo.GoPay(payload);
        settle();
        assertTrue(GamePlayer.log("UnifySdk").contains("reportOrderComplete [order1]"));
        assertEquals(Arrays.asList("OnPayResult(-1)", "OnPayResult(0)"), payResults());

        try {
            // A decimal amount such as 6.00 is not parsed as an integer: the NumberFormatException
            // leaves GoPay and no third result is reported.
            ZOhayoo.GoPay("\"total_amount\":\"6.00\"");
            fail();
        } catch (NumberFormatException expected) {
            assertEquals(2, payResults().size());
        }
    }

    private static List<String> payResults() {
        List<String> results = new java.util.ArrayList<>();
        for (String call : GamePlayer.engine()) {
            if (call.startsWith("OnPayResult")) {
                results.add(call);
            }
        }
        return results;
    }

    @Test
    public void rewardAdsLoadOneAtATimeReportOncePerShowAndFailOnError() {
        ZOhayoo.Login();
        settle();
        // After login an ad is ready; showing it reports success once, logs the loading notice and
        // leaves an ad ready again.
        ZOhayoo.ShowOhayooAd();
        settle();
        assertEquals(1, Collections.frequency(GamePlayer.engine(), "OnShowAdSuccess()"));
        assertFalse(GamePlayer.engine().contains("OnShowAdFail()"));
        assertTrue(GamePlayer.log("ZOhayoo").contains("广告正在加载中..."));
        assertTrue(ZOhayoo.GetAdIsReady());

        // With this channel set, a show reports one more success and also one failure.
        System.setProperty("unifysdk.channel", "huawei");
        ZOhayoo.ShowOhayooAd();
        settle();
        assertEquals(2, Collections.frequency(GamePlayer.engine(), "OnShowAdSuccess()"));
        assertEquals(1, Collections.frequency(GamePlayer.engine(), "OnShowAdFail()"));

        System.setProperty("unifysdk.adShowError", "5");
        ZOhayoo.ShowOhayooAd();
        settle();
        assertEquals(2, Collections.frequency(GamePlayer.engine(), "OnShowAdFail()"));
        assertFalse(ZOhayoo.GetAdIsReady());

        // A load error code keeps the ad from becoming ready after login, and the code appears as
        // ad_code in the last AppLog event.
        System.setProperty("unifysdk.adLoadError", "77");
        ZOhayoo.Login();
        settle();
        assertFalse(ZOhayoo.GetAdIsReady());
        assertTrue(lastEvent().contains("\"ad_code\":\"77\""));
    }

    @Test
    public void analyticsEventsTrackingAndIds() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("level", "3");
        ZOhayoo.LogEvent("level_up", params);
        assertEquals("onEventV3 level_up {\"level\":\"3\"}", lastEvent());

        // The string form is split on underscores into id, name, result, error and network; the
        // empty field in "3_login_0__wifi" gives an empty initerror.
        ZOhayoo.gameInitTracking("1_start_0_x_wifi");
        // The looper clock advances 1500 ms between the two calls, which is the timeinterval of
        // 1500 expected below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ZOhayoo.gameInitTracking("3_login_0__wifi");
        JSONObject tracked = new JSONObject(lastEvent().substring("onEventV3 ohayoo_game_init ".length()));
        assertEquals("login", tracked.getString("initname"));
        assertEquals("", tracked.getString("initerror"));
        assertEquals("wifi", tracked.getString("network"));
        assertEquals(1500, tracked.getLong("timeinterval"));

        // The five-argument form logs the fields as given, with no timeinterval.
        ZOhayoo.gameInitTracking(5, "ready", 1, "none", "4G");
        assertEquals("onEventV3 ohayoo_game_init {\"initid\":5,\"initname\":\"ready\",\"initresult\":1,"
                + "\"initerror\":\"none\",\"network\":\"4G\"}", lastEvent());
        ZOhayoo.gameLogOut("out", "device");
        assertEquals("onEventV3 ohayoo_game_init {\"initid\":0}", lastEvent());
        // Each # in the id becomes -, so 12#34#5 is set as 12-34-5.
        ZOhayoo.SetOhayooUserUniqueID("12#34#5");
        assertEquals("setUserUniqueID 12-34-5", lastEvent());
        assertEquals(AppLog.getDid(), ZOhayoo.GetDeviceId());
    }

    @Test
    public void channelAndPlayerStatus() {
        // With no channel property the channel is "default" and neither check is true; one channel
        // value makes IsHuaWei true and two others make IsVandO true.
        assertEquals("default", ZOhayoo.GetChannelId());
        assertFalse(ZOhayoo.IsHuaWei() || ZOhayoo.IsVandO());
        System.setProperty("unifysdk.channel", "huawei");
        assertTrue(ZOhayoo.IsHuaWei());
        System.setProperty("unifysdk.channel", "vivo");
        assertTrue(ZOhayoo.IsVandO());
        System.setProperty("unifysdk.channel", "oppo");
        assertTrue(ZOhayoo.IsVandO());

        // The player fields are plain statics read back by the getters; with them set,
        // GetIsIdentifyValidated is true.
        ZOhayoo.userMobile = "13800000000";
        ZOhayoo.userIdentifyCode = "id-code";
        ZOhayoo.userIdentifyName = "name";
        assertEquals(Arrays.asList("13800000000", "id-code", "name"),
                Arrays.asList(ZOhayoo.GetUserMobile(), ZOhayoo.GetUserIdentifyCode(), ZOhayoo.GetUserIdentifyName()));
        assertTrue(ZOhayoo.GetIsIdentifyValidated());
        ZOhayoo.isSwitchAccount();
        assertTrue(ZOhayoo.isSwitch);
    }

    @Test
    public void channelExitFinishesThenEndsTheProcess() {
        // An exit handled by the channel finishes the activity at once and ends the process within
        // 100 ms of looper time.
        System.setProperty("unifysdk.channelExit", "true");
        ZOhayoo.ExitGame();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void gameExitAsksFirst() {
        // Otherwise an AlertDialog asks first: the negative button only closes it, and the
        // positive one ends the process.
        ZOhayoo.ExitGame();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GamePlayer.idle();
        assertFalse(dialog.isShowing());

        ZOhayoo.ExitGame();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        GamePlayer.idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
