/*
 * Robolectric tests that drive the lock engine through the entry points Android uses:
 * AccessibilityEvents into WindowChangeDetectingService, commands sent as intents, and system
 * broadcasts. setUp turns locking on, uninstall protection off, the timeout to 0 and the number
 * lock to be the default, and puts LOCKED on the locked list. tearDown puts these values back. A
 * lock screen shows up as a started activity taken with getNextStartedActivity, and each lock
 * broadcast lands in lockBroadcasts through a LocalBroadcastManager receiver.
 */
package com.cyvelor.appslocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The lock engine as Android drives it: window events into the accessibility service, intents into AppsLockerService. */
@RunWith(RobolectricTestRunner.class)
public class LockEngineTest {
    static final String LOCKED = "com.example.locked";
    static final String OTHER = "com.example.other";
    /**
     * Any package that is not locked, used to leave a locked app so that the next window is a new
     * arrival.
     */
    static final String HOME = "com.example.launcher";
    /**
     * The package that uninstall protection guards.
     */
    static final String INSTALLER = "com.google.android.packageinstaller";

    Application app;
    ServiceController<WindowChangeDetectingService> controller;
    WindowChangeDetectingService service;
    final List<String> lockBroadcasts = new ArrayList<>();
    /**
     * Records the package name of each ACTION_LOCK_APP broadcast in arrival order.
     */
    final AppLockReceiver.AppLockListener listener = lockBroadcasts::add;
    final AppLockReceiver receiver = new AppLockReceiver(listener);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.setAppLockEnabled(app, true);
        AppSettings.setUninstallProtection(app, false);
        AppSettings.setLockTimeout(app, 0);
        // false makes NumberLoginActivity the lock screen and true makes it LoginActivity, as the
        // tests assert.
        PasswordSettings.setDefaultPatternLogin(app, false);
        LockedAppsStore.addLockedApp(app, LOCKED);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(WindowChangeDetectingService.ACTION_LOCK_APP));
        controller = Robolectric.buildService(WindowChangeDetectingService.class).create();
        service = controller.get();
        // Called directly, as the system would after binding the accessibility service.
        service.onServiceConnected();
        // Runs whatever the connection posted before the first window event.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        LockedAppsStore.removeLockedApp(app, LOCKED);
        AppSettings.setAppLockEnabled(app, true);
        AppSettings.setUninstallProtection(app, false);
        AppSettings.setLockTimeout(app, 0);
        PasswordSettings.setDefaultPatternLogin(app, false);
    }

    void window(String pkg) throws InterruptedException {
        Thread.sleep(2); // windows change at least a moment apart (the service compares milliseconds)
        // Only the event type, package and class are set, as a window switch reports them.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".MainActivity");
        service.onAccessibilityEvent(event);
        // Lets the lock screen start and the broadcast go out before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    Intent nextLockScreen() {
        // Each call takes one started activity and returns null when none is left, so assertNull
        // checks that nothing was started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    void unlock(String pkg) {
        // what LoginActivity and NumberLoginActivity send after the right password
        WindowChangeDetectingService.sendCommandWithExtra(app, WindowChangeDetectingService.CMD_RECORD_UNLOCK, "key_pkg_name", pkg);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockedAppWindowStartsTheChosenLockScreenAndBroadcasts() throws Exception {
        window(LOCKED);
        Intent lock = nextLockScreen();
        // The default pattern login is off in setUp, so the number lock opens.
        assertEquals(NumberLoginActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(LOCKED, lock.getStringExtra("key_pkg_name"));
        assertEquals(Arrays.asList(LOCKED), lockBroadcasts);

        // The assertNull below covers every window from here on: the app's own package, though
        // sent to the locked list, and LOCKED with locking off both start no lock screen.
        window(OTHER);
        WindowChangeDetectingService.sendAddLockedPackage(app, app.getPackageName());
        window(app.getPackageName());
        AppSettings.setAppLockEnabled(app, false);
        window(LOCKED);
        assertNull(nextLockScreen());

        AppSettings.setAppLockEnabled(app, true);
        PasswordSettings.setDefaultPatternLogin(app, true);
        // HOME first, so LOCKED comes to the front anew and not as the same window again.
        window(HOME);
        window(LOCKED);
        assertEquals(LoginActivity.class.getName(), nextLockScreen().getComponent().getClassName());
    }

    @Test
    public void unlockHoldsWithinTimeoutAndLocksAgainAfterItOrScreenOff() throws Exception {
        window(LOCKED);
        assertNotNull(nextLockScreen());
        // After the unlock, leaving to HOME and coming back within the timeout starts no lock
        // screen.
        unlock(LOCKED);
        window(LOCKED);
        window(HOME);
        window(LOCKED);
        assertNull(nextLockScreen());

        window(HOME);
        Thread.sleep(600); // timeout 0 s: the service's floor of 500 ms
        window(LOCKED);
        assertEquals(LOCKED, nextLockScreen().getStringExtra("key_pkg_name"));

        unlock(LOCKED);
        window(LOCKED);
        window(HOME);
        // A real broadcast, so the service's own receiver ends the unlock before the timeout runs
        // out.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        window(LOCKED);
        assertEquals(LOCKED, nextLockScreen().getStringExtra("key_pkg_name"));
    }

    @Test
    public void commandsChangeLockedAppsAndTimeoutWithoutRestart() throws Exception {
        // Commands change the running service's list without creating it again.
        WindowChangeDetectingService.sendAddLockedPackage(app, OTHER);
        window(OTHER);
        assertEquals(OTHER, nextLockScreen().getStringExtra("key_pkg_name"));
        WindowChangeDetectingService.sendRemoveLockedPackage(app, OTHER);
        window(HOME);
        window(OTHER);
        assertNull(nextLockScreen());

        AppSettings.setLockTimeout(app, 60);
        // The service is told of the new setting before the unlock. 600 ms away is then well
        // inside 60 s, so no lock screen follows.
        WindowChangeDetectingService.sendCommand(app, WindowChangeDetectingService.CMD_REFRESH_TIMEOUT);
        unlock(LOCKED);
        window(LOCKED);
        window(HOME);
        Thread.sleep(600);
        window(LOCKED);
        assertNull(nextLockScreen());
    }

    @Test
    public void uninstallProtectionLocksThePackageInstaller() throws Exception {
        // With protection off, the installer opens freely.
        window(INSTALLER);
        assertNull(nextLockScreen());

        AppSettings.setUninstallProtection(app, true);
        PasswordSettings.setDefaultPatternLogin(app, true);
        window(HOME);
        window(INSTALLER);
        Intent lock = nextLockScreen();
        assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
        // A pattern is stored before LoginActivity is built from the lock intent and cleared
        // afterwards. "0124" lists dot indexes: the top row, then the centre.
        PasswordSettings.setPatternPassword(app, util.PreferenceStore.encode("pattern_lock", "0124"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, lock).setup().get();
        // For the installer the title shows the uninstall_lock text, not an app name.
        assertEquals(app.getString(R.string.uninstall_lock), ((TextView) login.findViewById(R.id.app_name)).getText().toString());
        PasswordSettings.setPatternPassword(app, "");
    }

    /** What the accessibility service would send when pkg comes to the front, delivered to the running AppsLockerService. */
    void checkLock(ServiceController<AppsLockerService> lockService, String pkg) {
        // The send only records a started service intent. The next line delivers it to the running
        // service, and idling 500 ms of looper time runs the work the service posted.
        AppsLockerService.sendCheckLock(app, pkg);
        lockService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void bootReachesCommonReceiverAndAppsLockerServiceLocksAnAddedPackageOncePerLock() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest's first receiver for BOOT_COMPLETED is CommonReceiver.
        assertTrue(shadowOf(app).getReceiversForIntent(boot).get(0) instanceof CommonReceiver);
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();

        Intent start = shadowOf(app).getNextStartedService(); // from AppsLockerApplication.onCreate
        assertEquals(AppsLockerService.class.getName(), start.getComponent().getClassName());
        // Built from the captured intent, with start id 1. The start id goes up by one for each
        // command in this test.
        ServiceController<AppsLockerService> lockService = Robolectric.buildService(AppsLockerService.class, start).create().startCommand(0, 1);
        // The running service shows a foreground notification titled with note_running_fmt over
        // the app name.
        Notification note = shadowOf(lockService.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.note_running_fmt, app.getString(R.string.apps_locker_app_name)),
                shadowOf(note).getContentTitle().toString());

        AppsLockerService.sendAddPkg(app, OTHER);
        lockService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        checkLock(lockService, OTHER);
        // Two checks of the same package give one lock screen and one broadcast, as the next three
        // assertions show.
        checkLock(lockService, OTHER);
        Intent lock = nextLockScreen();
        assertEquals(OTHER, lock.getStringExtra("key_pkg_name"));
        assertNull(nextLockScreen());
        assertEquals(Arrays.asList(OTHER), lockBroadcasts);

        // Unlocked, away a moment and back within the timeout (0 s: the 500 ms floor): no lock; after it, the lock returns.
        lockService.withIntent(new Intent(app, AppsLockerService.class).putExtra(AppsLockerService.EXTRA_COMMAND_ID,
                AppsLockerService.CMD_RECORD_UNLOCK).putExtra(AppsLockerService.EXTRA_PKG_NAME, OTHER)).startCommand(0, 4);
        AppsLockerService.sendResetCurrent(app, OTHER);
        // Delivered like the other commands, from the intent the send started.
        lockService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 5);
        checkLock(lockService, HOME);
        checkLock(lockService, OTHER);
        assertNull(nextLockScreen());
        checkLock(lockService, HOME);
        // Real time past the 500 ms floor, so OTHER locks again.
        Thread.sleep(600);
        checkLock(lockService, OTHER);
        assertEquals(OTHER, nextLockScreen().getStringExtra("key_pkg_name"));
        // Only this test builds AppsLockerService, so it is destroyed here and not in tearDown.
        lockService.destroy();
    }
}
