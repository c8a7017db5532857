/*
 * Shows a numeric keypad lock screen for a locked app package, or for this app itself, and unlocks
 * once the typed digits equal the stored number password decoded in onCreate. NumberKeypad reports
 * each edit through onPasswordChanged. A match either goes on to SetNumberPasswordActivity when
 * the new-number-password flag is set, in which case the title asks for the old password.
 * Otherwise it records the unlock with WindowChangeDetectingService and closes. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, can switch the shown package
 * while the screen is open. Colors and the title are reapplied on every onResume, so edits made in
 * the style settings screen show on return.
 */
package com.cyvelor.appslocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.patternlock.PatternLockSettings;

import util.PreferenceStore;

public class NumberLoginActivity extends LanguageActivity implements NumberKeypad.KeypadListener, View.OnClickListener, AppLockReceiver.AppLockListener
{
    private NumberKeypad m_keypad;
    TextView m_changePatternLockView;
    /**
     * Decoded once in onCreate, so a number password saved elsewhere while this screen is alive is
     * not seen until it is recreated.
     */
    String m_storedPassword;
    /**
     * Package this lock screen guards. It is read from the "key_pkg_name" extra and replaced by
     * onPackageLocked, and it is null or empty when no other app is named.
     */
    String m_pkgName;
    PackageManager pm;
    AppLockReceiver m_receiver;
    ImageView m_imageView;
    TextView m_appNameView;
    /**
     * Calls PatternLockSettings.getSelector once per button instead of sharing one result across
     * all buttons.
     */
    private void setKeypadColors(Context context, int[] buttonIds, int textColor) {
        for (int id : buttonIds) {
            TextView button = findViewById(id);
            button.setTextColor(textColor);
            button.setBackground(PatternLockSettings.getSelector(context));
        }
    }

    /**
     * Fills the app label and icon from the package's launch activity. Any failure, such as a
     * package with no launch intent, is swallowed and leaves the header as it was.
     */
    private void showLockedAppInfo()
    {
        if(m_pkgName != null) {
            try {
                Intent it = pm.getLaunchIntentForPackage(m_pkgName);
                ResolveInfo ri = pm.resolveActivity(it, 0);
                m_appNameView.setText(ri.activityInfo.loadLabel(pm));
                Glide.with(this).load(ri.activityInfo.applicationInfo).into(m_imageView);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * The link to switch to pattern login is shown only when a pattern password exists and the
     * screen is not checking the old number password. In every other case it is hidden.
     */
    private void refreshColors() {
        String pwd = PasswordSettings.getPatternPassword(this);
        if(pwd != null && pwd.length() > 0)
        {
            if(PasswordSettings.isNewNumPwdLogin(this))
            {
                m_changePatternLockView.setVisibility(View.INVISIBLE);
                m_keypad.passwordTitle.setText(R.string.number_enter_old_password);
            }
            else
            {
                m_changePatternLockView.setVisibility(View.VISIBLE);
                m_keypad.passwordTitle.setText(R.string.number_enter_password);
            }
        }
        else
            m_changePatternLockView.setVisibility(View.INVISIBLE);

        View mainLayout = findViewById(R.id.parent_layout);
        int bgColor = PatternLockSettings.getNumLockBgColor(this);
        mainLayout.setBackgroundColor(bgColor);

        int textColor = PatternLockSettings.getNumLockTextColor(this);
        TextView textView = findViewById(R.id.number_pwd_input_title);
        textView.setTextColor(textColor);
        textView = findViewById(R.id.forget_pwd);
        textView.setTextColor(textColor);
        textView = findViewById(R.id.app_name);
        textView.setTextColor(textColor);

        textView = findViewById(R.id.change_pattern_lock);
        textView.setTextColor(textColor);

        setKeypadColors(this, new int[] {
                R.id.keypad0_button, R.id.keypad1_button, R.id.keypad2_button,
                R.id.keypad3_button, R.id.keypad4_button, R.id.keypad5_button,
                R.id.keypad6_button, R.id.keypad7_button, R.id.keypad8_button,
                R.id.keypad9_button, R.id.keypad_exit_button,R.id.keypad_back_button
        }, textColor);

        final AppCompatImageView v_skin = findViewById(R.id.skin_button);
        v_skin.getDrawable().setTint(textColor);
    }

    /**
     * Same rule as the back key in onKeyDown: in old-password mode this screen just closes.
     * Otherwise the home screen is launched instead of returning to the guarded app.
     */
    @Override
    public void onExit() {
        if(PasswordSettings.isNewNumPwdLogin(this) == true)
            finish();
        else
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Runs on every keypad change, so unlocking happens as soon as the whole input equals the
     * stored password, with no submit step. Non-matching input is ignored and not counted. If no
     * password was stored, this screen never unlocks.
     */
    @Override
    public void onPasswordChanged(String password) {
        if(m_storedPassword != null && m_storedPassword.equals(password)) {
            // The old password was entered correctly. Clearing the in-step flag makes
            // SetNumberPasswordActivity act as a standalone change, showing a toast and finishing
            // after saving instead of moving on to the security question.
            if (PasswordSettings.isNewNumPwdLogin(this) == true) {
                PasswordSettings.setNewNumPwdLogin(this, false);
                PasswordSettings.setPwdInStep(this, false);
                startActivity(new Intent(this, SetNumberPasswordActivity.class));
                finish();
            } else {
                // The unlock is recorded, and any open MainActivity and SettingsActivity instances
                // are finished, only when a package is named. With no package, only this screen
                // closes.
                if(m_pkgName != null && m_pkgName.length() > 0)
                {
                    WindowChangeDetectingService.sendCommandWithExtra(this, WindowChangeDetectingService.CMD_RECORD_UNLOCK, "key_pkg_name", m_pkgName);
                    final Activity mainActivity = MainActivity.instance;
                    if(mainActivity != null)
                    {
                        mainActivity.finish();
                    }
                    final Activity settingActivity = SettingsActivity.instance;
                    if(settingActivity != null)
                    {
                        settingActivity.finish();
                    }
                }
                finish();
            }
        }
    }

    @Override
    public void onForgotPassword()
    {
    }

    /**
     * Called by AppLockReceiver when another package is locked, so this screen is reused for the
     * new package.
     */
    @Override
    public void onPackageLocked(String pkg)
    {
        m_pkgName = pkg;
        showLockedAppInfo();
    }

    /**
     * The skin button does not finish this screen. On return, onResume runs refreshColors and
     * applies the chosen style.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.change_pattern_lock)
        {
            // Marks pattern login as the default and passes the package on, so LoginActivity
            // guards the same app.
            PasswordSettings.setDefaultPatternLogin(this, true);
            Intent intent = new Intent(this, LoginActivity.class);
            if(m_pkgName != null && m_pkgName.length() > 0)
                intent.putExtra("key_pkg_name", m_pkgName);
            startActivity(intent);
            finish();
        }
        else if(id == R.id.forget_pwd)
        {
            startActivity(new Intent(this, SecurityQuestionLoginActivity.class));
            finish();
        }
        else if(id == R.id.skin_button)
        {
            AppSettings.setSkinWhenLocking(this, true);
            startActivity(new Intent(this, LockNumberStyleSettingsActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pm = getPackageManager();
        setContentView(R.layout.number_login_activity);
        m_imageView = findViewById(R.id.app_icon);
        m_appNameView = findViewById(R.id.app_name);
        final View view = findViewById(R.id.parent_layout);
        m_keypad = new NumberKeypad(view);
        m_keypad.setListener(this);
        m_storedPassword = PreferenceStore.decode("pattern_lock", PasswordSettings.getNumberPassword(this));
        m_changePatternLockView = findViewById(R.id.change_pattern_lock);
        m_changePatternLockView.setOnClickListener(this);
        findViewById(R.id.skin_button).setOnClickListener(this);
        m_keypad.forgetPwdView.setOnClickListener(this);
        // Paint.setFlags replaces the whole flag set with underline only, so anti-aliasing is
        // switched back on in the next line.
        m_keypad.forgetPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        m_keypad.forgetPwdView.getPaint().setAntiAlias(true);

        m_pkgName = null;
        Intent intent = getIntent();
        if(intent != null) {
            m_pkgName = intent.getStringExtra("key_pkg_name");
        }
        // Marks the first lock only for a package other than this app itself.
        if(m_pkgName != null && m_pkgName.equals(getPackageName()) == false)
        {
            AppSettings.setFirstLocked(this, true);
        }
        showLockedAppInfo();

        // Uses the application context for both register and unregister, and the same receiver
        // instance must reach onDestroy to be removed.
        m_receiver =  new AppLockReceiver(this);
        IntentFilter filter = new IntentFilter("com.cyvelor.appslocker.lockapp");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(m_receiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        m_keypad = null;
        m_changePatternLockView = null;
        m_storedPassword = null;
        m_pkgName = null;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(m_receiver);
        m_receiver = null;
        m_changePatternLockView = null;
        pm = null;
        m_imageView = null;
        m_appNameView = null;
        // Clears old-password mode so a later lock screen opens in normal mode, even if the user
        // left partway through the check.
        PasswordSettings.setNewNumPwdLogin(this, false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(PasswordSettings.isNewNumPwdLogin(this) == true)
                finish();
            else
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reapplies colors on each resume so the style chosen through the skin button takes effect.
     */
    protected void onResume() {
        super.onResume();
        refreshColors();
    }
}
