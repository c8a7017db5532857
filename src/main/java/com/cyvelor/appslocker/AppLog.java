/*
 * Static logging calls for debug, info, warning and error, each with an optional tag. Every method
 * body is empty, so calls return at once and the message is discarded; the constants hold a tag,
 * on/off switches and a file name.
 */
package com.cyvelor.appslocker;

public class AppLog {
    private static final String TAG = "AppsLocker";
    private static final boolean LOG_ENABLED = false;
    private static final String LOG_FILE_NAME = "applock.txt";

    private static final boolean LOG_TO_FILE_ENABLED = false;

    public static void logDebug(String message) {
    }

    public static void logDebugTagged(String tag, String message) {
    }

    public static void logInfo(String message) {
    }

    public static void logInfoTagged(String tag, String message) {
    }

    public static void logWarning(String message) {
    }

    public static void logWarningTagged(String tag, String message) {
    }

    public static void logError(String message) {
    }

    public static void logErrorTagged(String tag, String message) {
    }
}
