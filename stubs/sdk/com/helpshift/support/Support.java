package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;

/**
 * Stand-in for the support-chat SDK (not served by any registry). Logged under "Helpshift": it
 * keeps the delegate and the language, shows nothing, and reports the unread count that Core
 * keeps, which showing the conversation clears.
 */
public class Support {
    public enum EnableContactUs {
        ALWAYS,
        AFTER_VIEWING_FAQS,
    }

    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String newIssueId);

        void conversationEnded();

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(File downloadedFile);

        void displayAttachmentFile(Uri fileUri);

        void didReceiveNotification(int count);

        void userClickOnAction(ActionType actionType, String url);

        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);
    }

    /**
     * Kept but never called in this stub, whereas the real SDK reports session and conversation
     * events through the delegate.
     */
    private static Delegate delegate;

    public static void setDelegate(Delegate delegate) {
        Log.i("Helpshift", "setDelegate " + (delegate != null));
        Support.delegate = delegate;
    }

    public static void setSDKLanguage(String language) {
        Log.i("Helpshift", "setSDKLanguage " + language);
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        Log.i("Helpshift", "showFAQs " + config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, ApiConfig config) {
        Log.i("Helpshift", "showFAQSection " + sectionPublishId + " " + config);
    }

    public static void showSingleFAQ(Activity activity, String faqPublishId, ApiConfig config) {
        Log.i("Helpshift", "showSingleFAQ " + faqPublishId + " " + config);
    }

    public static void showConversation(Activity activity) {
        Log.i("Helpshift", "showConversation");
        Core.unreadCount = 0;
    }

    /**
     * The failure handler is never used here, and the count comes only from pushes handed to Core,
     * whereas the real SDK fetches the count from its server and can report failure.
     */
    public static void getNotificationCount(Handler success, Handler failure) {
        Bundle count = new Bundle();
        count.putInt("value", Core.unreadCount);
        Message message = success.obtainMessage();
        message.obj = count;
        success.sendMessage(message);
    }
}
