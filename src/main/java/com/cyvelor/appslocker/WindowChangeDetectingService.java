/*
 * Watches window-state changes as an accessibility service, decides whether the foreground package
 * needs the lock screen, and starts the pattern or number login activity for it. App components
 * and the service itself talk to it through local broadcasts of one action carrying a command id.
 * commandReceiver passes each command to handleCommand, which updates the locked list, the
 * timeout, the unlock times or the foreground notification. onAccessibilityEvent only filters
 * events and sends CMD_CHECK_PACKAGE, so the lock decision in handleForegroundPackage runs on the
 * command path. Unlock times are kept per package and refreshed while the user stays in or leaves
 * an unlocked app. Screen-off clears them, so every locked app asks again after wake.
 */
package com.cyvelor.appslocker;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WindowChangeDetectingService extends AccessibilityService {
    String ownPackageName;
    /**
     * In-memory copy of the locked set. CMD_START reloads it from LockedAppsStore, and add and
     * remove commands patch it in between. Because it is a list, a repeated add stores two entries
     * and one remove drops only one.
     */
    List<String> lockedPackages = new ArrayList<>();
    /**
     * Package from the previous check. Seeing it again counts as staying in the same app, not as
     * entering it.
     */
    String lastPackageName = null;
    /**
     * Grace period in seconds. It is 30 until reloadTimeout reads the stored value.
     */
    int timeoutSeconds = 30;
    /**
     * Stops startForegroundNotification from posting twice, and lets CMD_STOP do nothing when the
     * service is not in the foreground.
     */
    boolean foregroundStarted = false;

    /**
     * Maps a package, or a prefixed uninstall key, to the last time in milliseconds it was
     * unlocked or used while unlocked; an entry means the package counts as unlocked. Being
     * static, it is shared by every instance of the service in the process.
     */
    static HashMap<String, Long> unlockTimes = new HashMap<String, Long>();

    //service command
    public static final int CMD_NONE = 0;
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;
    private static final int CMD_ADD_LOCKED = 3;
    public static final int CMD_REFRESH_TIMEOUT = 4;
    public static final int CMD_RECORD_UNLOCK = 5;
    public static final int CMD_RESERVED = 8;
    public static final int CMD_CHECK_PACKAGE = 9;
    private static final int CMD_REMOVE_LOCKED = 10;
    private static final int CMD_CLEAR_STATE = 11;
    private static final String commandAction = "com.cyvelor.appslocker.ACTION_COMMAND";
    private static final String EXTRA_COMMAND_ID = "command_id";
    public static final String EXTRA_PACKAGE_NAME = "key_pkg_name";
    public static final String ACTION_LOCK_APP = "com.cyvelor.appslocker.lockapp";

    /**
     * LocalBroadcastManager delivers on the main thread, so commands are handled one at a time
     * there.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCommand(intent);
        }
    };

    class ScreenOffReceiver extends BroadcastReceiver {
        public ScreenOffReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                //收到了锁屏广播
                AppLog.logDebug("screen off and not calling, clear time out list");
                // Sent as a command, so the reset runs on the same path as other state changes.
                sendCommand(context.getApplicationContext(), CMD_CLEAR_STATE);
            }
        }
    }

    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();

    /**
     * The three helpers below use the same command action; only the command id differs, and each
     * carries the package under EXTRA_PACKAGE_NAME.
     */
    public static void sendRemoveLockedPackage(Context context, String pkgName) {
        sendCommandWithExtra(context, CMD_REMOVE_LOCKED, EXTRA_PACKAGE_NAME, pkgName);
    }

    public static void sendAddLockedPackage(Context context, String pkgName) {
        sendCommandWithExtra(context, CMD_ADD_LOCKED, EXTRA_PACKAGE_NAME, pkgName);
    }

    public static void sendCheckPackage(Context context, String pkgName) {
        sendCommandWithExtra(context, CMD_CHECK_PACKAGE, EXTRA_PACKAGE_NAME, pkgName);
    }

    /**
     * Broadcasts go through the application context's LocalBroadcastManager, so only receivers in
     * this process see them. If the service has not registered its receiver yet, the command is
     * simply not received.
     */
    public static void sendCommand(Context context, int cmd) {
        Intent intent = new Intent(commandAction);
        intent.putExtra(EXTRA_COMMAND_ID, cmd);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendCommandWithExtra(Context context, int cmd, String key, String value) {
        Intent intent = new Intent(commandAction);
        intent.putExtra(EXTRA_COMMAND_ID, cmd);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Overwrites any earlier entry with the current time in milliseconds.
     */
    private synchronized void recordUnlockTime(String pkgName) {
        unlockTimes.remove(pkgName);
        unlockTimes.put(pkgName, System.currentTimeMillis());
    }

    /**
     * Replaces the list with the stored set instead of merging into it.
     */
    private void reloadLockedPackages() {
        lockedPackages.clear();
        for (String pkg : LockedAppsStore.getLockedApps(this)) {
            lockedPackages.add(pkg);
        }
    }

    private void reloadTimeout() {
        timeoutSeconds = AppSettings.getLockTimeout(this);
    }

    /**
     * The channel id is AppsLockerService.CHANNEL_ID written as a decimal string, the same string
     * the notification builder uses. Low importance and a hidden badge keep the persistent notice
     * quiet.
     */
    void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
            CharSequence name = getString(R.string.apps_locker_app_name);
            NotificationChannel notificationChannel = new NotificationChannel(Integer.valueOf(AppsLockerService.CHANNEL_ID).toString(), name,
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returns at once while foregroundStarted is true. The notification is ongoing, and tapping it
     * opens MainActivity through an immutable pending intent. CHANNEL_ID also serves as the
     * notification id, which CMD_STOP cancels.
     */
    private void startForegroundNotification() {
        if (foregroundStarted) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, Integer.valueOf(AppsLockerService.CHANNEL_ID).toString());

        String appName = getResources().getString(R.string.apps_locker_app_name);
        notifyBuilder.setAutoCancel(true)
                .setTicker(appName)
                .setContentTitle(getResources().getString(R.string.note_running_fmt, appName))
                .setNumber(0)
                .setWhen(0)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.note_logo);
        // Set pending intent
        notifyBuilder.setContentIntent(pendingIntent);
        notifyBuilder.setOngoing(true);
        Notification notification = notifyBuilder.build();
        notification.icon = R.drawable.note_logo;
        startForeground(AppsLockerService.CHANNEL_ID, notification);
        foregroundStarted = true;
    }

    /**
     * Runs on CMD_START. It goes foreground, reloads the locked list and timeout from storage, and
     * forgets every unlock and the last package, so after a start each locked app must be unlocked
     * again.
     */
    private void initialize() {
        //first, put into foreground
        startForegroundNotification();
        //get own package name
        ownPackageName = getPackageName();
        reloadLockedPackages();
        reloadTimeout();
        unlockTimes.clear();
        lastPackageName = null;
    }

    void handleCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        String pkgName = null;
        // An intent with no command id reads as CMD_NONE and matches no case.
        switch (intent.getIntExtra(EXTRA_COMMAND_ID, CMD_NONE)) {
            case CMD_START:
                initialize();
                break;
            case CMD_STOP:
                //停止前台通知
                if (foregroundStarted) {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(AppsLockerService.CHANNEL_ID);
                    stopForeground(true);
                    foregroundStarted = false;
                }
                break;
            case CMD_ADD_LOCKED:
                pkgName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                // A missing or empty name is ignored.
                if (!TextUtils.isEmpty(pkgName)) {
                    lockedPackages.add(pkgName);
                }
                break;
            case CMD_REMOVE_LOCKED:
                pkgName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                if (!TextUtils.isEmpty(pkgName)) {
                    lockedPackages.remove(pkgName);
                }
                break;
            case CMD_REFRESH_TIMEOUT:
                reloadTimeout();
                break;
            case CMD_RECORD_UNLOCK:
                pkgName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                if (pkgName != null && pkgName.length() > 0) {
                    recordUnlockTime(pkgName);
                }
                break;
            case CMD_CHECK_PACKAGE:
                pkgName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                // Unlike the add, remove and unlock cases, an empty name is passed through; only
                // null is rejected.
                if (pkgName != null) {
                    handleForegroundPackage(pkgName);
                }
                break;
            case CMD_CLEAR_STATE:
                lastPackageName = null;
                unlockTimes.clear();
                break;
        }
    }

    /**
     * Decides whether pkgName must be locked, compared with the previous foreground package. If it
     * is the same package, an existing unlock is refreshed to now; otherwise a package in the
     * locked list is locked again. If it is a different package, the app being left has its unlock
     * time refreshed. The new package is then locked if it is in the locked list or carries the
     * prefix, unless it was unlocked within the timeout.
     */
    private void handleForegroundPackage(String pkgName) {
        final long currentTime = System.currentTimeMillis();
        // This app's own windows, such as the lock screen, return before lastPackageName is
        // updated. Leaving the lock screen is therefore compared with the app that was locked.
        if (pkgName == null || pkgName.equals(ownPackageName)) {
            return;
        }
        boolean needToLock = false;
        // The second test matches when the previous key was the fixed prefix plus this same
        // package name, and the window that follows reports the plain package.
        if (lastPackageName != null && (lastPackageName.equals(pkgName)
                || (lastPackageName.contains("asdflasjdlfa") && lastPackageName.contains(pkgName)))) {
            if (unlockTimes.containsKey(lastPackageName)) {
                unlockTimes.put(lastPackageName, currentTime);
            } else if (lockedPackages.contains(lastPackageName)) {
                needToLock = true;
            }
        } else {
            AppLog.logDebug("lastpkg=" + lastPackageName + ", current=" + pkgName);
            if (lastPackageName != null && lastPackageName.length() > 0) {
                if (unlockTimes.containsKey(lastPackageName)) {//如果已通过验证，则更新验证时间
                    unlockTimes.remove(lastPackageName);
                    unlockTimes.put(lastPackageName, currentTime);
                }
            }
            // Prefixed uninstall keys are lockable even when they are not in the locked list.
            if (lockedPackages.contains(pkgName) || pkgName.contains("asdflasjdlfa")) {
                //如果已经通过认证，则检查认证时间
                if (unlockTimes.containsKey(pkgName)) {
                    final long unlockTime = unlockTimes.get(pkgName);//认证时间
                    // Example: a timeout of 30 gives 30000 ms. Returning 12000 ms after the last
                    // unlock stays unlocked and refreshes the time, while 31000 ms locks. A zero
                    // timeout is raised to a 500 ms floor, and an elapsed time of zero or less
                    // locks.
                    long timeOutMs = timeoutSeconds * 1000;
                    long time = currentTime - unlockTime;
                    if (time > 0 && time < (timeOutMs < 500 ? 500 : timeOutMs)) {
                        //如果未超时，则不需要锁定
                        AppLog.logDebug("no need to lock");
                        unlockTimes.remove(pkgName);
                        unlockTimes.put(pkgName, currentTime);//更新认证时间
                    } else {
                        //如果超时，则需要锁定
                        needToLock = true;
                    }
                } else {
                    //未认证，则验证
                    needToLock = true;
                }
            }

            if (!AppSettings.isAppLockEnabled(this)) {
                needToLock = false;
            }
        }

        if (needToLock) {
            if (AppSettings.isAppLockEnabled(this)) {
                launchLockScreen(pkgName);
                AppLog.logDebug("Lock!!");
                // Removing the entry keeps the package locked until CMD_RECORD_UNLOCK records a
                // fresh unlock.
                if (unlockTimes.containsKey(pkgName)) {
                    unlockTimes.remove(pkgName);
                }
            }
        }
        // Updated for every package except null and this app's own.
        lastPackageName = pkgName;
    }

    @SuppressLint("WrongConstant")
    void launchLockScreen(String packageName) {

        AppLog.logDebug("pkgName=" + packageName);
        Intent intent = null;
        if (PasswordSettings.isDefaultPatternLogin(this)) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, NumberLoginActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);

        try {
            getApplicationContext().startActivity(intent);
        } catch (Throwable ex) {
        }
        AppLog.logDebug("start lock activity finished");
        Intent action = new Intent(ACTION_LOCK_APP);
        action.putExtra(EXTRA_PACKAGE_NAME, packageName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(action);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes are handled, matching the event mask set in
        // onServiceConnected. Nothing happens while locking is disabled or for this app's own
        // windows.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (!AppSettings.isAppLockEnabled(this)) {
                return;
            }
            CharSequence pkgName = event.getPackageName();
            if (pkgName == null || pkgName.equals(getPackageName())) {
                return;
            }

            CharSequence className = event.getClassName();
            boolean needToCheck = false;
            // With uninstall protection on, a few vendor uninstall and app-detail window classes
            // and the platform package installers get the fixed prefix on their package name. This
            // makes handleForegroundPackage treat them as lockable.
            if (AppSettings.isUninstallProtected(this)) {
                if (className != null && (className.equals("com.miui.home.launcher.uninstall.DeleteDialog")
                        || className.equals("com.miui.appmanager.ApplicationsDetailsActivity")
                        || (className.equals("com.lenovo.safecenter.defense.fragment.install.UninstallerActivity")))) {
                    needToCheck = true;
                    pkgName = "asdflasjdlfa" + pkgName;
                } else if (pkgName.equals("com.android.packageinstaller")
                        || pkgName.equals("com.google.android.packageinstaller")
                        ) {
                    pkgName = "asdflasjdlfa" + pkgName;
                    needToCheck = true;
                }
            }
            if (!needToCheck && className != null) {
                // classes loadable from this process belong to the framework, not to an app window
                try {
                    Class.forName(className.toString());
                } catch (Exception ex) {
                    // Any exception from the lookup counts as "not loadable here", and that marks
                    // the event for checking.
                    needToCheck = true;
                }
            }
            if (needToCheck) {
                // Certain system volume-panel and video-player windows are excluded even when they
                // passed the checks above, so they never lead to a check command.
                if (className != null && className.toString() != null && (className.toString().contains("VolumeDialogImpl$CustomDialog")
                        || (className.toString().contains("VolumePanelView") && className.toString().contains("com.android.systemui"))
                        || className.toString().contains("com.miui.video.gallery.galleryvideo.FrameLocalPlayActivity"))) {
                    return;
                }
                AppLog.logDebug("accessibility service called:" + pkgName + ", className=" + className);
                //begin to check password,  lock screen
                sendCheckPackage(this, pkgName.toString());
            }
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        // Limits delivered events to window-state changes.
        accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(accessibilityServiceInfo);
        IntentFilter commandFilter = new IntentFilter(commandAction);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(commandReceiver, commandFilter);

        IntentFilter screenIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Screen-off is registered at runtime on the application context, because the system
        // delivers that broadcast only to receivers registered this way.
        getApplicationContext().registerReceiver(screenOffReceiver, screenIntentFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Reset so that the CMD_START sent below posts the notification again for this connection.
        foregroundStarted = false;

        // init when service is created
        if (AppSettings.isAppLockEnabled(this)) {
            // Starting goes through a broadcast and not a direct initialize call, so it runs
            // through the command receiver registered just above.
            sendCommand(this, CMD_START);
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from unregistering either receiver are caught and ignored.
        try {
            getApplicationContext().unregisterReceiver(screenOffReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(commandReceiver);
        } catch (Throwable ex) {}
    }
}
