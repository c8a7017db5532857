/*
 * Keeps the set of locked apps in its own SharedPreferences file, using each package name as both
 * key and value. addLockedApp and removeLockedApp write through apply(). isAppLocked checks only
 * whether the key exists, and getLockedApps returns the stored values. The preferences instance is
 * opened once and cached in a static field.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LockedAppsStore {
    private static SharedPreferences prefs;

    public static void addLockedApp(Context context, String packageName) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(packageName, packageName);
        editor.apply();
    }

    public static List<String> getLockedApps(Context context) {
        // Returns values rather than keys and skips null or empty ones, so each locked package
        // appears once.
        Collection<String> values = (Collection<String>) getPrefs(context).getAll().values();
        List<String> newValues = new ArrayList<>();
        for (String value : values)
            if (value != null && value.length() > 0)
                newValues.add(value);
        return newValues;
    }

    static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("com.cyvelor.appslocker.AppsLockerSettings", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean isAppLocked(Context context, String packageName) {
        return getPrefs(context).contains(packageName);
    }

    public static void removeLockedApp(Context context, String packageName) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(packageName);
        editor.apply();
    }
}
