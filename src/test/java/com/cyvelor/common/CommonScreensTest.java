/*
 * Robolectric tests for shared screens and helpers: the launcher splash, language switching from
 * the drawer, the exit dialog, the app wall, version parsing from a system property, the shell
 * runner, late dialog fragments, the media player wrapper, a guide dialog and a confirmation
 * callback after recreation. setUp stores an encoded number password and security question and
 * resets the login session, so each test starts from the same saved state. The helpers pop the
 * next started intent, giving null when there is none, and fetch the latest dialog after draining
 * the main looper.
 */
package com.cyvelor.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.appslocker.AppsLockerApplication;
import com.cyvelor.appslocker.MainActivity;
import com.cyvelor.appslocker.OptionsActivity;
import com.cyvelor.appslocker.PasswordSettings;
import com.cyvelor.appslocker.R;
import com.cyvelor.common.appwall.AppWallActivity;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.commonutils.MIUIUtils;
import com.cyvelor.common.commonutils.ShellCommand;
import com.cyvelor.common.customdialog.ConfirmationDialogCallback;
import com.cyvelor.common.customdialog.ConfirmationDialogFragment;
import com.cyvelor.common.customdialog.DialogFragmentUtils;
import com.cyvelor.common.mediaplayerwrapper.MediaPlayerHandler;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both values are encoded with the pattern lock key, matching how the password settings
        // store them.
        PasswordSettings.setNumberPassword(app, PreferenceStore.encode(PasswordSettings.PATTERN_LOCK_KEY, "1357"));
        PasswordSettings.setSecurityQuestion(app, PreferenceStore.encode(PasswordSettings.PATTERN_LOCK_KEY, "First pet?"));
        MainActivity.resetLoginSession();
    }

    private static String next(Activity a) {
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        // Returns null rather than throwing, so tests can assert that nothing further was
        // launched.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static MaterialDialog latestDialog() {
        // Dialogs shown through posted work exist only after the looper runs.
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashShowsLogoAndLoaderThenMainActivityOnceTheAppOpenAdFails() throws Exception {
        // the host's part: the manifest's InitializationProvider starts the process lifecycle
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // Consent is granted before launch so the splash goes on to its ad step.
        AppsLockerApplication.onConsentGranted();
        // The launcher intent is resolved from the manifest, so the test follows whichever
        // activity is declared as the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_logo)).getDrawable());
        assertTrue(((ProgressBar) splash.findViewById(R.id.splash_loader)).isShown());

        // Running posted work lets the ad request fail in the test environment, after which the
        // splash opens MainActivity and finishes.
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        // the fallback launches were dropped: nothing starts a second MainActivity
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(next(splash));
    }

    @Test
    public void choosingALanguageInTheDrawerRecreatesMainInThatLanguage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NavigationView nav = main.findViewById(R.id.nav_main);
        // This opens the language chooser as a MaterialDialog list.
        nav.getMenu().performIdentifierAction(R.id.nav_menu_change_language, 0);
        RecyclerView languages = latestDialog().getView().findViewById(com.afollestad.materialdialogs.R.id.md_recyclerview_content);
        // 0 is the device language, then R.array.common_languages: en, de, ...
        languages.getChildAt(2).performClick();
        // Choosing a language recreates the activity, which completes on the looper.
        ShadowLooper.idleMainLooper();

        // After recreation the controller holds a new MainActivity instance, whose locale is then
        // read.
        assertNotSame(main, controller.get());
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void exitDialogCancelKeepsMainAndExitClosesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // A back key press opens the exit confirmation instead of leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        MaterialDialog dialog = latestDialog();
        // The negative action dismisses the dialog and keeps MainActivity running.
        DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second back press shows a fresh dialog, and its positive action finishes the activity.
        DialogActionExtKt.getActionButton(latestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void openNewAppsPageOpensTheAppWallWithThePromotedApps() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtilities.openNewAppsPage(from);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(AppWallActivity.class.getName(), intent.getComponent().getClassName());

        // The wall is started with the very intent the helper produced, so any extras it set are
        // used.
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class, intent).setup().get();
        ListView list = wall.findViewById(R.id.promote_list);
        // every promoted app but this one
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(list.getChildCount() > 0);
    }

    @Test
    public void miuiVersionComesFromTheSystemProperty() {
        // Without the property, the helper reports no match and version 0.
        assertFalse(MIUIUtils.isMIUI());
        assertEquals(0, MIUIUtils.getVersionNumber());
        // The version name "V11" must parse to the number 11.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V11");
        assertTrue(MIUIUtils.isMIUI());
        assertEquals(11, MIUIUtils.getVersionNumber());
    }

    @Test
    public void aShellCommandWithLongOutputEndsWithItsExitCode() throws Exception {
        // Run on another thread with a 20 second limit, so a hang fails the test instead of
        // blocking it. The large output checks that the helper still returns exit code 0.
        assertEquals(0, (int) CompletableFuture.supplyAsync(() ->
                ShellCommand.runShellCommandsUnderNonRoot("head -c 200000 /dev/zero")).get(20, TimeUnit.SECONDS));
    }

    @Test
    public void aDialogAskedForAfterTheActivityStoppedIsLeftOut() {
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
        // After stop the activity's state is saved, and a fragment commit at that point would
        // throw IllegalStateException; the helper must leave the fragment out instead.
        controller.pause().stop();
        DialogFragmentUtils.showFragment(controller.get(), new DialogFragment(), "late");
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("late"));
    }

    @Test
    public void playerLoadsASecondTrackAndPlaysAgainAfterStop() {
        // Each fake source gets a duration in milliseconds and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("b.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // calls in a wrong state fail as on a device
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The handler posts its work to the main looper, so the test drives it by idling that
        // looper.
        MediaPlayerHandler player = new MediaPlayerHandler(Looper.getMainLooper(), null);
        player.initAudio("a.mp3");
        // Loading a second track replaces the first, and the 2000 ms duration shows that b.mp3 is
        // the one loaded.
        player.initAudio("b.mp3");
        ShadowLooper.idleMainLooper();
        assertFalse(player.errorHappend());
        assertEquals(2000, player.duration());

        // A stopped player has to be prepared again before it can play. With wrong-state calls
        // failing, playing again proves the handler gets back to a playable state.
        player.play();
        player.stop();
        player.play();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
    }

    @Test
    public void okInTheMiuiGuidesPauseEndsTheGuideLoop() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // Shows the guide dialog over the options screen, which serves as both of the first two
        // arguments.
        MainActivity.showMiuiPopupPermissionDlg(options, options, 1);
        // the choreographer runs the guide's first round at once: list two shows, a second's pause begins
        ShadowLooper.idleMainLooper();
        // Pausing the choreographer stops any further rounds, so later changes can come only from
        // the OK click and the pause's timer.
        ShadowChoreographer.setPaused(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View step2 = dialog.findViewById(R.id.step2);
        assertEquals(View.VISIBLE, step2.getVisibility());
        dialog.findViewById(R.id.startButton).performClick();
        // 1100 ms passes the one-second pause; step two is still showing, so the loop did not
        // continue.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, step2.getVisibility());
    }

    /** Takes the confirmation itself, as ConfirmationDialogFragment lets a host activity do. */
    public static class ConfirmingActivity extends AppCompatActivity implements ConfirmationDialogCallback {
        /**
         * Static, so it outlives recreation and shows which activity instance received the OK
         * callback.
         */
        static Activity confirmedOn;

        @Override
        public void onConfirmationDialogOkClicked(int dlgId, View layout) {
            confirmedOn = this;
        }

        @Override
        public void onConfirmationDialogCancelClicked(int dlgId, View layout) {
        }
    }

    @Test
    public void confirmationAfterRotationReachesTheNewActivity() {
        ActivityController<ConfirmingActivity> controller = Robolectric.buildActivity(ConfirmingActivity.class).setup();
        // The fragment is created with the first activity as its callback host.
        ConfirmationDialogFragment.newInstance(1, controller.get(), "Allow?")
                .show(controller.get().getSupportFragmentManager(), "confirm");
        ShadowLooper.idleMainLooper();
        // Recreation destroys the first instance, so a callback kept from creation would reach a
        // dead activity.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // endButton is the OK action of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.endButton).performClick();
        // The callback must land on the recreated activity that the controller now holds.
        assertSame(controller.get(), ConfirmingActivity.confirmedOn);
    }
}
