/*
 * Runs an app-lock service that is driven by start intents. Static helpers such as sendCheckLock
 * put a command ID in EXTRA_COMMAND_ID, and onStartCommand passes each intent to handleCommand,
 * which dispatches while holding the service monitor. For CMD_CHECK_LOCK, checkPackage compares
 * the reported package with lastPkg, lockedPkgs and timeoutMap; when a lock is due, it posts a
 * delayed message to serviceHandler. The handler then runs showLockScreen, which starts a login
 * activity and broadcasts ACTION_LOCK_APP locally. Recorded unlocks open grace periods in
 * timeoutMap, and a screen-off broadcast clears them through the same handler.
 */
package com.cyvelor.appslocker;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvelor.common.commonutils.CommonUtilities;
import helper.ReviewPrompt;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Decides whether to show the lock screen for each foreground package sent through CMD_CHECK_LOCK.
 * lockedPkgs is filled from LockedAppsStore.getLockedApps, and a package must be in it to be
 * locked. timeoutMap holds the packages in a grace period and the time that period started.
 */
public class AppsLockerService extends Service {
    /**
     * AppLockReceiver reads this key by its literal value, so the two strings must stay equal.
     */
    public static final String EXTRA_PKG_NAME = "key_pkg_name";
    public static final String EXTRA_COMMAND_ID = "start_command_id";
    public static final String ACTION_LOCK_APP = "com.cyvelor.appslocker.lockapp";
    public static final String EXTRA_CHECK_PKG = "check_lock_pkg_name";
    /**
     * Command IDs carried in EXTRA_COMMAND_ID. A missing extra reads as CMD_NONE, which
     * handleCommand ignores, but starting the service with it still runs onCreate on first start.
     */
    public static final int CMD_NONE = 0;
    public static final int CMD_RESET_ALL = 1;
    /**
     * No handleCommand case matches 2 or 8, so these fall to the default branch and do nothing.
     */
    public static final int CMD_RESERVED_2 = 2;
    private static final int CMD_ADD_PKG = 3;
    public static final int CMD_RELOAD_TIMEOUT = 4;
    public static final int CMD_RECORD_UNLOCK = 5;
    public static final int CMD_RELOAD_LOCK_ENABLED = 7;
    public static final int CMD_RESERVED_8 = 8;
    public static final int CMD_CHECK_LOCK = 9;
    private static final int CMD_REMOVE_PKG = 10;
    private static final int CMD_RESET_CURRENT = 11;
    List<String> lockedPkgs = new ArrayList<>();
    /**
     * Maps a package to the millisecond time its grace period began. The map is static, so it is
     * shared by every instance in the process, yet onCreate empties it through resetTimeouts.
     */
    static HashMap<String, Long> timeoutMap = new HashMap<>();
    /**
     * Time of the last clearExpired or recordUnlock; checkPackage uses it to limit how often
     * expired entries are swept.
     */
    long lastCheckTime = 0;
    String ownPackage;
    /**
     * Package whose lock screen was last launched; showLockScreen skips a repeat for it until
     * CMD_RESET_CURRENT clears it.
     */
    String currentLockPkg;
    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();

    /**
     * Message 1 shows the lock screen for the package in msg.obj, and message 0 clears the grace
     * state. It returns early once the soft reference to the service has been cleared.
     */
    class ServiceHandler extends Handler {
        SoftReference<AppsLockerService> serviceRef;

        public ServiceHandler(AppsLockerService service){
            serviceRef = new SoftReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AppsLockerService service = serviceRef.get();

            if (service == null) return;

            switch (msg.what) {
                case 1:
                    showLockScreen((String)msg.obj);
                    break;
                case 0:
                    // Uses the same monitor as handleCommand and the synchronized methods, so
                    // clearing does not interleave with a command.
                    synchronized (service) {
                        service.clearState();
                    }
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is reached only through start intents.
        return null;
    }

    ServiceHandler serviceHandler;
    boolean lockEnabled;

    /**
     * Duplicates are not checked, and removeLockedPkg's List.remove drops only the first
     * occurrence, so a package added twice needs two removals.
     */
    private void addLockedPkg(String pkg) {
        lockedPkgs.add(pkg);
    }

    /**
     * CMD_ADD_PKG is private, so other classes add a package through this helper rather than by
     * building the intent themselves.
     */
    public static void sendAddPkg(Context context, String pkgName) {
        Intent intent = new Intent(context.getApplicationContext(), AppsLockerService.class);
        intent.putExtra(AppsLockerService.EXTRA_COMMAND_ID, CMD_ADD_PKG);
        intent.putExtra(AppsLockerService.EXTRA_PKG_NAME, pkgName);
        context.getApplicationContext().startService(intent);
    }

    String lastPkg = null;
    /**
     * Grace length in seconds, 30 until loadTimeout reads the setting in onCreate; the code uses
     * it as milliseconds with a 500 ms floor.
     */
    int lockTimeoutSec = 30;

    /**
     * Decides whether pkgName, just reported as the foreground app, must be locked, and updates
     * lastPkg and timeoutMap as it goes.
     */
    private void checkPackage(String pkgName) {
        long curTime = System.currentTimeMillis();
        // This app and null reports return before lastPkg changes, so opening the lock screen does
        // not count as leaving the locked app.
        if (pkgName == null || pkgName.equals(this.ownPackage)) return;

        boolean shouldLock = false;

        // Same package reported again. If it is in its grace period, the timestamp is refreshed,
        // so staying in the app extends the grace. Otherwise a listed package is locked. This
        // branch does not check isAppLockEnabled; lockEnabled, set from that setting, still gates it
        // below.
        if (lastPkg != null && lastPkg.equals(pkgName)) {
            if (timeoutMap.containsKey(lastPkg)) {
                //reset the timeout timestamp
                timeoutMap.put(lastPkg, curTime);
            } else if (lockedPkgs.contains(lastPkg)) {
                shouldLock = true;
            }
        } else {
            AppLog.logDebug("lastpkg=" + lastPkg + ", current=" + pkgName);

            // restart the timeout of the app being left
            if (lastPkg != null && lastPkg.length() > 0 && timeoutMap.containsKey(lastPkg)) {
                timeoutMap.remove(lastPkg);
                timeoutMap.put(lastPkg, curTime);
            }

            if (lockedPkgs.contains(pkgName)) {
                shouldLock = true;
                // Within its grace period (as clearExpired counts it) the package stays unlocked.
                if (timeoutMap.containsKey(pkgName)) {
                    long delta = curTime - timeoutMap.get(pkgName).longValue();
                    // With lockTimeoutSec 30 the limit is 30000 ms. Unlocked at t and reopened at
                    // t+10000, delta 10000 stays unlocked; at t+31000 it locks. A negative delta,
                    // from a clock moved back, also locks.
                    shouldLock = delta < 0 || delta >= Math.max(lockTimeoutSec * 1000L, 500);
                }
            }

            // Only a package change consults the stored setting here.
            shouldLock = AppSettings.isAppLockEnabled(this) && shouldLock;

            // lastPkg changes only when a different package is reported.
            lastPkg = pkgName;
        }

        if(shouldLock && lockEnabled) {
            if(serviceHandler != null) {
                // Dropping any pending message 1 means rapid reports leave only the latest package
                // queued; the 500 ms delay gives that window.
                serviceHandler.removeMessages(1);
                Message msg = Message.obtain(serviceHandler);
                msg.what = 1;
                msg.obj = pkgName;
                serviceHandler.sendMessageDelayed(msg, 500);
                AppLog.logDebug("Lock!!");

                // Ending the grace period here means the next visit must be unlocked again.
                if (timeoutMap.containsKey(pkgName)) {
                    timeoutMap.remove(pkgName);
                }

                // The sweep threshold is 80 percent of the timeout, with a 500 ms floor; 30 s
                // gives 120000 / 5 = 24000 ms.
                long thresh = (lockTimeoutSec * 1000 * 4) / 5;
                if (thresh < 500) thresh = 500;

                long delta = curTime - lastCheckTime;
                // clearExpired runs only when more than thresh has passed since the last sweep or
                // unlock, or when the clock went backwards.
                if (delta < 0 || delta > thresh) {
                    clearExpired();
                }
            }
        }
    }

    public static void sendCheckLock(Context context, String pkgName) {
        Intent intent = new Intent(context.getApplicationContext(), AppsLockerService.class);
        intent.putExtra(AppsLockerService.EXTRA_COMMAND_ID, CMD_CHECK_LOCK);
        intent.putExtra(EXTRA_CHECK_PKG, pkgName);
        context.getApplicationContext().startService(intent);
    }

    // 获取当前前端运行应用的包名路径
    private String getForegroundPkg() {
        try {
            return UsageStatsHelper.findLastUsedApp(this, lastPkg);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when any service declared by the package requires BIND_INPUT_METHOD, which
     * marks it as providing an input method. A missing package or any lookup error yields false.
     */
    public static boolean hasInputMethod(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        boolean hasIme = false;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SERVICES);
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (int i = 0; i < services.length; ++i) {
                    String permission = services[i].permission;
                    if (permission != null && permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                        hasIme = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasIme;
    }

    /**
     * Clears currentLockPkg only if it still names this package, so a later check can launch the
     * lock screen for it again.
     */
    public static void sendResetCurrent(Context context, String packageName) {
        Intent intent = new Intent(context.getApplicationContext(), AppsLockerService.class);
        intent.putExtra(AppsLockerService.EXTRA_COMMAND_ID, CMD_RESET_CURRENT);
        intent.putExtra(EXTRA_CHECK_PKG, packageName);
        context.getApplicationContext().startService(intent);
    }

    public static void sendRemovePkg(Context context, String pkgName) {
        Intent intent = new Intent(context.getApplicationContext(), AppsLockerService.class);
        intent.putExtra(AppsLockerService.EXTRA_COMMAND_ID, CMD_REMOVE_PKG);
        intent.putExtra(AppsLockerService.EXTRA_PKG_NAME, pkgName);
        context.getApplicationContext().startService(intent);
    }

    private void removeLockedPkg(String pkg) {
        lockedPkgs.remove(pkg);
    }

    private class PriorityThread extends Thread {
        long delay;
        public PriorityThread(long delay) {
            this.delay = delay;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        }
    }

    /**
     * Drops entries whose age is negative or at least the timeout (500 ms minimum). Keys are
     * collected first and removed after the loop, so the map is not changed during iteration.
     */
    private synchronized void clearExpired() {
        Iterator<String> iter = timeoutMap.keySet().iterator();
        long curTime = System.currentTimeMillis();
        List<String> removeOnes = new ArrayList<>();
        while (iter.hasNext()) {
            String key = iter.next();
            Long value = timeoutMap.get(key);
            if (value != null) {
                long unlockTime = value;
                long lockTimeout_ms = lockTimeoutSec * 1000;
                if (lockTimeout_ms < 500) {
                    lockTimeout_ms = 500;
                }
                long curDelta = curTime - unlockTime;
                // Kept range is [0, timeout); with 30 s, an entry 29999 ms old survives and one
                // 30000 ms old is removed.
                if (curDelta >= 0 && curDelta < lockTimeout_ms) {
                    AppLog.logDebug("save time out list for:" + key);
                } else {
                    removeOnes.add(key);
                }
            }
        }

        for (String key : removeOnes) {
            timeoutMap.remove(key);
        }

        // Recording the sweep time resets the throttle used by checkPackage.
        lastCheckTime = curTime;
    }

    /**
     * onStartCommand is overridden without calling super, so the framework does not route through
     * this method as well; each intent is handled once.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }

    /**
     * Builds the ongoing notification that keeps the service in the foreground on Android O and
     * later. It needs createChannel to have run first, which onCreate ensures. Tapping the
     * notification opens MainActivity.
     */
    private void startForegroundNotification() {
        Intent intent = new Intent(this, MainActivity.class);

        PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The channel ID is CHANNEL_ID written in decimal, which matches the channel that
        // createChannel registers.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Integer.valueOf(CHANNEL_ID).toString());

        String name = getResources().getString(R.string.apps_locker_app_name);
        builder.setAutoCancel(true);
        builder.setTicker(name);
        builder.setContentTitle(getResources().getString(R.string.note_running_fmt, name));

        builder.setNumber(0).setWhen(0).setSound(null).setPriority(NotificationCompat.PRIORITY_DEFAULT);

        builder.setSmallIcon(R.drawable.note_logo);
        builder.setContentIntent(pintent);
        builder.setOngoing(true);
        Notification notification = builder.build();
        notification.icon = R.drawable.note_logo;
        startForeground(CHANNEL_ID, notification);
    }

    /**
     * With no grace periods left, every listed app locks on its next visit.
     */
    private synchronized void resetTimeouts() {
        timeoutMap.clear();

        AppLog.logDebug("Server created, get pkgName:" + lastPkg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);

        // START_STICKY lets the system recreate the service after it is killed; the null intent of
        // such a restart is ignored by handleCommand.
        return START_STICKY;
    }

    /**
     * Starts the service with a command. If background starts are restricted and forceFront is
     * set, it returns without starting whenever the first running process is less important than
     * foreground.
     */
    public static void startCommand(Context context, int commandId, boolean forceFront) {
        if (ReviewPrompt.isRestrictedBackground() && forceFront) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null && runningAppProcesses.get(0).importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return;
            }
        }

        Intent intent = new Intent(context, AppsLockerService.class);
        intent.putExtra(EXTRA_COMMAND_ID, commandId);

        // On Android O and later, non-forced starts use startForegroundService, which requires
        // onCreate to call startForeground; it does so on those versions.
        if (forceFront || !CommonUtilities.isAboveO()) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    /**
     * Opens a fresh grace period for pkgName, starting now.
     */
    private synchronized void recordUnlock(String pkgName) {
        timeoutMap.remove(pkgName);
        timeoutMap.put(pkgName, System.currentTimeMillis());

        Iterator<String> iter = timeoutMap.keySet().iterator();
        long curTime = System.currentTimeMillis();
        while (iter.hasNext()) {
            String key = iter.next();
            Long value = timeoutMap.get(key);
            if (value != null) {
                long timeDelta = value;
            }
        }
        // Counts as a sweep time, so the next clearExpired waits the full threshold.
        lastCheckTime = curTime;
    }

    /**
     * Replaces the in-memory list with the stored set, dropping any packages added only through
     * CMD_ADD_PKG.
     */
    private void reloadLockedPkgs() {
        lockedPkgs.clear();
        for (String pkg : LockedAppsStore.getLockedApps(this)) {
            lockedPkgs.add(pkg);
        }
    }

    private void loadTimeout() {
        lockTimeoutSec = AppSettings.getLockTimeout(this);
    }

    /**
     * On screen off it posts message 0, so the clearing happens on the handler's thread.
     * Afterwards every listed app locks again, and the next report is treated as a package change.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        public ScreenOffReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                AppLog.logDebug("screen off and not calling, clear time out list");

                Handler handler = AppsLockerService.this.serviceHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * The handler is created before the receiver is registered, since the receiver posts to it.
     * resetTimeouts runs last, which empties the static map left by any earlier instance.
     */
    @Override
    public void onCreate() {
        AppLog.logDebug("Server created");

        serviceHandler = new ServiceHandler(this);
        UsageStatsHelper.initLastEventField();

        if (CommonUtilities.isAboveO()) {
            createChannel();
            startForegroundNotification();
        }
        // lockEnabled mirrors the global lock switch. CMD_RELOAD_LOCK_ENABLED refreshes it.
        lockEnabled = AppSettings.isAppLockEnabled(this);
        ownPackage = getPackageName();
        reloadLockedPkgs();

        loadTimeout();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);

        resetTimeouts();
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("Server destroyed");

        if (CommonUtilities.isAboveO()) {
            stopForeground(true);
        }

        // Pending lock and clear messages are dropped, and the field is nulled so later reports
        // and screen-off broadcasts post nothing.
        serviceHandler.removeMessages(0);
        serviceHandler.removeMessages(1);
        serviceHandler = null;
        lockedPkgs.clear();

        unregisterReceiver(screenOffReceiver);

        // Before Android O the service starts itself again while locking stays enabled, using a
        // plain startService.
        if(!CommonUtilities.isAboveO()) {
            // restart the service on older versions while locking is enabled
            if (AppSettings.isAppLockEnabled(this)) {
                startCommand(this, CMD_NONE, false);
            }
        }
    }

    /**
     * Registers a low-importance channel with no badge, keyed by CHANNEL_ID as a decimal string.
     */
    void createChannel() {
        if (CommonUtilities.isAboveO()) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            String name = getString(R.string.apps_locker_app_name);
            NotificationChannel mChannel = new NotificationChannel(Integer.valueOf(CHANNEL_ID).toString(), name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Used both as the foreground notification ID and, as a string, as the channel ID.
     */
    static final int CHANNEL_ID = 270031126;

    /**
     * Dispatches one command while holding the service monitor; the nested synchronized blocks
     * re-enter the same lock.
     */
    void handleCommand(Intent intent) {
        if (intent == null) return;

        synchronized (AppsLockerService.this) {
            int nCmd = intent.getIntExtra(AppsLockerService.EXTRA_COMMAND_ID, CMD_NONE);
            switch (nCmd) {
                case CMD_RELOAD_LOCK_ENABLED:
                    boolean shouldSwitch = false;
                    synchronized (AppsLockerService.this) {
                        lockEnabled = AppSettings.isAppLockEnabled(AppsLockerService.this);
                        shouldSwitch = lockEnabled;
                    }

                    // Grace periods are reset only when locking becomes enabled; when it is
                    // disabled, checkPackage's lockEnabled test blocks locking.
                    if (shouldSwitch) {
                        resetTimeouts();
                    }

                    break;
                case CMD_CHECK_LOCK:
                    String pkgName = intent.getStringExtra(EXTRA_CHECK_PKG);

                    if (pkgName != null) {
                        checkPackage(pkgName);
                    }
                    break;
                case CMD_RESET_ALL:
                    resetTimeouts();
                    break;
                case CMD_RESET_CURRENT:
                    AppLog.logDebug("mCurrentLockingPkg reset");
                    pkgName = intent.getStringExtra(EXTRA_CHECK_PKG);
                    if (pkgName != null) {
                        // Cleared only on an exact match, so a reset for another package leaves
                        // the current one in place.
                        if (currentLockPkg != null && currentLockPkg.equals(pkgName)) {
                            currentLockPkg = null;
                        }
                    }
                    break;
                case CMD_RELOAD_TIMEOUT:
                    loadTimeout();
                    break;
                case CMD_ADD_PKG:
                    String packageName = intent.getStringExtra(EXTRA_PKG_NAME);
                    if (!TextUtils.isEmpty(packageName)) {
                        addLockedPkg(packageName);
                    }
                    break;
                case CMD_REMOVE_PKG:
                    packageName = intent.getStringExtra(EXTRA_PKG_NAME);
                    if (!TextUtils.isEmpty(packageName)) {
                        removeLockedPkg(packageName);
                    }
                    break;
                case CMD_RECORD_UNLOCK:
                    synchronized(this) {
                        packageName = intent.getStringExtra(EXTRA_PKG_NAME);
                        if (packageName != null && packageName.length() > 0) {
                            recordUnlock(packageName);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Launches the lock activity for pkgName unless it is already the current lock target. The
     * pattern or number login is chosen from PasswordSettings, and AppLockReceiver listeners are
     * then told through a local broadcast.
     */
    void showLockScreen(String pkgName) {
        if (currentLockPkg != null) {
            if (currentLockPkg.equals(pkgName)) {
                //already start up lock screen.
                return;
            }
        }

        AppLog.logDebug("mCurrentLockingPkg=" + currentLockPkg);
        AppLog.logDebug("pkgName=" + pkgName);

        currentLockPkg = pkgName;

        Intent intent = null;
        if(PasswordSettings.isDefaultPatternLogin(this)) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, NumberLoginActivity.class);
        }

        AppSettings.setFirstLocked(AppsLockerService.this, true);

        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PKG_NAME, pkgName);

        getApplicationContext().startActivity(intent);

        AppLog.logDebug("start lock activity finished");

        Intent localIntent = new Intent(ACTION_LOCK_APP);
        localIntent.putExtra(EXTRA_PKG_NAME, pkgName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
    }

    /**
     * Forgetting lastPkg makes the next report take the package-change branch of checkPackage.
     */
    void clearState() {
        timeoutMap.clear();
        lastPkg = null;
    }
}
