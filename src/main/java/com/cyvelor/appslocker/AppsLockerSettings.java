/*
 * Stores the set of locked packages in a private SharedPreferences file named after this class,
 * with each package name used as both key and value. isAppLocked checks whether the key is
 * present, add and remove write with apply, and getLockedApps collects every non-empty value.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppsLockerSettings {
	/**
	 * Created once from the application context, so later calls ignore the context they pass.
	 */
	private static SharedPreferences mSp = null;

	static SharedPreferences getSP(Context context) {
		if (mSp == null)
			mSp = context.getApplicationContext().getSharedPreferences(AppsLockerSettings.class.getName(), Context.MODE_PRIVATE);

		return mSp;
	}

	public static List<String> getLockedApps(Context context) {
		Map<String, ?> all = getSP(context).getAll();
		List<String> ret = new ArrayList<String>();

		Collection<?> values = all.values();
		Iterator<?> iter = values.iterator();
		while (iter.hasNext()) {
			String info = (String) iter.next();
			if (info != null && info.length() > 0)
				ret.add(info);
		}

		return ret;
	}

	public static boolean isAppLocked(Context context, String packageName) {
		return getSP(context).contains(packageName);
	}

	public static void addAppForLock(Context context, String info) {
		SharedPreferences sp = getSP(context);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(info, info);
		editor.apply();
	}

	public static void removeAppForLock(Context context, String info) {
		SharedPreferences sp = getSP(context);

		SharedPreferences.Editor editor = sp.edit();
		editor.remove(info);
		editor.apply();
	}
}
