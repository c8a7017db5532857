/*
 * Builds the lock screen shown over a locked app. It inflates the login layout, fills in the
 * locked app's label and icon, and checks a drawn pattern against the stored one. The constructor
 * sends the user to SetPasswordActivity when no pattern is stored. It also registers a local
 * receiver for the lockapp action, so one view can be pointed at a newly locked package through
 * onPackageLocked. A correct pattern asks WindowChangeDetectingService to record the unlock and
 * closes the main and settings screens; a wrong one shows an error. The host must call release to
 * unregister the receiver.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.cyvelor.patternlock.PatternLockSettings;
import com.cyvelor.patternlock.PatternLockView;

import util.PreferenceStore;

/**
 * Handles taps on the change-lock text and the skin button itself, and takes package changes as
 * the AppLockReceiver's listener.
 */
public class LockWindowView implements View.OnClickListener, AppLockReceiver.AppLockListener {
    /**
     * Root of the inflated login_activity layout; every child view used here is looked up through
     * it.
     */
    View rootView;

    PackageManager packageManager;
    ImageView appIcon;
    TextView appName;
    /**
     * Package the window currently guards: set by the constructor, replaced by onPackageLocked and
     * cleared by release.
     */
    String packageName;
    private TextView stateText;
    private PatternLockView patternLockView;

    Context context;
    LockWindowListener listener;
    /**
     * Registered in the constructor and unregistered in release, which also clears this field.
     */
    AppLockReceiver receiver;

    public static final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static final String placementId = "000000000000000_000000000000000";

    /**
     * Callbacks to the host. onPasswordMissing runs when no pattern is stored and again after a
     * matching pattern is drawn; onChangePassword runs when the change-lock text is tapped.
     */
    public interface LockWindowListener {
        void onPasswordMissing();

        void onChangePassword(String packageName);
    }

    public LockWindowView(Context context, LockWindowListener listener, String packageName) {
        this.context = context;
        this.listener = listener;
        packageManager = context.getPackageManager();
        this.packageName = packageName;

        AppLog.logDebug("lock window created");
        // Inflated with a null parent, so the XML root's layout params are not applied until the
        // host attaches the view.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.login_activity, null);

        stateText = rootView.findViewById(R.id.state_text);
        patternLockView = rootView.findViewById(R.id.pattern_lock_view);
        patternLockView.setPatternLockEventListener(new PatternInputCallback());
        rootView.findViewById(R.id.change_num_lock).setOnClickListener(this);
        rootView.findViewById(R.id.skin_button).setOnClickListener(this);

        appIcon = rootView.findViewById(R.id.app_icon);
        appName = rootView.findViewById(R.id.app_name);
        // A null or empty stored pattern means none has been set. The setup screen is started with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an activity, and
        // the host is told.
        String pattern = PasswordSettings.getPatternPassword(context);
        if (pattern == null || pattern.length() == 0) {
            // not yet set
            Intent intent = new Intent(context, SetPasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            listener.onPasswordMissing();
        }
        // Locking any package other than this app's own sets the first-locked flag in AppSettings.
        if (this.packageName != null && !this.packageName.equals(context.getPackageName())) {
            AppSettings.setFirstLocked(context, true);
        }
        updateAppInfo();
        // The receiver is given this view as its AppLockListener, and only broadcasts with the
        // lockapp action reach it.
        receiver = new AppLockReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.cyvelor.appslocker.lockapp");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Sets the title and icon for packageName and does nothing when it is null. A name containing
     * the marker text gets the uninstall-lock title and the app logo; any other package is
     * resolved through its launch intent.
     */
    private void updateAppInfo() {
        if (packageName != null) {
            // marker package name used for the uninstall lock
            if (packageName.contains("asdflasjdlfa")) {
                appName.setText(R.string.uninstall_lock);
                Glide.with(context).load(R.mipmap.apps_locker_logo).into(appIcon);
            } else {
                // If resolution fails, for example when resolveActivity returns null, the
                // exception is caught and the previous title and icon stay on screen.
                try {
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
                    appName.setText(resolveInfo.activityInfo.loadLabel(packageManager));
                    Glide.with(context)
                            .load(resolveInfo.activityInfo.applicationInfo)
                            .into(appIcon);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Call only when the window is being thrown away: updateAppInfo, applyColorTheme and the
     * pattern callback all use the fields it nulls.
     */
    public void release() {
        appIcon = null;
        appName = null;
        stateText = null;
        packageManager = null;
        patternLockView = null;
        packageName = null;
        // context is left set because the unregister call needs it.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        receiver = null;
    }

    public void installBackKeyListener() {
        // Focusable in touch mode so the root view receives key events at all.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // back key goes to the home screen instead of leaving the lock window
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(home);
                    // Consuming the Back key keeps it from closing the window; other keys return
                    // false so default handling goes on.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPackageLocked(String packageName) {
        // Points the window at the newly locked package and reloads its title and icon.
        this.packageName = packageName;
        updateAppInfo();
    }

    /**
     * Applies the pattern-lock colours. The background goes on parent_layout, and the text colour
     * goes on the state text, the change-lock text, the app name and the tint of the skin button's
     * icon.
     */
    public void applyColorTheme() {
        int bgColor = PatternLockSettings.getPatternLockBgColor(context);
        rootView.findViewById(R.id.parent_layout).setBackgroundColor(bgColor);
        int titleColor = PatternLockSettings.getPatternLockTextColor(context);
        stateText.setTextColor(titleColor);
        ((TextView) rootView.findViewById(R.id.change_num_lock)).setTextColor(titleColor);
        ((TextView) rootView.findViewById(R.id.app_name)).setTextColor(titleColor);
        Drawable drawable = ((AppCompatImageView) rootView.findViewById(R.id.skin_button)).getDrawable();
        drawable.setTint(titleColor);
    }

    /**
     * Updates stateText at each stage of pattern entry and checks the finished pattern.
     */
    class PatternInputCallback implements PatternLockView.PatternLockEventListener {
        @Override
        public void onPatternTooShort() {
            stateText.setText(R.string.pattern_lock_password_too_short);
        }

        @Override
        public void onPatternStart() {
            stateText.setText(R.string.change_patter_lock);
        }

        @Override
        public void onPatternComplete(String pattern) {
            String pref_pwd = PasswordSettings.getPatternPassword(context);
            // The stored value is passed through PreferenceStore.decode with the pattern_lock key
            // before an exact string comparison with the drawn pattern.
            if (pattern.equals(PreferenceStore.decode("pattern_lock", pref_pwd))) {
                // The unlock is recorded under key_pkg_name, and any open MainActivity or
                // SettingsActivity is finished, only for a non-empty package. The listener is
                // notified in either case.
                if (packageName != null && packageName.length() > 0) {
                    WindowChangeDetectingService.sendCommandWithExtra(context,
                            WindowChangeDetectingService.CMD_RECORD_UNLOCK, "key_pkg_name", packageName);
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }

                    if (SettingsActivity.instance != null)
                        SettingsActivity.instance.finish();
                }
                listener.onPasswordMissing();
            } else {
                // On a mismatch the lock view is asked to show its error with a 2000 ms delay, and
                // the user is prompted to try again.
                patternLockView.showErrorAfterDelay(2000L);
                stateText.setText(R.string.pattern_lock_try_confirm);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // change_num_lock turns off the default pattern login and hands the current package to the
        // host.
        if (id == R.id.change_num_lock) {
            PasswordSettings.setDefaultPatternLogin(context, false);
            listener.onChangePassword(packageName);
        } else if (id == R.id.skin_button) {
            // The skin-change flag is set before the style settings open; go_back_to_lock is
            // passed as an extra to that activity.
            AppSettings.setSkinWhenLocking(context, true);
            Intent intent = new Intent(context, LockPatternStyleSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("go_back_to_lock", true);
            context.startActivity(intent);
        }
    }
}
