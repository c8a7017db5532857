/*
 * Robolectric tests drive MainActivity through its lock view, app list, search, menus, drawer,
 * rate row, review prompt and permission dialogs, and check what it shows, stores, broadcasts and
 * starts. setUp resets the static login flag, lastPauseTime and the PromptStats counter, and
 * rewrites the persisted settings, because these outlive a single test. It also registers three
 * launcher apps, so each test begins logged in, with number password "1234", pattern 0,1,2,5 and
 * nothing locked. start() keeps the controller that leaveFor() and the timeout test need, so those
 * must run after it. Each UI helper idles the main looper afterwards so that posted work finishes
 * before the assertions run.
 */
package com.cyvelor.appslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.common.ConsentPrefs;
import com.cyvelor.common.widget.SwitchButton;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helper.PromptStats;
import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * Set by start() and replaced in the timeout test; leaveFor() pauses and resumes whichever
     * activity it holds.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work inline on the calling thread, so any task the activity starts
        // completes during idle() rather than waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // isLoggedIn is static, so a previous test's logout would otherwise carry over; true means
        // start() shows the list without a lock view.
        MainActivity.isLoggedIn.set(true);
        // Zero clears any pause time recorded by a previous test's controller.pause().
        MainActivity.lastPauseTime = 0;
        // These settings classes keep their preferences across tests: put back what tests change.
        String key = PasswordSettings.PATTERN_LOCK_KEY;
        // Stored encoded under PATTERN_LOCK_KEY, the same key that tests elsewhere pass to
        // PreferenceStore.decode to read these values back.
        PasswordSettings.setNumberPassword(app, PreferenceStore.encode(key, "1234"));
        PasswordSettings.setPatternPassword(app, PreferenceStore.encode(key, "0,1,2,5"));
        PasswordSettings.setSecurityQuestion(app, "First pet?");
        PasswordSettings.setDefaultPatternLogin(app, false);
        AppSettings.setLockTimeout(app, 0);
        AppSettings.setEnterMainCount(app, 0);
        AppSettings.setPromptReviewEnabled(app, true);
        // PromptStats.count is private with no setter, so reflection zeroes it; setInt(null, ...)
        // works only because the field is static.
        Field promptCount = PromptStats.class.getDeclaredField("count");
        promptCount.setAccessible(true);
        promptCount.setInt(null, 0);
        // tapLocksAndUnlocksAppOnlyWithAccessibilityService locks and unlocks this package, so it
        // is cleared here and its switch starts off in every test.
        LockedAppsStore.removeLockedApp(app, "com.example.alpha");
        // Registered out of order and with mixed case; the list tests expect alpha, Mango, Zeta,
        // so the list must be sorted by label ignoring case, not by insertion order.
        addLauncherApp("com.example.zeta", "Zeta");
        addLauncherApp("com.example.alpha", "alpha");
        addLauncherApp("com.example.mango", "Mango");
    }

    /**
     * Installs the package with a red icon and adds a ResolveInfo answering the MAIN/LAUNCHER
     * query; nonLocalizedLabel gives the label directly, with no resources.
     */
    private void addLauncherApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        pm.installPackage(pi);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.RED));
        ResolveInfo ri = new ResolveInfo();
        ri.nonLocalizedLabel = label;
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /**
     * Runs every main-looper message due within the next 100 ms of fake time; longer delays need
     * more calls or a longer idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // views are laid out before the looper is idled.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Pause and resume as if the user had been away that long (MainActivity reads the real clock). */
    private void leaveFor(long seconds) {
        // Pause comes first so the subtraction shifts the time the pause just recorded. For
        // example, leaveFor(16) moves it back 16000 ms, and resume then sees a 16 s absence.
        controller.pause();
        MainActivity.lastPauseTime -= seconds * 1000;
        controller.resume();
        idle();
    }

    private static void enableAccessibility() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.cyvelor.appslocker/com.cyvelor.appslocker.WindowChangeDetectingService");
    }

    /** The first row's switch asks for the accessibility service; OK opens its settings for a result. */
    private static Intent openAccessibilitySettingsFromFirstRow(MainActivity a) {
        // Without the accessibility service enabled, tapping a row shows the permission dialog
        // instead of locking the app.
        row(a, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.md_button_positive).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * getChildAt counts laid-out children, so the index is a position among visible rows; when the
     * rate row is shown it is index 0.
     */
    private static View row(MainActivity a, int index) {
        idle();
        return ((RecyclerView) a.findViewById(R.id.apps_locker_list)).getChildAt(index);
    }

    /**
     * Children without an app_name view, such as the rate row, are skipped, so the list holds app
     * labels only.
     */
    private static List<String> shownLabels(MainActivity a) {
        idle();
        RecyclerView list = a.findViewById(R.id.apps_locker_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null) labels.add(name.getText().toString());
        }
        return labels;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void typeNumber(MainActivity a, String digits) {
        int[] keys = {R.id.keypad0_button, R.id.keypad1_button, R.id.keypad2_button, R.id.keypad3_button, R.id.keypad4_button,
                R.id.keypad5_button, R.id.keypad6_button, R.id.keypad7_button, R.id.keypad8_button, R.id.keypad9_button};
        // c - '0' maps each digit character to its keypad button; digits must be 0 to 9.
        for (char c : digits.toCharArray()) a.findViewById(keys[c - '0']).performClick();
        idle();
    }

    /** Touches the cells (0..8, row by row) where PatternLockView lays them out: first centre at side/8, then every 3/8. */
    private static void drawPattern(MainActivity a, int... cells) {
        View v = a.findViewById(R.id.pattern_lock_view);
        int w = v.getWidth(), h = v.getHeight();
        // Worked example: with side 400 the cell centres are at 50, 200 and 350 along each axis,
        // so cell 5 (column 2, row 1) is touched at (startX + 350, startY + 200).
        float side = Math.min(Math.min(w, h), 400 * a.getResources().getDisplayMetrics().density);
        float startX = (w - side) / 2f, startY = (h - side) / 2f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = startX + side / 8 + side * 3 / 8 * (cells[i] % 3);
            y = startY + side / 8 + side * 3 / 8 * (cells[i] / 3);
            // Every event shares time t; the first is DOWN and the rest are MOVE, so the view sees
            // one continuous stroke through the cells.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP at the last point ends the stroke, which is when the drawn pattern is checked.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static boolean lockShown(MainActivity a) {
        // The lock view is inflated into login_parent, so no children there means the list is
        // unlocked.
        return ((ViewGroup) a.findViewById(R.id.login_parent)).getChildCount() > 0;
    }

    private static String nextStarted(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Explicit intents are reduced to their class name and implicit ones to "action data", so
        // each test compares a single string.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    private static void pressBack(Activity a) {
        // Only ACTION_DOWN is dispatched, which is enough for the activity's back handling in
        // these tests.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void withoutNumberPasswordOrQuestionSetupStarts() {
        // With no number password, create() alone is expected to start SetNumberPasswordActivity
        // and finish.
        PasswordSettings.setNumberPassword(app, "");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(SetNumberPasswordActivity.class.getName(), nextStarted(a));
        assertTrue(a.isFinishing());

        PasswordSettings.setNumberPassword(app, PreferenceStore.encode(PasswordSettings.PATTERN_LOCK_KEY, "1234"));
        PasswordSettings.setSecurityQuestion(app, "");
        a = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(SetNumberPasswordActivity.class.getName(), nextStarted(a));
        assertEquals("", PasswordSettings.getNumberPassword(app));
    }

    @Test
    public void listShowsOtherLaunchableAppsByLabelWithIconsAndSearchFilters() {
        MainActivity a = start();
        // "alpha" comes first despite its lower-case initial, because the sort ignores case.
        assertEquals(Arrays.asList("alpha", "Mango", "Zeta"), shownLabels(a));
        ImageView icon = row(a, 0).findViewById(R.id.app_icon);
        // Icons load asynchronously; the loop polls up to 300 times at 10 ms each until a drawable
        // is set.
        for (int i = 0; i < 300 && icon.getDrawable() == null; i++) {
            SystemClock.sleep(10);
            idle();
        }
        assertNotNull(icon.getDrawable());

        EditText search = a.findViewById(R.id.search_edit);
        // "AN" matches only Mango: the filter is a case-insensitive substring match, and "alpha"
        // and "Zeta" do not contain "an".
        search.setText("AN");
        assertEquals(Arrays.asList("Mango"), shownLabels(a));
        search.setText("");
        assertEquals(Arrays.asList("alpha", "Mango", "Zeta"), shownLabels(a));
    }

    @Test
    public void tapLocksAndUnlocksAppOnlyWithAccessibilityService() {
        MainActivity a = start();
        // Accessibility is still off here, so the tap must only show the permission dialog and
        // leave the app unlocked.
        row(a, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dlg_msg)).getText().toString().startsWith(a.getString(R.string.access_permission_ask)));
        assertFalse(LockedAppsStore.isAppLocked(app, "com.example.alpha"));
        dialog.dismiss();

        enableAccessibility();
        List<Intent> told = new ArrayList<>();
        // Collects the local ACTION_COMMAND broadcasts that locking and unlocking send.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("com.cyvelor.appslocker.ACTION_COMMAND"));
        row(a, 0).performClick();
        assertTrue(LockedAppsStore.isAppLocked(app, "com.example.alpha"));
        assertTrue(((SwitchButton) row(a, 0).findViewById(R.id.lock_check_box)).isChecked());
        assertEquals(3, told.get(0).getIntExtra("command_id", -1));
        assertEquals("com.example.alpha", told.get(0).getStringExtra(WindowChangeDetectingService.EXTRA_PACKAGE_NAME));

        row(a, 0).performClick();
        assertFalse(LockedAppsStore.isAppLocked(app, "com.example.alpha"));
        assertFalse(((SwitchButton) row(a, 0).findViewById(R.id.lock_check_box)).isChecked());
        assertEquals(10, told.get(1).getIntExtra("command_id", -1));
    }

    @Test
    public void lockViewCoversListUntilRightPasswordAndItsLinksSwitch() {
        enableAccessibility();
        // Logged out with default pattern login off, so start() shows the number lock first.
        MainActivity.isLoggedIn.set(false);
        MainActivity a = start();
        assertNotNull(a.findViewById(R.id.number_login_bg));
        click(a, R.id.change_pattern_lock);
        assertNotNull(a.findViewById(R.id.pattern_lock_view));
        assertTrue(PasswordSettings.isDefaultPatternLogin(app));
        drawPattern(a, 0, 1, 2, 5);
        assertFalse(lockShown(a));
        assertTrue(MainActivity.isLoggedIn.get());

        // A lock timeout of 0 means 15 s (see lockReturnsOnlyAfterTimeoutWhichZeroMeans15Seconds),
        // so a 20 s absence brings the lock back.
        leaveFor(20);
        assertNotNull(a.findViewById(R.id.pattern_lock_view));
        click(a, R.id.change_num_lock);
        typeNumber(a, "1234");
        assertFalse(lockShown(a));

        // Clearing the flag forces the lock even after a 1 s absence, well inside the timeout.
        MainActivity.isLoggedIn.set(false);
        leaveFor(1);
        click(a, R.id.forget_pwd);
        assertEquals(SecurityQuestionLoginActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void menuOffersSettingsOverListSkinOverLockAndDrawerItemsAct() {
        MainActivity a = start();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_settings).isVisible());
        assertFalse(menu.findItem(R.id.menu_skin).isVisible());
        menu.performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(SettingsActivity.class.getName(), nextStarted(a));

        NavigationView nav = a.findViewById(R.id.nav_main);
        nav.getMenu().performIdentifierAction(R.id.nav_menu_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        nav.getMenu().performIdentifierAction(R.id.nav_menu_privacy_policy, 0);
        assertEquals(Intent.ACTION_VIEW + " http://privacy-policy.example/privacy.html", nextStarted(a));
        nav.getMenu().performIdentifierAction(R.id.nav_menu_feedback, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_menu_about, 0);
        // Feedback and about open as dialog fragments, which are only added after the looper runs.
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("feedback_dialog"));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("about_dialog"));
        nav.getMenu().performIdentifierAction(R.id.nav_menu_change_language, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MainActivity.isLoggedIn.set(false);
        leaveFor(1);
        menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_settings).isVisible());
        assertTrue(menu.findItem(R.id.menu_skin).isVisible());
        menu.performIdentifierAction(R.id.menu_skin, 0);
        assertEquals(LockNumberStyleSettingsActivity.class.getName(), nextStarted(a));
        // Opening skin from the lock view also sets the skin-when-locking flag.
        assertTrue(AppSettings.isSkinWhenLocking(app));
    }

    @Test
    public void rateRowAppearsAtItsCountAndItsButtonsAct() {
        enableAccessibility();
        // With first-locked set and the enter count at 3, unlocking is expected to put the rate
        // row at list position 0.
        AppSettings.setFirstLocked(app, true);
        AppSettings.setEnterMainCount(app, 3);
        MainActivity.isLoggedIn.set(false);
        MainActivity a = start();
        typeNumber(a, "1234");
        click(row(a, 0), R.id.tv_maybe_later);
        // "Maybe later" removes the row, increments the count from 3 to 4 and leaves the review
        // prompt enabled.
        assertEquals(Arrays.asList("alpha", "Mango", "Zeta"), shownLabels(a));
        assertNull(row(a, 0).findViewById(R.id.tv_action));
        assertEquals(4, AppSettings.getEnterMainCount(app));
        assertTrue(AppSettings.isPromptReviewEnabled(app));

        // Resetting the count to 3 and locking again makes the rate row appear once more.
        AppSettings.setEnterMainCount(app, 3);
        MainActivity.isLoggedIn.set(false);
        leaveFor(1);
        typeNumber(a, "1234");
        click(row(a, 0), R.id.tv_no_thanks);
        assertFalse(AppSettings.isPromptReviewEnabled(app));

        AppSettings.setPromptReviewEnabled(app, true);
        MainActivity.isLoggedIn.set(false);
        leaveFor(1);
        typeNumber(a, "1234");
        click(row(a, 0), R.id.tv_action);
        // The rate action opens the store page for this package and, like "no thanks", disables
        // the review prompt.
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextStarted(a));
        assertFalse(AppSettings.isPromptReviewEnabled(app));
    }

    /**
     * Overload used on a row view, because the rate row's buttons are searched inside that row.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    @Test
    public void backClosesDrawerAsksToExitAndLogsOutFromLockView() {
        MainActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.parent_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        pressBack(a);
        // The window's draw passes would run the closing slide; Robolectric draws none.
        for (int i = 0; i < 100 && drawer.isOpen(); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isOpen());
        // With the drawer closed, back shows an exit dialog and the activity stays open.
        pressBack(a);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(a.isFinishing());

        MainActivity.isLoggedIn.set(false);
        // Over the lock view, back is expected to finish the activity and leave the user logged
        // out.
        a = start();
        pressBack(a);
        assertTrue(a.isFinishing());
        assertFalse(MainActivity.isLoggedIn.get());
    }

    @Test
    public void firstStartFromSplashRecordsConsentAndPlacesBanner() {
        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        // The splash starts MainActivity only after its delay, so 3 s of looper time are run
        // first; consent is not recorded yet at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ConsentPrefs.isConsentGiven(app));

        // Starting MainActivity with the splash's own intent is expected to record consent and put
        // an AdView as the banner's first child.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertTrue(ConsentPrefs.isConsentGiven(app));
        assertTrue(((ViewGroup) a.findViewById(R.id.bannerContainer)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void lockReturnsOnlyAfterTimeoutWhichZeroMeans15Seconds() {
        enableAccessibility();
        MainActivity a = start();
        // Timeout 0 acts as 15 s, so 10 s away keeps the list and 16 s away brings back the lock.
        leaveFor(10);
        assertFalse(lockShown(a));
        leaveFor(16);
        assertTrue(lockShown(a));
        typeNumber(a, "1234");
        AppSettings.setLockTimeout(app, 60);
        // With a 60 s timeout, a 30 s absence stays unlocked.
        leaveFor(30);
        assertFalse(lockShown(a));

        // Away 61 s while the process is killed: the recreated activity times the lock from its saved state.
        Bundle saved = new Bundle();
        controller.pause();
        MainActivity.lastPauseTime -= 61 * 1000;
        controller.saveInstanceState(saved).stop().destroy();
        MainActivity.isLoggedIn.set(false);
        // Zeroing both statics mimics a fresh process, so only the saved Bundle can make the
        // recreated activity lock.
        MainActivity.lastPauseTime = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        idle();
        assertTrue(lockShown(controller.get()));
    }

    @Test
    public void wrongOrShortCredentialsKeepTheLock() {
        MainActivity.isLoggedIn.set(false);
        MainActivity a = start();
        // One wrong digit ("1235" against "1234") leaves the lock in place.
        typeNumber(a, "1235");
        assertTrue(lockShown(a));
        click(a, R.id.change_pattern_lock);
        // Three cells are below the pattern minimum, so the view reports the too-short message.
        drawPattern(a, 0, 4, 8);
        assertEquals(a.getString(R.string.pattern_lock_password_too_short), ((TextView) a.findViewById(R.id.state_text)).getText().toString());
        // Four cells that differ from 0,1,2,5 give the try-again message and keep the user logged
        // out.
        drawPattern(a, 0, 1, 2, 4);
        assertEquals(a.getString(R.string.pattern_lock_try_confirm), ((TextView) a.findViewById(R.id.state_text)).getText().toString());
        assertTrue(lockShown(a));
        assertFalse(MainActivity.isLoggedIn.get());
    }

    @Test
    public void settingsResultBringsReviewPromptUntilReviewResultCame() {
        AppSettings.setFirstRun(app, true);
        MainActivity a = start();
        Intent settings = openAccessibilitySettingsFromFirstRow(a);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // A cancelled return from accessibility settings shows no review prompt.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("rate_prompt_dialog"));

        enableAccessibility();
        // An OK return with the service enabled shows the rate prompt dialog.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        DialogFragment prompt = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("rate_prompt_dialog");
        prompt.getDialog().findViewById(R.id.endButton).performClick();
        idle();
        ShadowActivity.IntentForResult store = shadowOf(a).getNextStartedActivityForResult();
        // The prompt's end button starts the store for request code 2.
        assertEquals(2, store.requestCode);
        shadowOf(a).receiveResult(store.intent, Activity.RESULT_OK, null);
        // Once the store result has arrived, a further settings return no longer brings the prompt
        // back.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("rate_prompt_dialog"));
    }

    @Test
    public void eighthReturnFromAccessibilitySettingsAsksForTheOverlayPermission() {
        AppSettings.setFirstRun(app, true);
        MainActivity a = start();
        Intent settings = openAccessibilitySettingsFromFirstRow(a);
        enableAccessibility();
        // The first seven OK returns each show the rate prompt, which is dismissed every time.
        for (int i = 0; i < 7; i++) {
            shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
            idle();
            DialogFragment prompt = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("rate_prompt_dialog");
            assertNotNull(prompt);
            prompt.dismiss();
            idle();
        }
        Dialog before = ShadowDialog.getLatestDialog();
        // On the eighth return the rate prompt is replaced by a new dialog whose positive button
        // opens the overlay permission screen for this package with request code 1.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("rate_prompt_dialog"));
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay != before && overlay.isShowing());
        overlay.findViewById(R.id.md_button_positive).performClick();
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, open.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, open.intent.getAction());
        assertEquals("package:" + app.getPackageName(), open.intent.getDataString());
    }
}
