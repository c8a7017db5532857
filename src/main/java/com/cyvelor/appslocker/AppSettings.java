/*
 * Static getters and setters for app-wide settings kept in SharedPreferences, plus a check of the
 * system accessibility settings. Most values live in a preferences file named after the class,
 * reached through getPrefs. The first-locked flag, the close-settings count and the last
 * interstitial time live in the default shared preferences, so the two groups are stored
 * separately. Setters write with apply(), which updates memory at once and disk later. When a key
 * is absent, first run, app lock and the review prompt default to true; the other flags default to
 * false and the numbers to 0.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

public class AppSettings {
    private static final String FIRST_RUN_KEY = "first_run";
    private static final String NEW_PATTERN_LOCK_PRESSED_KEY = "new_pattern_lock_pressed";
    private static final String NEW_SETTINGS_PRESSED_KEY = "new_settings_pressed";
    private static final String APP_LOCK_SWITCH_KEY = "app_lock_switch";
    private static final String LAST_INTERSTITIAL_TIME_KEY = "last_interstitial_time";
    private static final String SET_SKIN_WHEN_LOCKING_KEY = "set_skin_when_locking";
    private static final String UNINSTALL_PROT_KEY = "uninstall_prot";
    private static final String ENTER_MAIN_COUNT_KEY = "enter_main_count";
    private static final String LOCK_TIMEOUT_KEY = "lock_timeout";
    private static final String FIRST_LOCKED_KEY = "first_locked";
    private static final String PROMPT_REVIEW_KEY = "prompt_review";
    public static final String PLACEHOLDER_KEY = "asdflasjdlfa";
    public static final int DEFAULT_INT = 0;
    private static final String CLOSE_SETTINGS_COUNT_KEY = "close_settings_count";
    /**
     * Set once by getPrefs and then shared by every method that reads or writes the class's own
     * file.
     */
    private static SharedPreferences prefs;

    /**
     * This counter is raised by AppListAdapter.onRateLater and is 0 if never set.
     */
    public static int getEnterMainCount(Context context) {
        return getPrefs(context).getInt(ENTER_MAIN_COUNT_KEY, 0);
    }

    /**
     * Reads the default shared preferences rather than the class's own file; setFirstLocked writes
     * to the same place.
     */
    public static boolean isFirstLocked(Context c) {
        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        return mainPrefs.getBoolean(FIRST_LOCKED_KEY, false);
    }

    public static boolean isFirstRun(Context context) {
        return getPrefs(context).getBoolean(FIRST_RUN_KEY, true);
    }

    public static int getCloseSettingsCount(Context c) {
        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        return mainPrefs.getInt(CLOSE_SETTINGS_COUNT_KEY, 0);
    }

    /**
     * The first caller's application context opens the file; later calls return the cached
     * instance, whatever context they pass.
     */
    static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(AppSettings.class.getName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static int getLockTimeout(Context c) {
        return getPrefs(c).getInt(LOCK_TIMEOUT_KEY, 0);
    }

    /**
     * Returns true only when accessibility is switched on system-wide and the enabled-services
     * list names this app's window-change service.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        int accessibilityEnabled = 0;
        // If the setting is missing or unreadable, the value stays 0 and the method returns false.
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Exception ignored) {
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String enabledServicesSetting = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabledServicesSetting != null) {
                // Enabled services are listed as colon-separated component names
                splitter.setString(enabledServicesSetting);
                while (splitter.hasNext()) {
                    String componentName = splitter.next();
                    // Entries are package/class component names compared ignoring case; for
                    // example, the list
                    // "a/a.X:com.cyvelor.appslocker/com.cyvelor.appslocker.WindowChangeDetectingService"
                    // matches on its second entry.
                    if (componentName.equalsIgnoreCase("com.cyvelor.appslocker/com.cyvelor.appslocker.WindowChangeDetectingService")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isAppLockEnabled(Context c) {
        return getPrefs(c).getBoolean(APP_LOCK_SWITCH_KEY, true);
    }

    public static long getLastInterstitialTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(LAST_INTERSTITIAL_TIME_KEY, 0);
    }

    /**
     * Defaults to true, so the prompt stays enabled until setPromptReviewEnabled(false) is called.
     */
    public static boolean isPromptReviewEnabled(Context context) {
        return getPrefs(context).getBoolean(PROMPT_REVIEW_KEY, true);
    }

    public static void setAppLockEnabled(Context c, boolean v) {
        getPrefs(c).edit().putBoolean(APP_LOCK_SWITCH_KEY, v).apply();
    }

    /**
     * Like the first-locked flag and the interstitial time, this value goes to the default shared
     * preferences, not to the file used by getPrefs.
     */
    public static void setCloseSettingsCount(Context context, int v) {
        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mainPrefs.edit().putInt(CLOSE_SETTINGS_COUNT_KEY, v).apply();
    }

    public static void setEnterMainCount(Context context, int count) {
        getPrefs(context).edit().putInt(ENTER_MAIN_COUNT_KEY, count).apply();
    }

    public static void setFirstLocked(Context c, boolean v) {
        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        mainPrefs.edit().putBoolean(FIRST_LOCKED_KEY, v).apply();
    }

    public static void setFirstRun(Context context, boolean v) {
        getPrefs(context).edit().putBoolean(FIRST_RUN_KEY, v).apply();
    }

    public static void setLastInterstitialTime(Context c, long val) {
        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        mainPrefs.edit().putLong(LAST_INTERSTITIAL_TIME_KEY, val).apply();
    }

    public static void setPromptReviewEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(PROMPT_REVIEW_KEY, enabled).apply();
    }

    public static void setSkinWhenLocking(Context context, boolean skin) {
        getPrefs(context).edit().putBoolean(SET_SKIN_WHEN_LOCKING_KEY, skin).apply();
    }

    public static boolean isSkinWhenLocking(Context c) {
        return getPrefs(c).getBoolean(SET_SKIN_WHEN_LOCKING_KEY, false);
    }

    public static void setLockTimeout(Context c, int v) {
        getPrefs(c).edit().putInt(LOCK_TIMEOUT_KEY, v).apply();
    }

    public static void setUninstallProtection(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(UNINSTALL_PROT_KEY, enabled).apply();
    }

    public static boolean isUninstallProtected(Context context) {
        return getPrefs(context).getBoolean(UNINSTALL_PROT_KEY, false);
    }
}
