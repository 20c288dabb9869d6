/*
 * Drives the support-chat wrapper and the push service together on a launched game. A new push
 * token reaches both the event bus and the chat. A push counts as unread only when its origin
 * field marks it as a chat push. Screen requests and delegate callbacks are checked through
 * GamePlayer's log and engine records.
 */
package com.zf3.helpshift.android;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zf.GamePlayer;
import com.zf3.core.ServiceLocator;
import com.zf3.notifications.FirebaseMessagingService;
import com.zf3.notifications.events.InstanceIdTokenReceived;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndSupportChatTest {
    /**
     * Collects events posted on the bus during a test. It is unregistered in tearDown before the
     * process ends.
     */
    private final GamePlayer.Events events = new GamePlayer.Events();

    @Before
    public void setUp() {
        GamePlayer.skipConsent();
        GamePlayer.launch();
    }

    @After
    public void tearDown() {
        events.unregister();
        GamePlayer.endProcess();
    }

    /**
     * Builds a push carrying an origin and an alert text. The origin decides whether the chat
     * counts it.
     */
    private static RemoteMessage message(String origin) {
        Bundle data = new Bundle();
        data.putString("origin", origin);
        data.putString("alert", "hello");
        return new RemoteMessage(data);
    }

    @Test
    public void tokenReachesTheBusAndTheChatAndOnlyChatPushesCountAsUnread() {
        HelpshiftWrapper chat = new HelpshiftWrapper(9);
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onNewToken("token-1");
        GamePlayer.idle();
        // After idle() lets the posted work run, the token appears both as an
        // InstanceIdTokenReceived event and as a device registration logged by the chat.
        assertEquals("token-1", events.last(InstanceIdTokenReceived.class).token);
        assertTrue(GamePlayer.log("Helpshift").contains("registerDeviceToken token-1"));

        service.onMessageReceived(message("helpshift"));
        // Of these two pushes only the chat one is counted, giving the unread count 1 reported for
        // instance 9.
        service.onMessageReceived(message("game"));
        GamePlayer.idle();
        chat.requestUnreadMessagesCount();
        // The engine record holds the count only once the UI work has run and the game thread has
        // been waited for, in that order.
        GamePlayer.idle();
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().contains("Helpshift.receivedUnreadCount(9, 1)"));

        // Opening the conversation clears the unread count, so the next request reports 0.
        chat.showConversation();
        chat.requestUnreadMessagesCount();
        GamePlayer.idle();
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().contains("Helpshift.receivedUnreadCount(9, 0)"));
    }

    @Test
    public void supportScreensGetTheBuiltConfigAndDelegateNewsReachesTheEngine() {
        HelpshiftWrapper chat = new HelpshiftWrapper(4);
        chat.setUserId("player-1");
        chat.setLanguage("fr");
        GamePlayer.idle();
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("level", "3");
        // The first flag chooses when contact is offered, with true giving ALWAYS and false giving
        // AFTER_VIEWING_FAQS. The second flag is passed as fullPrivacy. Metadata and tags appear
        // unchanged in the log.
        chat.showFaqs(true, false, metadata, new String[] {"vip"});
        chat.showFaqSection(false, true, metadata, new String[0], "s1");
        chat.showFaqPage(true, true, metadata, new String[] {"a", "b"}, "f1");
        assertTrue(GamePlayer.log("Helpshift").containsAll(Arrays.asList("setDelegate true", "login player-1",
                "setSDKLanguage fr", "showFAQs contactUs ALWAYS, fullPrivacy false, metadata {level=3} tags [vip]",
                "showFAQSection s1 contactUs AFTER_VIEWING_FAQS, fullPrivacy true, metadata {level=3} tags []",
                "showSingleFAQ f1 contactUs ALWAYS, fullPrivacy true, metadata {level=3} tags [a, b]")));

        chat.newConversationStarted("issue-1");
        chat.conversationEnded();
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().containsAll(Arrays.asList("Helpshift.onNewConversation(4)",
                "Helpshift.onSessionEnded(4)")));

        // cleanup removes the delegate and the locator entry. Callbacks made after it still reach
        // the engine, but with instance 0 instead of 4.
        chat.cleanup();
        assertTrue(GamePlayer.log("Helpshift").contains("setDelegate false"));
        assertNull(ServiceLocator.instance().get(HelpshiftWrapper.class));
        chat.conversationEnded();
        GamePlayer.awaitGameThread();
        assertTrue(GamePlayer.engine().contains("Helpshift.onSessionEnded(0)"));
    }
}
