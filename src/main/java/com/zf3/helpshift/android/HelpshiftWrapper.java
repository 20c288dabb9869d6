/*
 * Connects native game code to the Helpshift support SDK. Native code constructs an instance with
 * its own pointer; the constructor registers it in ServiceLocator and, when an activity exists,
 * installs it as the SDK delegate. Calls to set the user, set the language and get the unread
 * count are posted to the UI thread through the IThreadManager from ServiceLocator. The FAQ and
 * conversation screens open directly on the calling thread using the activity saved at
 * construction. SDK callbacks and results go back to native code on the game thread with the
 * stored pointer. Static methods take pushes and tokens from broadcast receivers, and cleanup
 * reverses the constructor's registration.
 */
package com.zf3.helpshift.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.threads.IThreadManager;

import java.io.File;
import java.util.HashMap;

public class HelpshiftWrapper implements Support.Delegate {

    /**
     * A no-op entry point.
     */
    public static void init() 
    {
        // Does nothing
    }

    /**
     * Always true, so the isSupported checks elsewhere in this class never stop execution.
     */
    public static boolean isSupported() {
        return true;
    }

    private static final String TAG = "HelpshiftWrapper";

    // Reference to game native class
    private long m_nativeInstance;

    // Reference to the game activity (could be null at start)
    private Activity m_activity;

    /**
     * The activity is read once here, so an activity set in ServiceLocator later is not seen by
     * this instance. Registration happens before the activity check, so the wrapper can be found
     * even when no delegate was installed.
     */
    public HelpshiftWrapper(long nativePtr) {

        // Set the native class pointer
        m_nativeInstance = nativePtr;

        // Set the activity
        m_activity = ServiceLocator.instance().getActivity();

        // Register with ServiceLocator
        ServiceLocator.instance().set(HelpshiftWrapper.class, this);

        // Check for existence of activity
        if (m_activity == null)
            return;

        // Check if supported
        if (!isSupported())
            return;

        // Install delegate
        Support.setDelegate(this);

    }

    /**
     * The bundle must be non-null: an intent without extras gives a null bundle, and that throws
     * NullPointerException on getString.
     */
    static void onReceiveMessage(Context context, Bundle bundle) {

        if (!isSupported())
            return;

        // Only handle pushes that originate from Helpshift
        String origin = bundle.getString("origin");
        // Pushes without an "origin" of exactly "helpshift" are ignored.
        if (origin != null && origin.equals("helpshift")) {
            Core.handlePush(context, bundle);
        }

    }

    static void onReceiveToken(Context context, String token) {

        if (!isSupported())
            return;

        Core.registerDeviceToken(context, token);

    }

    /**
     * The game-thread runnables read m_nativeInstance when they run, not when they are posted, so
     * callbacks still queued after cleanup pass 0 to native code. Storing null in ServiceLocator
     * makes later lookups of HelpshiftWrapper return null.
     */
    public void cleanup() {

        // Clear native reference
        m_nativeInstance = 0;

        // Remove from ServiceLocator
        ServiceLocator.instance().set(HelpshiftWrapper.class, null);

        // Remove delegate
        Support.setDelegate(null);

        // Clear game activity reference
        m_activity = null;

    }

    public void setUserId(final String userId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Logs in a user identified only by the given ID; the builder's second argument is
                // null.
                HelpshiftUser user = new HelpshiftUser.Builder(userId, null).build();
                Core.login(user);

            }
        });
    }

    public void setLanguage(final String lang) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Support.setSDKLanguage(lang);

            }
        });
    }

    /**
     * The metadata is copied into a new map, and a null map throws NullPointerException here.
     * canContactUs set to true allows contact always; false allows it only after viewing FAQs.
     */
    private ApiConfig generateConfig(boolean canContactUs, boolean fullPrivacy, HashMap<String, String> metadata,
                                     String[] tags) {

        Metadata fullMetadata = new Metadata(new HashMap<String, String>(metadata), tags);

        ApiConfig.Builder configBuilder = new ApiConfig.Builder()
                .setEnableContactUs((canContactUs) ? Support.EnableContactUs.ALWAYS : Support.EnableContactUs.AFTER_VIEWING_FAQS)
                .setEnableFullPrivacy(fullPrivacy)
                .setCustomMetadata(fullMetadata);

        return configBuilder.build();

    }

    /**
     * Unlike setUserId, this runs on the caller's thread and uses the activity captured in the
     * constructor, which is null if none existed then.
     */
    public void showFaqs(boolean canContactUs, boolean fullPrivacy, HashMap<String, String> metadata, String[] tags) {

        ZLog.taggedInfo(TAG, "ShowFaq: contact " + canContactUs + ", privacy " + fullPrivacy + ", metadata: " + metadata);

        Support.showFAQs(m_activity, generateConfig(canContactUs, fullPrivacy, metadata, tags));

    }

    public void showFaqSection(boolean canContactUs, boolean fullPrivacy, HashMap<String, String> metadata, String[] tags, String sectionPublishId) {

        ZLog.taggedInfo(TAG,"ShowFaqSection #"+sectionPublishId+": contact "+canContactUs+", privacy "+fullPrivacy+", metadata: "+metadata);
        Support.showFAQSection(m_activity, sectionPublishId, generateConfig(canContactUs, fullPrivacy, metadata, tags));

    }

    public void showFaqPage(boolean canContactUs, boolean fullPrivacy, HashMap<String, String> metadata, String[] tags, String faqPublishId) {

        ZLog.taggedInfo(TAG,"ShowFaqPage #"+faqPublishId+": contact "+canContactUs+", privacy "+fullPrivacy+", metadata: "+metadata);
        Support.showSingleFAQ(m_activity, faqPublishId, generateConfig(canContactUs, fullPrivacy, metadata, tags));

    }

    public void showConversation() {

        ZLog.taggedInfo(TAG, "showConversation");

        Support.showConversation(m_activity);

    }

    @Override
    public void sessionBegan() {
        // Ignore
    }

    @Override
    public void sessionEnded() {
        // Ignore
    }

    /**
     * The issue ID is dropped; native code only learns that a conversation started.
     */
    @Override
    public void newConversationStarted(String newIssueId) {

        // Report back to native code
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                onNewConversation(m_nativeInstance);
            }
        });

    }

    @Override
    public void conversationEnded() {

        // Report back to native code
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                onSessionEnded(m_nativeInstance);
            }
        });

    }

    @Override
    public void userRepliedToConversation(String newMessage) {
        // Ignore
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
        // Ignore
    }

    @Override
    public void displayAttachmentFile(File downloadedFile) {
        // Ignore
    }

    @Override
    public void displayAttachmentFile(Uri fileUri) {
        // Ignore
    }

    @Override
    public void didReceiveNotification(int count) {
        // Ignore
    }

    @Override
    public void userClickOnAction(ActionType actionType, String url) {
        // Ignore
    }

    @Override
    public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason) {
        // Ignore
    }

    public void requestUnreadMessagesCount() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Both Handlers are built inside the UI-thread runnable, so they use that thread's
                // looper. The first one receives the count.
                Support.getNotificationCount(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        // The count arrives in a Bundle under "value". getInt gives 0 when the key
                        // is missing.
                        Bundle b = (Bundle)msg.obj;
                        final int value = b.getInt("value");

                        // The count is copied into a final local so that the game-thread runnable
                        // can capture it before it is passed to native code.
                        runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                receivedUnreadCount(m_nativeInstance, value);
                            }
                        });
                    }
                }, new Handler());

            }
        });
    }

    // **************************************************************************** //

    private void runOnGameThread(Runnable runnable) {

        // When no IThreadManager is registered, the runnable is dropped after an error log and
        // never runs.
        IThreadManager manager = ServiceLocator.instance().get(IThreadManager.class);
        if (manager != null) {
            manager.runOnGameThread(runnable);
        } else {
            ZLog.taggedError(TAG, "Thread manager is not set.");
        }

    }

    /**
     * Same lookup as runOnGameThread, but posts to the UI thread.
     */
    private void runOnUiThread(Runnable runnable) {

        IThreadManager manager = ServiceLocator.instance().get(IThreadManager.class);
        if (manager != null) {
            manager.runOnUIThread(runnable);
        } else {
            ZLog.taggedError(TAG, "Thread manager is not set.");
        }

    }

    // Native interface
    private native void onNewConversation(long nativePtr);
    /**
     * Each native callback takes the pointer explicitly, so the native side works out its target
     * object from the value passed in.
     */
    private native void onSessionEnded(long nativePtr);
    private native void receivedUnreadCount(long nativePtr, int num);

}
