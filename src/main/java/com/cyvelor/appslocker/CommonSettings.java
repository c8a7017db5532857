/*
 * Static getters and setters, backed by SharedPreferences, for app-wide flags, counters, a
 * timestamp and the lock timeout. The values are split over two stores. One is a private file
 * named after this class, which getSP caches in mSp. The other is the default shared preferences,
 * fetched on each call. Many methods hold mLock, which makes read-modify-write steps such as
 * unlockCount atomic among callers of this class. isAccessibilitySettingsOn instead reads the
 * system secure settings to see whether this app's window detection service is enabled.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

public class CommonSettings {
    private static SharedPreferences mSp = null;

    private static final String LOCK_TIMEOUT = "lock_timeout";
    private static final String PROMPT_REVIEW = "prompt_review";
    private static final String LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    private static final String APP_LOCK_SWITCH = "app_lock_switch";
    private static final String UNLOCK_COUNT = "unlock_count";
    private static final String CLOSE_SETTINGS_COUNT = "close_settings_count";
    private static final String CLOSE_OPTIONS_COUNT = "close_options_count";
    private static final String MIUI_FIRST_RUN = "miui_first_run";
    private static final String NEW_SETTINGS_PRESSED = "new_settings_pressed";
    private static final String NEW_PATTERN_LOCK_STYLE_PRESSED = "new_pattern_lock_pressed";
    private static final String FIRST_LOCKED = "first_locked";
    public static final int DEFAULT_SKIN = 0;
    private static final String NEED_TO_UPDATE = "need_to_update";
    private static final String LAST_PKG_NAME = "last_pkg_name";
    /**
     * Shared lock that guards the lazy creation of mSp and the counter update; it is public, so
     * other classes can synchronize on it too.
     */
    public static final Object mLock = new Object();

    /**
     * Reads the default preferences store and returns 0 when the key was never written.
     */
    public static int getCloseOptionsCount(Context context)
    {
        synchronized(mLock) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getInt(CLOSE_OPTIONS_COUNT, 0);
        }
    }

    /**
     * Uses the private file and returns true until setMiuiFirstRun stores false.
     */
    public static boolean miuiFirstRun(Context context)
    {
        SharedPreferences sp = getSP(context);

        return sp.getBoolean(MIUI_FIRST_RUN, true);
    }

    public static void setMiuiFirstRun(Context context, boolean firstRun)
    {
        SharedPreferences sp = getSP(context);

        sp.edit().putBoolean(MIUI_FIRST_RUN, firstRun).apply();
    }

    /**
     * Both pressed flags start false, and the setters here only ever write true.
     */
    public static boolean newSettingsPressed(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(NEW_SETTINGS_PRESSED, false);
    }

    public static void setNewSettingsPressed(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(NEW_SETTINGS_PRESSED, true).apply();
    }

    public static boolean newPatternLockStylePressed(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(NEW_PATTERN_LOCK_STYLE_PRESSED, false);
    }

    public static void setNewPatternLockStylePressed(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(NEW_PATTERN_LOCK_STYLE_PRESSED, true).apply();
    }

    public static int getCloseSettingsCount(Context context)
    {
        synchronized(mLock) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getInt(CLOSE_SETTINGS_COUNT, 0);
        }
    }

    /**
     * Overwrites the count; any increment is the caller's job, so a read followed by this write is
     * two separate lock sections and not atomic as a whole.
     */
    public static void setCloseSettingsCount(Context context, int count)
    {
        synchronized(mLock) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putInt(CLOSE_SETTINGS_COUNT, count).apply();
        }
    }
    public static boolean firstLocked(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(FIRST_LOCKED, false);
    }

    public static void setFirstLocked(Context context, boolean firstLocked)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(FIRST_LOCKED, firstLocked).apply();
    }

    /**
     * Returns 0 when no time was stored; the unit is whatever setLastInterstitialTime was given.
     */
    public static long lastInterstitialTime(Context context)
    {
        synchronized(mLock) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getLong(LAST_INTERSTITIAL_TIME, 0L);
        }
    }

    public static void setLastInterstitialTime(Context context, long time)
    {
        synchronized(mLock) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putLong(LAST_INTERSTITIAL_TIME, time).apply();
        }
    }

    /**
     * Returns an empty string, not null, when nothing was stored.
     */
    public static String getLastPkgName(Context context) {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);
            return sp.getString(LAST_PKG_NAME, "");
        }
    }

    public static void setLastPkgName(Context context, String pkgName) {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);
            sp.edit().putString(LAST_PKG_NAME, pkgName).apply();
        }
    }

    /**
     * The lock switch counts as on when it was never set.
     */
    public static boolean isAppLockOn(Context context) {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);

            return sp.getBoolean(APP_LOCK_SWITCH, true);
        }
    }

    public static void setAppLockOn(Context context, boolean on) {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);

            sp.edit().putBoolean(APP_LOCK_SWITCH, on).apply();
        }
    }

    /**
     * Increments and persists on every call, so the result includes this call; the first call on a
     * fresh install returns 1. The read and the write both happen inside mLock, so two callers
     * cannot read the same old value.
     */
    public static int unlockCount(Context context) {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);

            int count = sp.getInt(UNLOCK_COUNT, 0);
            ++count;
            sp.edit().putInt(UNLOCK_COUNT, count).apply();

            return count;
        }
    }

    /**
     * mLock prevents creating the instance twice, and the caller's context is used only to reach
     * the application context.
     */
    static SharedPreferences getSP(Context context) {
        synchronized(mLock) {
            if (mSp == null)
                mSp = context.getApplicationContext().getSharedPreferences(
                        CommonSettings.class.getName(), Context.MODE_PRIVATE);

            return mSp;
        }
    }

    public static void setPromptReview(Context context, boolean prompt)
    {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);

            sp.edit().putBoolean(PROMPT_REVIEW, prompt).apply();
        }
    }

    /**
     * Defaults to true, so the review prompt stays allowed until setPromptReview(false) is called.
     */
    public static boolean promptReview(Context context)
    {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);

            return sp.getBoolean(PROMPT_REVIEW, true);
        }
    }



    /**
     * Stores the number of seconds as given, with no range check.
     */
    public static void setTimeout(Context context, int secs)
    {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);

            sp.edit().putInt(LOCK_TIMEOUT, secs).apply();
        }
    }

    /**
     * Returns 0 when no timeout was stored.
     */
    public static int getTimeout(Context context)
    {
        synchronized(mLock) {
            SharedPreferences sp = getSP(context);

            return sp.getInt(LOCK_TIMEOUT, 0);
        }
    }

    public static boolean isAccessibilitySettingsOn(Context context) {
        // Starts at 0, so a failed read of ACCESSIBILITY_ENABLED counts as disabled.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Exception ignored) {
        }

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        // The enabled-services list is checked only when the global accessibility flag is 1.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The setting is a colon-separated list of component names, each compared without
            // regard to case; a null value means none are enabled.
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessibilityService = splitter.next();

                    // look for this app's window detection service among the enabled ones
                    if (accessibilityService.equalsIgnoreCase("com.cyvelor.appslocker/com.cyvelor.appslocker.WindowChangeDetectingService")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
