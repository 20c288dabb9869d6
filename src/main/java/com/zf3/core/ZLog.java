/*
 * A static logging front end that passes every message to one of five native sinks, one per
 * severity (verbose, debug, info, warning, error). Each severity has a long name, a "tagged" long
 * name and a one-letter alias, and all of them lead to the same native call. Overloads without a
 * tag send an empty tag. Overloads with a Throwable add its Android stack trace after a newline.
 * The native methods must be linked before the first log call, or Java throws
 * UnsatisfiedLinkError.
 */
package com.zf3.core;

import android.util.Log;

public class ZLog {


    /**
     * Shared tag values that callers pass as the tag argument so that log lines from one subsystem
     * carry the same label.
     */
    public static final String TagAchievements = "Achievements";
    public static final String TagPreferences = "Preferences";
    public static final String TagBilling = "Billing";
    public static final String TagInput = "Input";
    public static final String TagLifecycle = "Lifecycle";
    public static final String TagNetwork = "Network";
    public static final String TagThreads = "Threads";
    public static final String TagNotifications = "Notifications";
    public static final String TagMemory = "Memory";
    public static final String TagSound = "Sound";
    public static final String TagAds = "Ads";
    public static final String TagAnalytics = "Analytics";


    /**
     * Verbose level, untagged: the message goes to the native verbose sink unchanged, with an
     * empty tag.
     */
    public static void trace(String message) {
        logVerbose("", message);
    }

    public static void trace(String message, Throwable t) {
        // For example, a message of "load failed" with an IOException becomes "load failed", a
        // newline, then the exception line and its "at" frames. Log.getStackTraceString returns an
        // empty string for a null Throwable, so the result then just ends with the newline.
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logVerbose("", formattedMessage);
    }

    /**
     * The tag is passed through unchanged, so a null tag reaches the native side as null.
     */
    public static void taggedTrace(String tag, String message) {
        logVerbose(tag, message);
    }

    public static void taggedTrace(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logVerbose(tag, formattedMessage);
    }

    /**
     * One-letter alias for trace; the single-argument form logs with an empty tag, the same as
     * trace(message).
     */
    public static void t(String message) {
        logVerbose("", message);
    }

    public static void t(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logVerbose("", formattedMessage);
    }

    /**
     * This two-String overload treats the first argument as the tag, unlike the single-String
     * trace form, so t("x", "y") logs "y" under tag "x".
     */
    public static void t(String tag, String message) {
        logVerbose(tag, message);
    }

    public static void t(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logVerbose(tag, formattedMessage);
    }

    /**
     * Debug level: debug, taggedDebug and d mirror the verbose group, with the same tag and
     * stack-trace handling, but go to logDebug.
     */
    public static void debug(String message) {
        logDebug("", message);
    }

    public static void debug(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logDebug("", formattedMessage);
    }

    public static void taggedDebug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void taggedDebug(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logDebug(tag, formattedMessage);
    }

    public static void d(String message) {
        logDebug("", message);
    }

    public static void d(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logDebug("", formattedMessage);
    }

    /**
     * As with t, the two-String form of d treats its first argument as the tag.
     */
    public static void d(String tag, String message) {
        logDebug(tag, message);
    }

    public static void d(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logDebug(tag, formattedMessage);
    }

    /**
     * Info level: info, taggedInfo and i go to logInfo and follow the same overload pattern.
     */
    public static void info(String message) {
        logInfo("", message);
    }

    public static void info(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logInfo("", formattedMessage);
    }

    public static void taggedInfo(String tag, String message) {
        logInfo(tag, message);
    }

    public static void taggedInfo(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logInfo(tag, formattedMessage);
    }

    public static void i(String message) {
        logInfo("", message);
    }

    public static void i(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logInfo("", formattedMessage);
    }

    public static void i(String tag, String message) {
        logInfo(tag, message);
    }

    public static void i(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logInfo(tag, formattedMessage);
    }

    /**
     * Warning level: warn, taggedWarn and w go to logWarning.
     */
    public static void warn(String message) {
        logWarning("", message);
    }

    public static void warn(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logWarning("", formattedMessage);
    }

    public static void taggedWarn(String tag, String message) {
        logWarning(tag, message);
    }

    public static void taggedWarn(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logWarning(tag, formattedMessage);
    }

    public static void w(String message) {
        logWarning("", message);
    }

    public static void w(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logWarning("", formattedMessage);
    }

    public static void w(String tag, String message) {
        logWarning(tag, message);
    }

    public static void w(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logWarning(tag, formattedMessage);
    }

    /**
     * Error level: error, taggedError and e go to logError.
     */
    public static void error(String message) {
        logError("", message);
    }

    public static void error(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logError("", formattedMessage);
    }

    public static void taggedError(String tag, String message) {
        logError(tag, message);
    }

    public static void taggedError(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logError(tag, formattedMessage);
    }

    public static void e(String message) {
        logError("", message);
    }

    public static void e(String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logError("", formattedMessage);
    }

    public static void e(String tag, String message) {
        logError(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        String formattedMessage = String.format("%s\n%s", message, Log.getStackTraceString(t));
        logError(tag, formattedMessage);
    }

    /**
     * Implemented in native code; these five methods are the only way any ZLog call leaves Java.
     */
    private native static void logError(String tag, String message);

    private native static void logWarning(String tag, String message);

    private native static void logInfo(String tag, String message);

    private native static void logDebug(String tag, String message);

    private native static void logVerbose(String tag, String message);
}
