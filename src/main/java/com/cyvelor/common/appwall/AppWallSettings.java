/*
 * Keeps two app-wall values in the app's private preferences: when the app wall was last shown and
 * a click count. Both read 0 until they are first set.
 */
package com.cyvelor.common.appwall;

import android.content.Context;
import android.content.SharedPreferences;

public class AppWallSettings {
  private static final String LAST_APP_WALL_SHOWN = "last_app_wall_shown";
  private static final String APP_WALL_CLICK_COUNT = "app_wall_click_count";
  private static SharedPreferences mSp = null;

  public static long getLastAppWallShowTime(Context context) {
    return getSP(context).getLong(LAST_APP_WALL_SHOWN, 0);
  }

  public static void setLastAppWallShowTime(Context context, long time) {
    getSP(context).edit().putLong(LAST_APP_WALL_SHOWN, time).commit();
  }

  public static int getAppWallClickCount(Context context) {
    return getSP(context).getInt(APP_WALL_CLICK_COUNT, 0);
  }

  public static void setAppWallClickCount(Context context, int count) {
    getSP(context).edit().putInt(APP_WALL_CLICK_COUNT, count).commit();
  }

  /**
   * Created once from the first context passed in and reused for every later call; the file is
   * named after this class.
   */
  static SharedPreferences getSP(Context context) {
    if (mSp == null) {
      mSp = context.getSharedPreferences(AppWallSettings.class.getName(), Context.MODE_PRIVATE);
    }
    return mSp;
  }
}
