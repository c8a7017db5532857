/*
 * Robolectric tests drive the lock settings, style, timeout, options, usage-hint and rating
 * screens by clicking their views, then check both the stored settings and what the screen shows.
 * setUp resets the shared preferences and the static login flag before each test. It also records
 * every command id broadcast locally on the command action, so lastCommand can report what the
 * accessibility service was last told. The helpers start activities fully, read the next launched
 * screen, feed a hex code through the colour dialog and click style rows, draining the main looper
 * so posted work and broadcasts land before any assertion.
 */
package com.cyvelor.appslocker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.common.widget.SwitchButton;
import com.cyvelor.common.widget.WheelView;
import com.cyvelor.patternlock.PatternLockSettings;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private Application app;
    /**
     * Command ids in the order they arrive; a fresh list per test because JUnit builds a new
     * instance for each test method.
     */
    private final List<Integer> commands = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Defaults every test relies on: locking on, uninstall protection off, skin-when-locking
        // off, no timeout, and both button styles at the first set. The static login flag is
        // cleared because several tests assert that it turns true.
        AppSettings.setAppLockEnabled(app, true);
        AppSettings.setUninstallProtection(app, false);
        AppSettings.setSkinWhenLocking(app, false);
        AppSettings.setLockTimeout(app, 0);
        PatternLockSettings.setPatternLockButtonIndex(app, 0);
        PatternLockSettings.setNumLockButtnResIndex(app, 0);
        MainActivity.isLoggedIn.set(false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast that carries no id is recorded as -1, so a wrong sender shows up as
                // a failed equality check rather than being skipped.
                commands.add(intent.getIntExtra("command_id", -1));
            }
        }, new IntentFilter("com.cyvelor.appslocker.ACTION_COMMAND"));
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and can be clicked and measured.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private int lastCommand() {
        // Local broadcasts are delivered through the main looper, so they must be drained first.
        // With no command received, get(-1) throws instead of returning a value.
        ShadowLooper.idleMainLooper();
        return commands.get(commands.size() - 1);
    }

    private static String next(Activity a) {
        // Each call removes the intent from the shadow's queue, so repeated calls see successive
        // launches; it throws if nothing was started.
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps a colour row, types the hex code into the colour dialog and confirms it. */
    private static void pickColor(FragmentActivity a, int row, String hex) {
        a.findViewById(row).performClick();
        // Lets the colour dialog fragment commit and show before its dialog is looked up by tag.
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("color-picker-dialog")).getDialog();
        TextView field = d.findViewById(R.id.cpv_hex);
        field.requestFocus();
        field.setText(hex);
        // The positive button applies the colour, and the second idle lets the screen's listeners
        // update previews and preferences.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void chooseStyle(Activity a, int list, int position) {
        ((RecyclerView) a.findViewById(list)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int focusVisibility(Activity a, int list, int position) {
        // The focus marker is how a row shows it is the selected style.
        return ((RecyclerView) a.findViewById(list)).getChildAt(position).findViewById(R.id.button_focus).getVisibility();
    }

    @Test
    public void appLockSwitchTurnsLockingOffAndOnOnlyWithTheAccessibilityService() {
        SettingsActivity a = start(SettingsActivity.class);
        SwitchButton lock = a.findViewById(R.id.switch_checkbox);
        // Starts checked because setUp enabled locking.
        assertTrue(lock.isChecked());
        a.findViewById(R.id.switch_btn).performClick();
        assertFalse(AppSettings.isAppLockEnabled(a));
        assertFalse(lock.isChecked());
        // Turning locking off needs no permission and tells the service to stop.
        assertEquals(WindowChangeDetectingService.CMD_STOP, lastCommand());

        // Ensures that the dialog checked below comes from the enable attempt and not from
        // startup.
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.switch_btn).performClick();
        // Without the accessibility service enabled, turning locking on only shows a dialog and
        // leaves the setting off.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppSettings.isAppLockEnabled(a));

        // These two secure settings make the service count as enabled, so the next click can turn
        // locking back on and send the start command.
        Settings.Secure.putInt(a.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.cyvelor.appslocker/com.cyvelor.appslocker.WindowChangeDetectingService");
        a.findViewById(R.id.switch_btn).performClick();
        assertTrue(AppSettings.isAppLockEnabled(a));
        assertTrue(lock.isChecked());
        assertEquals(WindowChangeDetectingService.CMD_START, lastCommand());
    }

    @Test
    public void settingsButtonsToggleUninstallProtectionOpenTheirScreensAndReturnLoggedIn() {
        SettingsActivity a = start(SettingsActivity.class);
        a.findViewById(R.id.uninstall_prot_btn).performClick();
        assertTrue(AppSettings.isUninstallProtected(a));
        assertTrue(((SwitchButton) a.findViewById(R.id.uninstall_prot_checkbox)).isChecked());
        a.findViewById(R.id.uninstall_prot_btn).performClick();
        assertFalse(AppSettings.isUninstallProtected(a));

        // Buttons and expected screens are paired by index.
        int[] buttons = {R.id.btn_pattern_lock_style, R.id.btn_number_lock_style, R.id.btn_set_lock_pattern,
                R.id.set_password_btn, R.id.btn_unlock_timeout};
        Class<?>[] screens = {LockPatternStyleSettingsActivity.class, LockNumberStyleSettingsActivity.class,
                SetPasswordActivity.class, NumberLoginActivity.class, SetTimeoutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // Because next pops the intent, each round sees only the launch caused by its own
            // click.
            assertEquals(screens[i].getName(), next(a));
        }
        // Back opens MainActivity marked as logged in and finishes this screen.
        a.findViewById(R.id.back_btn).performClick();
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(MainActivity.isLoggedIn.get());
        assertTrue(a.isFinishing());
    }

    @Test
    public void timeoutWheelsStoreSecondsAndTellTheService() {
        // 125 seconds is 2 minutes 5 seconds, which is why the wheels start at items 2 and 5.
        AppSettings.setLockTimeout(app, 125);
        SetTimeoutActivity a = start(SetTimeoutActivity.class);
        WheelView mins = a.findViewById(R.id.mins);
        WheelView secs = a.findViewById(R.id.secs);
        assertEquals(2, mins.getCurrentItem());
        assertEquals(5, secs.getCurrentItem());
        // Each WheelView holds a NumberPicker as its first child. NumberPicker.setValue does not
        // call the change listener, so the test calls it by hand with the old and new values.
        for (NumberPicker p : new NumberPicker[]{(NumberPicker) mins.getChildAt(0), (NumberPicker) secs.getChildAt(0)}) {
            int old = p.getValue();
            p.setValue(old + 1);
            Shadows.shadowOf(p).getOnValueChangeListener().onValueChange(p, old, old + 1);
        }
        // After one step on each wheel, 3 minutes 6 seconds is stored as 186 seconds.
        assertEquals(3 * 60 + 6, AppSettings.getLockTimeout(a));
        assertEquals(WindowChangeDetectingService.CMD_REFRESH_TIMEOUT, lastCommand());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void patternStyleColoursAndButtonStyleAreStoredAndShown() {
        LockPatternStyleSettingsActivity a = start(LockPatternStyleSettingsActivity.class);
        // An eight-digit code keeps its own alpha, and both the preference and the line colour
        // panel take it.
        pickColor(a, R.id.btn_pattern_line_color, "804CAF50");
        assertEquals(0x804CAF50, PatternLockSettings.getPatternLockLineColor(a));
        assertEquals(0x804CAF50, ((ColorPanelView) a.findViewById(R.id.color_pane_pattern_line)).getColor());
        // A six-digit code is stored as opaque, as the asserted 0xFF123456 shows, and it also
        // repaints the screen background.
        pickColor(a, R.id.btn_pattern_bg_color, "123456");
        assertEquals(0xFF123456, PatternLockSettings.getPatternLockBgColor(a));
        assertEquals(0xFF123456, ((ColorDrawable) a.findViewById(R.id.parent_layout).getBackground()).getColor());
        pickColor(a, R.id.btn_pattern_text_color, "FFEB3B");
        assertEquals(0xFFFFEB3B, PatternLockSettings.getPatternLockTextColor(a));
        // The text colour is applied to the screen's titles as well as being stored.
        assertEquals(0xFFFFEB3B, ((TextView) a.findViewById(R.id.title_pattern_button_style)).getCurrentTextColor());

        chooseStyle(a, R.id.pattern_button_style_list, 1);
        assertEquals(1, PatternLockSettings.getPatternLockButtonIndex(a));
        // Only the chosen row shows its focus marker; the previous choice, row 0, hides it.
        assertEquals(View.VISIBLE, focusVisibility(a, R.id.pattern_button_style_list, 1));
        assertEquals(View.INVISIBLE, focusVisibility(a, R.id.pattern_button_style_list, 0));
        // The preview's middle dot is selected, so it shows the chosen style's pressed dot.
        View preview = a.findViewById(R.id.pattern_lock_view);
        // The preview is drawn off screen into a bitmap of its laid-out size so one pixel can be
        // read.
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shot));
        // The centre pixel falls on the middle dot.
        assertEquals(0xFFFFB300, shot.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
    }

    @Test
    public void numberStyleColoursAndButtonStyleAreStoredAndShown() {
        LockNumberStyleSettingsActivity a = start(LockNumberStyleSettingsActivity.class);
        // The number screen shows the background colour in two places, its colour panel and the
        // screen background.
        pickColor(a, R.id.btn_number_bg_color, "123456");
        assertEquals(0xFF123456, PatternLockSettings.getNumLockBgColor(a));
        assertEquals(0xFF123456, ((ColorPanelView) a.findViewById(R.id.color_pane_number_bg)).getColor());
        assertEquals(0xFF123456, ((ColorDrawable) a.findViewById(R.id.parent_layout).getBackground()).getColor());
        pickColor(a, R.id.btn_number_text_color, "FFEB3B");
        assertEquals(0xFFFFEB3B, PatternLockSettings.getNumLockTextColor(a));
        // The text colour reaches the keypad buttons' labels.
        assertEquals(0xFFFFEB3B, ((TextView) a.findViewById(R.id.keypad2_button)).getCurrentTextColor());

        chooseStyle(a, R.id.number_button_style_list, 1);
        assertEquals(1, PatternLockSettings.getNumLockButtonIndex(a));
        assertEquals(View.VISIBLE, focusVisibility(a, R.id.number_button_style_list, 1));
        assertEquals(View.INVISIBLE, focusVisibility(a, R.id.number_button_style_list, 0));
        assertEquals(R.drawable.number_btn_1,
                Shadows.shadowOf(a.findViewById(R.id.keypad1_button).getBackground().getCurrent()).getCreatedFromResId());
    }

    @Test
    public void styleScreenOpenedFromTheLockScreenGoesBackWithoutLoggingIn() {
        // With skin-when-locking on, the style screen counts as opened from the lock screen, so
        // back only finishes it and leaves the login flag false.
        AppSettings.setSkinWhenLocking(app, true);
        LockNumberStyleSettingsActivity fromLock = start(LockNumberStyleSettingsActivity.class);
        fromLock.findViewById(R.id.back_btn).performClick();
        assertTrue(fromLock.isFinishing());
        assertFalse(MainActivity.isLoggedIn.get());

        AppSettings.setSkinWhenLocking(app, false);
        LockPatternStyleSettingsActivity fromSettings = start(LockPatternStyleSettingsActivity.class);
        fromSettings.findViewById(R.id.back_btn).performClick();
        assertTrue(fromSettings.isFinishing());
        assertTrue(MainActivity.isLoggedIn.get());
    }

    @Test
    public void styleListsHoldEveryNumberedSetAndAStaleIndexFallsBackToTheDefault() {
        // Index 5 is past the two sets listed below, so both getters fall back to the default
        // drawables.
        PatternLockSettings.setPatternLockButtonIndex(app, 5);
        PatternLockSettings.setNumLockButtnResIndex(app, 5);
        assertEquals(R.drawable.pattern_lock_dot_normal, PatternLockSettings.getPatternLockButtonResNormal(app));
        assertEquals(R.drawable.num_btn, PatternLockSettings.getNumLockButtonResNormal(app));
        // Each list holds exactly two sets, and set 1 carries its own numbered drawables.
        assertEquals(2, PatternLockSettings.getPatternData().size());
        assertEquals(R.drawable.pattern_lock_dot_1_error, PatternLockSettings.getPatternData().get(1).error);
        assertEquals(2, PatternLockSettings.getNumData().size());
        assertEquals(R.drawable.number_btn_1_press, PatternLockSettings.getNumData().get(1).press);
    }

    @Test
    public void optionsButtonsRateGiveFeedbackShareShowThePolicyAndReturnLoggedIn() {
        OptionsActivity a = start(OptionsActivity.class);
        // This button stays hidden when the environment does not match what the screen checks for.
        assertEquals(View.GONE, a.findViewById(R.id.miui_button).getVisibility());
        a.findViewById(R.id.rate_button).performClick();
        a.findViewById(R.id.feedback_button).performClick();
        // Both dialogs are fragments whose transactions commit only once the looper runs.
        ShadowLooper.idleMainLooper();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("rate_prompt_dialog"));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("feedback_dialog"));
        a.findViewById(R.id.share_button).performClick();
        // Sharing goes through the system chooser rather than a fixed target.
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.privacy_policy_button).performClick();
        // The policy page is opened as the intent's data, and the test pins its address exactly.
        assertEquals("http://policy.example/privacy.html", Shadows.shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(MainActivity.isLoggedIn.get());
        assertTrue(a.isFinishing());
    }

    @Test
    public void usageHintExplainsAndOpensUsageAccessSettings() {
        UsageHintActivity a = start(UsageHintActivity.class);
        String hint = ((TextView) a.findViewById(R.id.usage_hint_text)).getText().toString();
        // The hint is passed as the failure message so a mismatch prints the real text.
        assertTrue(hint, hint.contains("Security") && hint.contains(a.getString(R.string.permit_usage_access)));
        // A full back press, down and up, is ignored: the screen stays open until its button is
        // used.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.usage_hint_button).performClick();
        // The button opens the usage access settings and then finishes the hint screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, Shadows.shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateDialogRatesOrCloses() {
        CommonDialogActivity a = start(CommonDialogActivity.class);
        // The screen shows its rating dialog as soon as it starts.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.action_signin_rate), ((TextView) d.findViewById(R.id.dlg_msg)).getText().toString());
        // endButton is the rate action. It opens the store page for this package with ACTION_VIEW
        // and closes the screen.
        d.findViewById(R.id.endButton).performClick();
        Intent store = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.cyvelor.appslocker"));
        assertTrue(a.isFinishing());

        // Close, next time and the back key each just close the dialog's screen.
        for (int button : new int[]{R.id.startButton, R.id.neutralButton, 0}) {
            CommonDialogActivity b = start(CommonDialogActivity.class);
            Dialog bd = ShadowDialog.getLatestDialog();
            // Zero stands for the back key, which is sent to the dialog instead of a click.
            if (button != 0)
                bd.findViewById(button).performClick();
            else
                bd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // None of the close paths start another activity.
            assertNull(Shadows.shadowOf(b).getNextStartedActivity());
            assertTrue(b.isFinishing());
        }
    }
}
