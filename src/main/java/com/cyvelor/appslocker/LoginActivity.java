/*
 * Shows the pattern lock screen for a locked app and closes it when the right pattern is drawn.
 * The target package comes from the key_pkg_name extra, or later through AppLockReceiver's
 * onPackageLocked, and updateAppInfo fills in that app's label and icon. Drawn patterns reach the
 * inner PatternEventListener, which compares them with the decoded stored pattern and, on a match,
 * reports the unlock to WindowChangeDetectingService before finishing. The screen does not stay in
 * the background: back sends the user home and onPause finishes the activity, while the switch and
 * skin buttons hand over to the number lock and the pattern style screen.
 */
package com.cyvelor.appslocker;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.patternlock.PatternLockView;

import util.PreferenceStore;

public class LoginActivity extends LanguageActivity implements View.OnClickListener, AppLockReceiver.AppLockListener
{
    ImageView appIcon;
    TextView appNameText;
    private TextView stateText;

    /**
     * Package being guarded; when null or empty, a correct pattern just closes the screen without
     * reporting any unlock.
     */
    String targetPackage;
    PackageManager packageManager;
    private PatternLockView patternLockView;
    public static final String AD_UNIT_ID = "ADMOB_UNIT_ID_LOGIN";
    public static final String PLACEMENT_ID = "FACEBOOK_PLACEMENT_ID_LOGIN";

    /**
     * Registered with LocalBroadcastManager for the lockapp action in onCreate and unregistered in
     * onDestroy.
     */
    AppLockReceiver lockReceiver;

    /**
     * Does nothing while no package is known. For a real package it resolves the launch activity
     * to get label and icon; if that lookup throws, the catch leaves the previous label and icon
     * in place.
     */
    private void updateAppInfo()
    {
        if(targetPackage != null)
        {
            // marker package name used when the uninstall screen is locked
            if(targetPackage.contains("asdflasjdlfa"))
            {
                appNameText.setText(R.string.uninstall_lock);
                Glide.with(this).load(R.mipmap.apps_locker_logo).into(appIcon);
            }
            else
            {
                try
                {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(this.targetPackage);
                    ResolveInfo resInfo = packageManager.resolveActivity(launchIntent, 0);
                    appNameText.setText(resInfo.activityInfo.loadLabel(packageManager));
                    Glide.with(this).load(resInfo.activityInfo.applicationInfo).into(appIcon);
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * Uses the pattern lock's stored background and text colours, the same values the pattern
     * style screen edits.
     */
    private void applyColors()
    {
        int bgColor = com.cyvelor.patternlock.PatternLockSettings.getPatternLockBgColor(this);
        this.findViewById(R.id.parent_layout).setBackgroundColor(bgColor);

        int textColor = com.cyvelor.patternlock.PatternLockSettings.getPatternLockTextColor(this);
        stateText.setTextColor(textColor);
        ((TextView)findViewById(R.id.change_num_lock)).setTextColor(textColor);
        ((TextView)findViewById(R.id.app_name)).setTextColor(textColor);
        ((AppCompatImageView)findViewById(R.id.skin_button)).getDrawable().setTint(textColor);
    }

    @Override
    public void onPackageLocked(String packageName)
    {
        this.targetPackage = packageName;
        updateAppInfo();
    }

    /**
     * Static accessors the inner listener uses to reach the lock view and status text.
     */
    static PatternLockView getPatternLockView(LoginActivity act)
    {
        return act.patternLockView;
    }

    static TextView getStateText(LoginActivity act)
    {
        return act.stateText;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.change_num_lock:
                // Choosing the number lock also makes it the default login; the target package is
                // forwarded only when it is non-empty.
                PasswordSettings.setDefaultPatternLogin(this, false);
                Intent intent = new Intent(this, NumberLoginActivity.class);
                if(targetPackage != null && targetPackage.length() > 0)
                    intent.putExtra("key_pkg_name", targetPackage);
                startActivity(intent);
                finish();
                break;
            case R.id.skin_button:
                // The flag tells the style screen's goBack it came from here; starting that screen
                // pauses this one, and onPause then finishes it.
                AppSettings.setSkinWhenLocking(LoginActivity.this, true);
                startActivity(new Intent(LoginActivity.this, LockPatternStyleSettingsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("lock activity oncreated");
        packageManager = getPackageManager();
        setContentView(R.layout.login_activity);
        stateText = findViewById(R.id.state_text);
        patternLockView = findViewById(R.id.pattern_lock_view);
        patternLockView.setPatternLockEventListener(new PatternEventListener());
        findViewById(R.id.change_num_lock).setOnClickListener(this);
        findViewById(R.id.skin_button).setOnClickListener(this);
        appIcon = findViewById(R.id.app_icon);
        appNameText = findViewById(R.id.app_name);

        // Without a stored pattern there is nothing to check against, so the user is sent to set
        // one first.
        String passwordStr = PasswordSettings.getPatternPassword(this);
        if(passwordStr == null || passwordStr.length() == 0)
        {
            Intent i = new Intent(this, SetPasswordActivity.class);
            startActivity(i);
            finish();
        }

        targetPackage = null;
        Intent i = getIntent();
        if(i != null)
            targetPackage = i.getStringExtra("key_pkg_name");
        // Only a package other than this app's own sets the first-locked flag.
        if(targetPackage != null && !targetPackage.equals(getPackageName()))
        {
            AppSettings.setFirstLocked(this, true);
        }
        updateAppInfo();

        // Lets the lock service update this open screen with a new package through
        // onPackageLocked.
        lockReceiver = new AppLockReceiver(this);
        IntentFilter lockFilter = new IntentFilter("com.cyvelor.appslocker.lockapp");
        LocalBroadcastManager.getInstance
                (getApplicationContext()).registerReceiver(lockReceiver, lockFilter);
    }

    @Override
    protected void onDestroy()
    {
        appIcon = null;
        appNameText = null;
        stateText = null;
        packageManager = null;
        patternLockView = null;
        targetPackage = null;
        // Unregistered on the same application-context manager it was registered with.
        LocalBroadcastManager.getInstance
                (getApplicationContext()).unregisterReceiver(lockReceiver);
        lockReceiver = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and opens the home screen instead of returning to the locked app; the
        // pause that follows finishes this activity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Any loss of foreground, including the skin button's screen change, ends the lock screen.
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Colours are re-read each time the screen comes to the front.
        applyColors();
    }

    /**
     * Receives the lock view's events and drives the status text and the unlock.
     */
    class PatternEventListener implements PatternLockView.PatternLockEventListener
    {
        @Override
        public void onPatternComplete(String patternPassword)
        {
            // The stored pattern is kept encoded and is decoded with the pattern_lock key before
            // the string comparison.
            String password = PreferenceStore.decode("pattern_lock", PasswordSettings.getPatternPassword(LoginActivity.this));
            if (patternPassword.equals(password))
            {
                if(targetPackage != null && targetPackage.length() > 0)
                {
                    // The unlocked package is sent to the window-watching service as CMD_RECORD_UNLOCK.
                    // Any open MainActivity or SettingsActivity is closed as well.
                    WindowChangeDetectingService.sendCommandWithExtra(LoginActivity.this, WindowChangeDetectingService.CMD_RECORD_UNLOCK, "key_pkg_name", LoginActivity.this.targetPackage);
                    if(com.cyvelor.appslocker.MainActivity.instance != null)
                        com.cyvelor.appslocker.MainActivity.instance.finish();
                    if(com.cyvelor.appslocker.SettingsActivity.instance != null)
                        com.cyvelor.appslocker.SettingsActivity.instance.finish();
                }
                // Finishing also happens on a match when no target package was given.
                LoginActivity.this.finish();
            }
            else
            {
                // A wrong pattern calls showErrorAfterDelay with 2000 ms and switches the prompt
                // to the retry message.
                getPatternLockView(LoginActivity.this).showErrorAfterDelay(2000L);
                getStateText(LoginActivity.this).setText(R.string.pattern_lock_try_confirm);
            }
        }

        @Override
        public void onPatternStart()
        {
            // Starting a new pattern replaces any earlier error message with the drawing prompt.
            getStateText(LoginActivity.this).setText(R.string.change_patter_lock);
        }

        @Override
        public void onPatternTooShort()
        {
            // A too-short pattern only changes the prompt; nothing is compared or stored here.
            getStateText(LoginActivity.this).setText(R.string.pattern_lock_password_too_short);
        }
    };
}
