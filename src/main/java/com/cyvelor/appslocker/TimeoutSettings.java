/*
 * Stores per-package long values in a private preferences file named after this class, using the
 * package name as the key. Values are written one at a time, or collected into a shared static
 * editor and written together by commit().
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimeoutSettings {
    private static SharedPreferences mSp = null;
    // pending changes collected by addTimeoutAppNoCommit until commit()
    private static SharedPreferences.Editor mEditor = null;

    static SharedPreferences getSP(Context context) {
        if (mSp == null) {
            // Cached on first use and built from the application context, so later calls with any
            // context reach the same file.
            mSp = context.getApplicationContext().getSharedPreferences(TimeoutSettings.class.getName(), Context.MODE_PRIVATE);
        }
        return mSp;
    }

    public static List<Pair<String, Long>> getTimeoutdApps(Context cxt) {
        SharedPreferences sp = getSP(cxt);
        Set<String> keys = sp.getAll().keySet();
        List<Pair<String, Long>> timeouts = new ArrayList<Pair<String, Long>>();
        for (String key : keys) {
            try {
                // A key holding a non-long value throws from getLong, and the catch skips that
                // entry instead of failing the whole list.
                long l = sp.getLong(key, 0);
                timeouts.add(new Pair<String, Long>(key, l));
            } catch (Throwable e) {
            }
        }
        return timeouts;
    }

    public static void clearAll(Context context) {
        SharedPreferences sp = getSP(context);
        Map<String, ?> mp = sp.getAll();
        for (String key : mp.keySet()) {
            // Each key is removed with its own editor and apply() call.
            sp.edit().remove(key).apply();
            AppLog.logDebug("Remove key:" + key);
        }
    }

    public static void addTimeoutApp(Context cxt, String pkgName, long time) {
        SharedPreferences sp = getSP(cxt);
        sp.edit().putLong(pkgName, time).apply();
    }

    public static void addTimeoutAppNoCommit(Context cxt, String pkgName, long time) {
        SharedPreferences sp = getSP(cxt);
        if (mEditor == null) {
            mEditor = sp.edit();
        }
        // Pending changes are invisible to readers until commit() runs.
        mEditor.putLong(pkgName, time);
    }

    public static void commit(Context cxt) {
        SharedPreferences sp = getSP(cxt);
        // With no pending batch, an empty editor is committed. mEditor is reset first, so the next
        // addTimeoutAppNoCommit starts a new batch. commit() writes synchronously.
        SharedPreferences.Editor editor = mEditor != null ? mEditor : sp.edit();
        mEditor = null;
        editor.commit();
    }
}
