/*
 * Shows and toggles the app-lock and uninstall-protection flags in AppSettings, links to the
 * lock-style, password and timeout screens, and shows a native ad. Each toggle writes the flipped
 * flag and then re-reads both flags into the switches through refreshSwitches. refreshSwitches
 * also runs on create and resume, so changes made on other screens show up when the user returns.
 * Turning locking on or off sends a start or stop command to WindowChangeDetectingService. Back,
 * by button or key, resets MainActivity's login session and relaunches MainActivity. The static
 * instance field points at the live activity from onCreate until onDestroy.
 */
package com.cyvelor.appslocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvelor.admoblib.NativeAdHelper;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.widget.SwitchButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class SettingsActivity extends LanguageActivity implements View.OnClickListener {
    private static final int DEFAULT_STATE = 0;
    private static final int STATE_THREE = 3;
    private static final int STATE_FOUR = 4;
    SwitchButton uninstallSwitch;
    SwitchButton lockSwitch;
    LinearLayout adContainer;
    /**
     * Set in onCreate and cleared in onDestroy, so it holds a strong reference to the activity
     * only while the activity lives.
     */
    public static SettingsActivity instance;
    private NativeAd nativeAd;

    /**
     * Clears the login session before starting MainActivity, then finishes, so this screen does
     * not stay on the back stack.
     */
    void returnToMain() {
        MainActivity.resetLoginSession();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Requests one native ad whose video starts muted. A load failure is ignored, so the container
     * stays as the layout defines it until an ad arrives.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // If this callback occurs after the activity is destroyed, you must call
                // destroy and return or you may get a memory leak.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }
                // You must call destroy on old ads when you are done with them,
                // otherwise you will have a memory leak.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                NativeAdHelper.populate(ad, adView);
                // The old ad view is removed before the new one is added, so the container holds
                // at most one ad at a time.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void toggleLock() {
        // Enabling needs the accessibility service. If locking is off and the service is not
        // enabled, only the dialog is shown and no flag changes. Disabling passes this check
        // whenever locking is on.
        if (!AppSettings.isAppLockEnabled(this) && !AppSettings.isAccessibilityServiceEnabled(this)) {
            MainActivity.showAccessibilityDialog(this, false, true);
            return;
        }
        // The flag is flipped first and then read back, so the start or stop command always
        // matches what was just stored.
        AppSettings.setAppLockEnabled(this, !AppSettings.isAppLockEnabled(this));
        if (AppSettings.isAppLockEnabled(this)) {
            WindowChangeDetectingService.sendCommand(this, WindowChangeDetectingService.CMD_START);
        } else {
            WindowChangeDetectingService.sendCommand(this, WindowChangeDetectingService.CMD_STOP);
        }
        refreshSwitches();
    }

    private void toggleUninstallProtection() {
        AppSettings.setUninstallProtection(this, !AppSettings.isUninstallProtected(this));
        refreshSwitches();
    }

    /**
     * The checked state always comes from AppSettings, never from the switch widgets themselves,
     * so after any toggle the switches show the stored values.
     */
    void refreshSwitches() {
        uninstallSwitch.setChecked(AppSettings.isUninstallProtected(this));
        lockSwitch.setChecked(AppSettings.isAppLockEnabled(this));

        findViewById(R.id.parent_layout).setBackgroundColor(getResources().getColor(R.color.bg_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes only the request code to MainActivity's shared handler; the result code and
        // returned intent are not forwarded.
        MainActivity.handleRequestResult(this, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pattern_lock_style:
                // The flag is written before startActivity, so it is already stored when the style
                // screen starts.
                AppSettings.setSkinWhenLocking(this, false);
                startActivity(new Intent(this, LockPatternStyleSettingsActivity.class));
                break;
            case R.id.btn_number_lock_style:
                AppSettings.setSkinWhenLocking(this, false);
                startActivity(new Intent(this, LockNumberStyleSettingsActivity.class));
                break;
            case R.id.btn_set_lock_pattern:
                // Each password route writes its PasswordSettings flag before the target activity
                // is started.
                PasswordSettings.setPwdInStep(this, false);
                startActivity(new Intent(this, SetPasswordActivity.class));
                break;
            case R.id.set_password_btn:
                PasswordSettings.setNewNumPwdLogin(this, true);
                startActivity(new Intent(this, NumberLoginActivity.class));
                break;
            case R.id.btn_unlock_timeout:
                startActivity(new Intent(this, SetTimeoutActivity.class));
                break;
            case R.id.btn_app_stopped:
                MainActivity.showAccessibilityDialog(this, true, false);
                break;
            case R.id.back_btn:
                returnToMain();
                break;
            case R.id.uninstall_prot_btn:
                toggleUninstallProtection();
                break;
            case R.id.switch_btn:
                toggleLock();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);
        instance = this;
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.set_password_btn).setOnClickListener(this);
        findViewById(R.id.btn_pattern_lock_style).setOnClickListener(this);
        findViewById(R.id.btn_number_lock_style).setOnClickListener(this);
        findViewById(R.id.btn_set_lock_pattern).setOnClickListener(this);
        findViewById(R.id.btn_unlock_timeout).setOnClickListener(this);
        findViewById(R.id.uninstall_prot_btn).setOnClickListener(this);
        findViewById(R.id.switch_btn).setOnClickListener(this);
        findViewById(R.id.btn_app_stopped).setOnClickListener(this);
        adContainer = findViewById(R.id.ad_container);
        uninstallSwitch = findViewById(R.id.uninstall_prot_checkbox);
        lockSwitch = findViewById(R.id.switch_checkbox);
        refreshSwitches();
        // Starting with no ad means the first loaded ad has no predecessor to destroy.
        nativeAd = null;
        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        AppLog.logDebug("SettingsActivity on destroy");
        // Drops the view references and the static instance, then destroys the held ad. An ad that
        // arrives after this is destroyed by the isDestroyed check in the load callback.
        lockSwitch = null;
        uninstallSwitch = null;
        instance = null;
        adContainer = null;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. The back key is consumed and handled like the
        // on-screen back button.
        if (4 == keyCode) {
            returnToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        AppLog.logDebug("SettingsActivity on pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading here picks up flags changed elsewhere, for example after the user enables the
        // accessibility service and comes back.
        refreshSwitches();
    }
}
