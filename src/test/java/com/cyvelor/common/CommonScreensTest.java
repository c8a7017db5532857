package com.cyvelor.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.cyvelor.appslocker.AppsLockerApplication;
import com.cyvelor.appslocker.MainActivity;
import com.cyvelor.appslocker.PasswordSettings;
import com.cyvelor.appslocker.R;
import com.cyvelor.common.appwall.AppWallActivity;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.commonutils.MIUIUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.TimeUnit;

import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PasswordSettings.setNumberPassword(app, PreferenceStore.encode(PasswordSettings.PATTERN_LOCK_KEY, "1357"));
        PasswordSettings.setSecurityQuestion(app, PreferenceStore.encode(PasswordSettings.PATTERN_LOCK_KEY, "First pet?"));
        MainActivity.resetLoginSession();
    }

    private static String next(Activity a) {
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static MaterialDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashShowsLogoAndLoaderThenMainActivityOnceTheAppOpenAdFails() throws Exception {
        // the host's part: the manifest's InitializationProvider starts the process lifecycle
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        AppsLockerApplication.onConsentGranted();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_logo)).getDrawable());
        assertTrue(((ProgressBar) splash.findViewById(R.id.splash_loader)).isShown());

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
        nav.getMenu().performIdentifierAction(R.id.nav_menu_change_language, 0);
        RecyclerView languages = latestDialog().getView().findViewById(com.afollestad.materialdialogs.R.id.md_recyclerview_content);
        // 0 is the device language, then R.array.common_languages: en, de, ...
        languages.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        assertNotSame(main, controller.get());
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void exitDialogCancelKeepsMainAndExitClosesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        MaterialDialog dialog = latestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        DialogActionExtKt.getActionButton(latestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void openNewAppsPageOpensTheAppWallWithThePromotedApps() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtilities.openNewAppsPage(from);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(AppWallActivity.class.getName(), intent.getComponent().getClassName());

        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class, intent).setup().get();
        ListView list = wall.findViewById(R.id.promote_list);
        // every promoted app but this one
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(list.getChildCount() > 0);
    }

    @Test
    public void miuiVersionComesFromTheSystemProperty() {
        assertFalse(MIUIUtils.isMIUI());
        assertEquals(0, MIUIUtils.getVersionNumber());
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V11");
        assertTrue(MIUIUtils.isMIUI());
        assertEquals(11, MIUIUtils.getVersionNumber());
    }
}
