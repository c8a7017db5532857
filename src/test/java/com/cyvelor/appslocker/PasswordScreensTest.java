/*
 * Robolectric tests of the credential screens: first setup from number password through security
 * question to pattern, number and pattern login for a locked package, recovery by security
 * question, and changing passwords from settings. setUp clears every stored credential and
 * registers a local receiver that collects each ACTION_COMMAND broadcast into commands, which the
 * unlock tests inspect. Screens are chained by hand: next() asserts and returns the intent the
 * previous screen started, and start() builds the next screen from it. storeCredentials writes
 * known values encoded under "pattern_lock", the key the assertions decode with.
 */
package com.cyvelor.appslocker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvelor.patternlock.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {
    /**
     * Indexed by digit, so KEYS[d] is the keypad button for d.
     */
    private static final int[] KEYS = {R.id.keypad0_button, R.id.keypad1_button, R.id.keypad2_button, R.id.keypad3_button,
            R.id.keypad4_button, R.id.keypad5_button, R.id.keypad6_button, R.id.keypad7_button, R.id.keypad8_button, R.id.keypad9_button};
    private Application app;
    /**
     * Filled by the receiver registered in setUp; a new list comes with each test instance.
     */
    private final List<Intent> commands = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PasswordSettings.setNumberPassword(app, "");
        PasswordSettings.setPatternPassword(app, "");
        PasswordSettings.setSecurityQuestion(app, "");
        PasswordSettings.setSecurityAnswer(app, "");
        PasswordSettings.setSecurityQuestionHint(app, "");
        // securityQuestionShowsQuestionAndHintAndLeadsToANewNumberPassword expects the question
        // screen to clear this flag, so it starts set.
        PasswordSettings.setPwdInStep(app, true);
        PasswordSettings.setNewNumPwdLogin(app, false);
        PasswordSettings.setDefaultPatternLogin(app, false);
        MainActivity.isLoggedIn.set(false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent);
            }
        }, new IntentFilter("com.cyvelor.appslocker.ACTION_COMMAND"));
    }

    /**
     * The intent may be null, for screens opened with no extras.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Does not idle the looper, so callers idle where posted work must run before they assert.
     */
    private static void type(Activity a, String digits) {
        for (char c : digits.toCharArray())
            a.findViewById(KEYS[c - '0']).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Draws through the given dots of a 400x400 pattern view: dot i sits at (50 + 150 * (i % 3), 50 + 150 * (i / 3)). */
    private static void draw(Activity a, int... dots) {
        PatternLockView v = a.findViewById(R.id.pattern_lock_view);
        // Measuring and laying out at exactly 400x400 fixes the dot positions whatever the screen
        // size.
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        // Runs dots.length + 1 times and needs at least one dot. For example, dots 0,1,5 send DOWN
        // (50,50), MOVE (200,50), MOVE (350,200), then UP repeated at (350,200).
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times rise by 1 ms per step so each event follows the previous one.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, 50 + 150 * (d % 3), 50 + 150 * (d / 3), 0);
            v.dispatchTouchEvent(e);
            // Each event is recycled once dispatched, since MotionEvent.obtain draws from a pool.
            e.recycle();
        }
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent lockIntent(Class<?> cls) {
        // The key_pkg_name extra names the locked package; the unlock broadcast is expected to
        // carry the same value back.
        return new Intent(app, cls).putExtra("key_pkg_name", "com.example.mail");
    }

    private void storeCredentials() {
        PasswordSettings.setNumberPassword(app, PreferenceStore.encode("pattern_lock", "1357"));
        PasswordSettings.setPatternPassword(app, PreferenceStore.encode("pattern_lock", "0,1,2,5"));
        PasswordSettings.setSecurityQuestion(app, PreferenceStore.encode("pattern_lock", "First pet?"));
        PasswordSettings.setSecurityAnswer(app, PreferenceStore.encode("pattern_lock", "Rex"));
        PasswordSettings.setSecurityQuestionHint(app, PreferenceStore.encode("pattern_lock", "a dog"));
    }

    @Test
    public void firstSetupGoesFromNumberPasswordThroughQuestionToPattern() throws Exception {
        SetNumberPasswordActivity num = start(SetNumberPasswordActivity.class, null);
        View cont = num.findViewById(R.id.right_button);
        type(num, "123");
        // Continue stays invisible until four digits have been typed.
        assertEquals(View.INVISIBLE, cont.getVisibility());
        type(num, "4");
        assertEquals(View.VISIBLE, cont.getVisibility());
        cont.performClick();
        assertEquals(app.getString(R.string.number_enter_new_password_again), text(num, R.id.number_pwd_input_title));
        type(num, "1235");
        cont.performClick();
        // A mismatched confirmation shows the not-match title.
        assertEquals(app.getString(R.string.pwd_not_match), text(num, R.id.number_pwd_input_title));
        // Waits 2.2 s and idles, after which the title is back at the first-entry prompt.
        Thread.sleep(2200);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.number_enter_new_password), text(num, R.id.number_pwd_input_title));
        type(num, "1234");
        cont.performClick();
        type(num, "1234");
        cont.performClick();
        // Two matching entries store the password encoded; decoding with "pattern_lock" gives back
        // "1234".
        assertEquals("1234", PreferenceStore.decode("pattern_lock", PasswordSettings.getNumberPassword(app)));

        SetSecurityQuestionActivity question = start(SetSecurityQuestionActivity.class, next(num, SetSecurityQuestionActivity.class));
        // Continue with an empty question animates the editor and stays on this screen.
        question.findViewById(R.id.right_button).performClick();
        assertNotNull(question.findViewById(R.id.security_question_editor).getAnimation());
        ((EditText) question.findViewById(R.id.security_question_editor)).setText("First pet?");
        ((EditText) question.findViewById(R.id.security_answer_editor)).setText("Rex");
        question.findViewById(R.id.right_button).performClick();

        Intent toPattern = next(question, SetPasswordActivity.class);
        SetPasswordActivity pattern = start(SetPasswordActivity.class, toPattern);
        draw(pattern, 0, 1, 2, 5);
        pattern.findViewById(R.id.right_button).performClick();
        draw(pattern, 0, 1, 2, 5);
        pattern.findViewById(R.id.right_button).performClick();
        MainActivity main = start(MainActivity.class, next(pattern, MainActivity.class));
        // Completing pattern setup opens MainActivity without either lock view.
        assertNull(main.findViewById(R.id.number_login_bg));
        assertNull(main.findViewById(R.id.login_bg));
        assertEquals("0,1,2,5", PreferenceStore.decode("pattern_lock", PasswordSettings.getPatternPassword(app)));

        MainActivity.isLoggedIn.set(false);
        // Reuses the same intent; the left button skips pattern setup, and since isLoggedIn is
        // false MainActivity then shows the number lock.
        SetPasswordActivity skipped = start(SetPasswordActivity.class, toPattern);
        skipped.findViewById(R.id.left_button).performClick();
        main = start(MainActivity.class, next(skipped, MainActivity.class));
        assertNotNull(main.findViewById(R.id.number_login_bg));
    }

    @Test
    public void numberLoginUnlocksTheLockedAppAndLinksToPatternAndQuestion() {
        storeCredentials();
        NumberLoginActivity a = start(NumberLoginActivity.class, lockIntent(NumberLoginActivity.class));
        // A wrong code and a keypad back press must not unlock: the screen stays open and nothing
        // is broadcast.
        type(a, "1358");
        a.findViewById(R.id.keypad_back_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        assertTrue(commands.isEmpty());
        type(a, "1357");
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // The right code finishes the screen and broadcasts command_id 5 for the locked package.
        assertEquals(5, commands.get(0).getIntExtra("command_id", 0));
        assertEquals("com.example.mail", commands.get(0).getStringExtra("key_pkg_name"));

        a = start(NumberLoginActivity.class, lockIntent(NumberLoginActivity.class));
        // Switching to pattern passes the package on to LoginActivity and makes pattern the
        // default login.
        a.findViewById(R.id.change_pattern_lock).performClick();
        assertEquals("com.example.mail", next(a, LoginActivity.class).getStringExtra("key_pkg_name"));
        assertTrue(PasswordSettings.isDefaultPatternLogin(app));
        a = start(NumberLoginActivity.class, lockIntent(NumberLoginActivity.class));
        a.findViewById(R.id.forget_pwd).performClick();
        next(a, SecurityQuestionLoginActivity.class);
    }

    @Test
    public void patternLoginUnlocksOnTheRightPatternOnly() throws Exception {
        storeCredentials();
        LoginActivity a = start(LoginActivity.class, lockIntent(LoginActivity.class));
        // Three dots is below the minimum, so the too-short message appears.
        draw(a, 0, 1, 5);
        assertEquals(app.getString(R.string.pattern_lock_password_too_short), text(a, R.id.state_text));
        // A wrong four-dot pattern gives the try-again message without unlocking or broadcasting.
        draw(a, 0, 3, 6, 7);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.pattern_lock_try_confirm), text(a, R.id.state_text));
        assertFalse(a.isFinishing());
        assertTrue(commands.isEmpty());
        // Advances the looper 2.2 s before the right pattern is drawn.
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        draw(a, 0, 1, 2, 5);
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals("com.example.mail", commands.get(0).getStringExtra("key_pkg_name"));
    }

    @Test
    public void securityQuestionShowsQuestionAndHintAndLeadsToANewNumberPassword() {
        storeCredentials();
        SecurityQuestionLoginActivity a = start(SecurityQuestionLoginActivity.class, null);
        // The stored question and hint are shown decoded, with the hint formatted through
        // pwd_hint_fmt.
        assertEquals("First pet?", text(a, R.id.question_text_view));
        assertEquals(app.getString(R.string.pwd_hint_fmt, "a dog"), text(a, R.id.hint_text_view));
        EditText answer = a.findViewById(R.id.security_answer_editor);
        answer.setText("Max");
        // A wrong answer animates the editor and starts nothing.
        a.findViewById(R.id.right_button).performClick();
        assertNotNull(answer.getAnimation());
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        answer.setText("Rex");
        // The right answer leads to setting a new number password and clears the pwd-in-step flag.
        a.findViewById(R.id.right_button).performClick();
        next(a, SetNumberPasswordActivity.class);
        assertFalse(PasswordSettings.isPwdInStep(app));
    }

    @Test
    public void changingPasswordsFromSettingsAsksForTheOldOnesFirst() {
        storeCredentials();
        SettingsActivity settings = start(SettingsActivity.class, null);
        // Changing the number password first opens NumberLoginActivity with the old-password
        // title.
        settings.findViewById(R.id.set_password_btn).performClick();
        NumberLoginActivity old = start(NumberLoginActivity.class, next(settings, NumberLoginActivity.class));
        assertEquals(app.getString(R.string.number_enter_old_password), text(old, R.id.number_pwd_input_title));
        // The right old code starts SetNumberPasswordActivity with no continue press.
        type(old, "1357");
        SetNumberPasswordActivity num = start(SetNumberPasswordActivity.class, next(old, SetNumberPasswordActivity.class));
        type(num, "2468");
        num.findViewById(R.id.right_button).performClick();
        type(num, "2468");
        num.findViewById(R.id.right_button).performClick();
        // Confirming the new code twice saves it and finishes the screen.
        assertTrue(num.isFinishing());
        assertEquals("2468", PreferenceStore.decode("pattern_lock", PasswordSettings.getNumberPassword(app)));

        settings.findViewById(R.id.btn_set_lock_pattern).performClick();
        SetPasswordActivity pattern = start(SetPasswordActivity.class, next(settings, SetPasswordActivity.class));
        // Pattern change first asks for the saved pattern; after it is drawn, the hint to draw a
        // new one appears.
        assertEquals(app.getString(R.string.pattern_confirm_saved_pattern), text(pattern, R.id.lock_state_text));
        draw(pattern, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.pattern_lock_draw_hint), text(pattern, R.id.lock_state_text));
        // The new pattern 6,7,8,5 is drawn and confirmed twice, then stored encoded.
        draw(pattern, 6, 7, 8, 5);
        pattern.findViewById(R.id.right_button).performClick();
        draw(pattern, 6, 7, 8, 5);
        pattern.findViewById(R.id.right_button).performClick();
        assertTrue(pattern.isFinishing());
        assertEquals("6,7,8,5", PreferenceStore.decode("pattern_lock", PasswordSettings.getPatternPassword(app)));
    }
}
