/*
 * Builds a list of the company's other apps to promote and shows it in a list view, each row with
 * an icon, a name and a promotional text. updateData() fills mApps with every listed package that
 * is neither the running app nor installed on the device, then shuffles it while keeping the phone
 * cleaner entry on top. getCount, getItem, getPromotePkgName and getView all read that shared list
 * by position, so a caller should call notifyDataSetChanged() after updateData() changes it.
 * release() drops the context, package manager and inflater, so no other method that uses them may
 * run afterwards.
 */
package com.cyvelor.common.appwall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppWallAdapter extends BaseAdapter {
  public static final String PHONE_CLEANER_PKG_NAME = "com.dreamsanya.phonecleaner";
  public static final String VOICE_CHANGER_PKG_NAME = "com.androidrocker.voicechanger";
  public static final String QR_SCANNER_PKG_NAME = "com.androidrocker.qrscanner";
  public static final String CALL_BLOCKER_PKG_NAME = "com.androidrocker.callblocker";
  public static final String BLUELIGHT_FILTER_PKG_NAME = "com.androidrocker.bluelightfilter";
  public static final String SHAKE_FLASHLIGHT_PKG_NAME = "com.androidrocker.shakeflashlight";
  public static final String TASK_KILLER_PKG_NAME = "com.androidrocker.taskkiller";
  public static final String CALL_RECORDER_PKG_NAME = "com.cyvelor.voicecallrecorder";
  public static final String AUDIO_CUTTER_PKG_NAME = "com.androidrocker.audiocutter";
  public static final String VOLUME_CONTROL_PKG_NAME = "com.cyvelor.easyvolumecontrol";
  public static final String LOCK_SCREEN_PKG_NAME = "com.cyvelor.onetouchlocknew";
  public static final String SCREENSHOT_PKG_NAME = "com.cyvelor.screenshot";
  public static final String APPS_LOCKER_PKG_NAME = "com.cyvelor.appslocker";
  public static final String VOICE_RECORDER_PKG_NAME = "com.cyvelor.voicerecorder";

  /**
   * Each entry is (package name, (display name, promotional text)), and getIconId maps the package
   * name to the row's icon.
   */
  List<Pair<String, Pair<String, String>>> mApps = new ArrayList<>();
  PackageManager mPm;
  LayoutInflater mInflater;
  Context mContext;

  /**
   * Fills the list at once, so the adapter is usable as soon as it is built.
   */
  public AppWallAdapter(Context context) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mPm = mContext.getPackageManager();
    updateData();
  }

  /**
   * Rebuilds the list from scratch, so calling it again after an install drops the newly installed
   * app. Each block runs the same two checks and adds one entry, and the list can end up empty if
   * every app qualifies as installed or current.
   */
  public void updateData() {
    mApps.clear();
    String currentPkgName = mContext.getPackageName();
    String packageName;
    Resources resources = mContext.getResources();
    String appName;
    String appDescription;
    if (!currentPkgName.equals(PHONE_CLEANER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, PHONE_CLEANER_PKG_NAME)) {
      packageName = PHONE_CLEANER_PKG_NAME;
      appName = resources.getString(R.string.phone_cleaner_app_name);
      appDescription = resources.getString(R.string.phone_cleaner_promote_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(QR_SCANNER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, QR_SCANNER_PKG_NAME)) {
      packageName = QR_SCANNER_PKG_NAME;
      appName = resources.getString(R.string.qr_scanner_app_name);
      appDescription = resources.getString(R.string.qr_scanner_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(CALL_RECORDER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, CALL_RECORDER_PKG_NAME)) {
      packageName = CALL_RECORDER_PKG_NAME;
      appName = resources.getString(R.string.call_recorder_app_name);
      appDescription = resources.getString(R.string.call_recorder_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(VOICE_RECORDER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, VOICE_RECORDER_PKG_NAME)) {
      packageName = VOICE_RECORDER_PKG_NAME;
      appName = resources.getString(R.string.voice_recorder_app_name);
      appDescription = resources.getString(R.string.voice_recorder_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(AUDIO_CUTTER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, AUDIO_CUTTER_PKG_NAME)) {
      packageName = AUDIO_CUTTER_PKG_NAME;
      appName = resources.getString(R.string.audio_cutter_app_name);
      appDescription = resources.getString(R.string.audio_cutter_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(VOICE_CHANGER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, VOICE_CHANGER_PKG_NAME)) {
      packageName = VOICE_CHANGER_PKG_NAME;
      appName = resources.getString(R.string.voice_changer_app_name);
      appDescription = resources.getString(R.string.voice_changer_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(CALL_BLOCKER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, CALL_BLOCKER_PKG_NAME)) {
      packageName = CALL_BLOCKER_PKG_NAME;
      appName = resources.getString(R.string.call_blocker_app_name);
      appDescription = resources.getString(R.string.call_blocker_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(SCREENSHOT_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, SCREENSHOT_PKG_NAME)) {
      packageName = SCREENSHOT_PKG_NAME;
      appName = resources.getString(R.string.screenshot_app_name);
      appDescription = resources.getString(R.string.screenshot_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(BLUELIGHT_FILTER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, BLUELIGHT_FILTER_PKG_NAME)) {
      packageName = BLUELIGHT_FILTER_PKG_NAME;
      appName = resources.getString(R.string.blue_light_filter_app_name);
      appDescription = resources.getString(R.string.blue_light_filter_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(SHAKE_FLASHLIGHT_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, SHAKE_FLASHLIGHT_PKG_NAME)) {
      packageName = SHAKE_FLASHLIGHT_PKG_NAME;
      appName = resources.getString(R.string.shake_flashlight_app_name);
      appDescription = resources.getString(R.string.shake_flashlight_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(APPS_LOCKER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, APPS_LOCKER_PKG_NAME)) {
      packageName = APPS_LOCKER_PKG_NAME;
      appName = resources.getString(R.string.apps_locker_app_name);
      appDescription = resources.getString(R.string.apps_locker_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(VOLUME_CONTROL_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, VOLUME_CONTROL_PKG_NAME)) {
      packageName = VOLUME_CONTROL_PKG_NAME;
      appName = resources.getString(R.string.volume_control_app_name);
      appDescription = resources.getString(R.string.volume_control_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    if (!currentPkgName.equals(TASK_KILLER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(mContext, TASK_KILLER_PKG_NAME)) {
      packageName = TASK_KILLER_PKG_NAME;
      appName = resources.getString(R.string.task_killer_app_name);
      appDescription = resources.getString(R.string.task_killer_promotion_text);
      mApps.add(new Pair<>(packageName, new Pair<>(appName, appDescription)));
    }

    // Shuffling happens on every rebuild, so the order changes each time the data is refreshed.
    Collections.sort(mApps, new RandomComparer());
  }

  // Keeps the phone cleaner entry first and orders the rest randomly.
  private class RandomComparer implements Comparator<Pair<String, Pair<String, String>>> {

    @Override
    public int compare(Pair<String, Pair<String, String>> app1, Pair<String, Pair<String, String>> app2) {
      if (app1.first.equals(PHONE_CLEANER_PKG_NAME)) {
        return -1;
      }
      if (app2.first.equals(PHONE_CLEANER_PKG_NAME)) {
        return 1;
      }
      // A random value in [0, 30) is truncated to 0..29 and taken mod 3, giving 0, 1 or 2, so the
      // result is -1, 0 or 1; for example 17.4 becomes 17, then 2, then 1.
      double rand = Math.random() * 30;
      int mod = (int) rand;
      mod = mod % 3;
      return mod - 1;
    }
  }

  /**
   * Runs the same checks as updateData() over the same 13 packages without building the list, so
   * it can be called statically before an adapter exists.
   */
  public static int getPromoteCount(Context context) {
    int ret = 0;
    String currentPkgName = context.getPackageName();
    if (!currentPkgName.equals(QR_SCANNER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, QR_SCANNER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(CALL_BLOCKER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, CALL_BLOCKER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(BLUELIGHT_FILTER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, BLUELIGHT_FILTER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(SHAKE_FLASHLIGHT_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, SHAKE_FLASHLIGHT_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(TASK_KILLER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, TASK_KILLER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(CALL_RECORDER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, CALL_RECORDER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(VOLUME_CONTROL_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, VOLUME_CONTROL_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(PHONE_CLEANER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, PHONE_CLEANER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(SCREENSHOT_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, SCREENSHOT_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(APPS_LOCKER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, APPS_LOCKER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(VOICE_RECORDER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, VOICE_RECORDER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(VOICE_CHANGER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, VOICE_CHANGER_PKG_NAME))
      ret++;
    if (!currentPkgName.equals(AUDIO_CUTTER_PKG_NAME) &&
        !CommonUtilities.isAppInstalled(context, AUDIO_CUTTER_PKG_NAME))
      ret++;
    // For example, if the running app is one of the 13 and 4 others are installed, this returns 8.
    return ret;
  }

  @Override
  public int getCount() {
    return mApps.size();
  }

  /**
   * Out-of-range positions give null instead of throwing.
   */
  @Override
  public Object getItem(int position) {
    if (position >= 0 && position < mApps.size()) {
      return mApps.get(position);
    } else {
      return null;
    }
  }

  /**
   * Gives the package name at a position, for a caller to act on a tapped row; out-of-range
   * positions give null.
   */
  public String getPromotePkgName(int pos) {
    if (pos >= 0 && pos < mApps.size()) {
      return mApps.get(pos).first;
    } else {
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Out-of-range positions return null instead of a row view.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    if (position < 0 || position >= mApps.size())
      return null;

    Pair<String, Pair<String, String>> appInfo = mApps.get(position);

    // Recycled rows already carry their ViewHolder as a tag, so the child views are looked up only
    // when a row is first inflated.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = mInflater.inflate(R.layout.app_wall_item, null);
      holder.mIcon = convertView.findViewById(R.id.app_icon);
      holder.mTitle = convertView.findViewById(R.id.app_wall_item_title);
      holder.mPromoteText = convertView.findViewById(R.id.app_wall_promote_text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Every field is set on each call, since a recycled row still shows the previous entry's icon
    // and text.
    holder.mIcon.setImageResource(getIconId(appInfo.first));
    holder.mTitle.setText(appInfo.second.first);
    holder.mPromoteText.setText(appInfo.second.second);

    return convertView;
  }

  /**
   * Clears the list, so getCount() then returns 0; updateData() and inflating a new row would fail
   * afterwards, because the context and inflater are null.
   */
  public void release() {
    mContext = null;
    mPm = null;
    mInflater = null;
    mApps.clear();
  }

  /**
   * Package names that match none of the branches fall back to the call recorder logo.
   */
  private int getIconId(String pkgName) {
    if (pkgName.equalsIgnoreCase(PHONE_CLEANER_PKG_NAME)) {
      return R.drawable.phone_cleaner_logo;
    } else if (pkgName.equalsIgnoreCase(AUDIO_CUTTER_PKG_NAME)) {
      return R.drawable.audio_cutter_logo;
    } else if (pkgName.equalsIgnoreCase(VOICE_CHANGER_PKG_NAME)) {
      return R.drawable.voice_changer_logo;
    } else if (pkgName.equalsIgnoreCase(QR_SCANNER_PKG_NAME)) {
      return R.drawable.qr_scanner_logo;
    } else if (pkgName.equalsIgnoreCase(CALL_BLOCKER_PKG_NAME)) {
      return R.drawable.call_blocker_logo;
    } else if (pkgName.equals(BLUELIGHT_FILTER_PKG_NAME)) {
      return R.drawable.blue_light_filter_logo;
    } else if (pkgName.equals(SHAKE_FLASHLIGHT_PKG_NAME)) {
      return R.drawable.shake_flashlight_logo;
    } else if (pkgName.equalsIgnoreCase(TASK_KILLER_PKG_NAME)) {
      return R.drawable.task_killer_logo;
    } else if (pkgName.equalsIgnoreCase(CALL_RECORDER_PKG_NAME)) {
      return R.drawable.call_recorder_logo;
    } else if (pkgName.equalsIgnoreCase(VOLUME_CONTROL_PKG_NAME)) {
      return R.mipmap.volume_control_logo;
    } else if (pkgName.equalsIgnoreCase(SCREENSHOT_PKG_NAME)) {
      return R.mipmap.screenshot_logo;
    } else if (pkgName.equalsIgnoreCase(APPS_LOCKER_PKG_NAME)) {
      return R.mipmap.apps_locker_logo;
    } else if (pkgName.equalsIgnoreCase(VOICE_RECORDER_PKG_NAME)) {
      return R.mipmap.voice_recorder_logo;
    } else
      return R.drawable.call_recorder_logo;
  }

  class ViewHolder {
    public ImageView mIcon;
    public TextView mTitle;
    public TextView mPromoteText;
  }
}
