/*
 * Home screen of the app locker. When the number password or the security question is missing, it
 * sends the user to password setup and closes. Otherwise it builds a navigation drawer and a
 * searchable list of installed apps, where a tap toggles an app's lock, and runs the ad-consent
 * flow before loading a banner. On each resume, the static fields isLoggedIn and lastPauseTime,
 * compared against the lock timeout, decide whether a pattern or number login view is placed in
 * loginContainer. The toolbar colors and options menu follow whichever of patternLockView or
 * numberLockView is set. Results from accessibility settings and review screens come back through
 * onActivityResult to handleRequestResult.
 */
package com.cyvelor.appslocker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.admoblib.AdUtils;
import com.cyvelor.common.ConsentPrefs;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.ConfirmationDialogCallback;
import com.cyvelor.common.customdialog.DialogFragmentUtils;
import com.cyvelor.common.customdialog.MIUIPopupPermissionDialogFragment;
import com.cyvelor.common.materialdlg.DialogUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import helper.PromptStats;
import helper.ReviewPrompt;
import kotlin.Unit;

/**
 * Serves as both the app-list item click listener and the drawer menu listener; onCreate and
 * setupToolbarAndDrawer register it for each.
 */
public class MainActivity extends BaseActivity implements com.cyvelor.common.widget.OnItemClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate, so a recreated activity
     * keeps its login flag and pause time.
     */
    private static final String KEY_LOGIN = "key_login";
    private static final String KEY_PAUSE_TIME = "key_pause_time";
    /**
     * Holds at most one login view; refreshContent, showPatternLockView and showNumberLockView
     * remove all children before adding anything.
     */
    FrameLayout loginContainer;
    ViewGroup bannerContainer;
    RecyclerView appListView;
    /**
     * At most one of patternLockView and numberLockView is non-null at a time; both null means no
     * login view is shown, which the toolbar theme, options menu and back key all test.
     */
    LoginLayoutHolder patternLockView;
    NumberLoginController numberLockView;
    public static final String bannerAdUnitIdA = "ca-app-pub-0000000000000000/0000000001";
    public static final String bannerAdUnitIdB = "ca-app-pub-0000000000000000/0000000002";
    AdView adView;
    /**
     * Set by refreshContent when it sends the user to enable accessibility, so the next onResume
     * skips the timeout check once; onResume resets it on every call.
     */
    boolean skipLoginCheck = false;
    AppListViewModel appListViewModel;
    /**
     * Starts empty for the adapter and is replaced by each list the view model's LiveData
     * delivers.
     */
    List<Pair<String, ResolveInfo>> appEntries = new ArrayList<>();
    AppListAdapter appListAdapter;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Request codes passed to startActivityForResult and routed back through handleRequestResult.
     */
    private static final int REQUEST_CODE_ACCESSIBILITY = 0;
    private static final int REQUEST_CODE_OVERLAY = 1;
    private static final int REQUEST_CODE_REVIEW = 2;
    /**
     * For the accessibility code it stops if the service is still off, clears the first-run flag,
     * and shows the overlay permission dialog when PromptStats says a prompt is due. The review
     * code is handed to ReviewPrompt. Any other code, or an accessibility result with no prompt
     * due, falls through to showing the review prompt.
     */
    public static void handleRequestResult(AppCompatActivity activity, int requestCode) {
        if (requestCode == REQUEST_CODE_ACCESSIBILITY) {
            if (!AppSettings.isAccessibilityServiceEnabled(activity))
                return;
            if (AppSettings.isFirstRun(activity)) {
                AppSettings.setFirstRun(activity, false);
            }
            if (isPromptDue()) {
                MainActivity.showOverlayPermissionDialog(activity);
                return;
            }
        } else if (requestCode == REQUEST_CODE_REVIEW) {
            ReviewPrompt.handleReviewResult(activity, R.string.apps_locker_app_name, R.mipmap.apps_locker_logo);
            return;
        }

        ReviewPrompt.showReviewPrompt(activity, R.string.apps_locker_app_name, R.mipmap.apps_locker_logo, REQUEST_CODE_REVIEW);
    }

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so login state outlives a single activity instance; resetLoginSession sets it, and
     * back-key exits and onResume timeouts clear it.
     */
    public static AtomicBoolean isLoggedIn = new AtomicBoolean(false);

    private ConsentInformation consentInformation;

    /**
     * Dialog callbacks return Kotlin Unit. This one clears the stored consent and re-requests
     * consent info with reset=true, so the consent form can be shown again.
     */
    private Unit onChangeConsent(MaterialDialog dialog) {
        ConsentPrefs.setConsentGiven(this, false);
        requestConsentInfo(true, false);

        return Unit.INSTANCE;
    }

    private Unit onExitConfirmed(MaterialDialog dialog) {
        finish();
        return Unit.INSTANCE;
    }

    /**
     * Clears the login flag before finishing, so the next launch asks for login.
     */
    private Unit onExitLoggingOut(MaterialDialog dialog) {
        MainActivity.isLoggedIn.set(false);
        finish();
        return null;
    }

    /**
     * Runs from a Runnable that showBannerAd posts to the banner container, so loading happens on
     * a later main-thread message.
     */
    private void loadBannerAdDeferred() {
        loadBannerAd();
    }

    /**
     * On first run, settings open with plain startActivity and nothing comes back. Otherwise
     * startActivityForResult routes the return through handleRequestResult, which re-checks the
     * service.
     */
    private static Unit openAccessibilitySettings(boolean firstTime, AppCompatActivity activity, MaterialDialog dialog) {
        if (firstTime) {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } else {
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_CODE_ACCESSIBILITY);
        }
        return Unit.INSTANCE;
    }

    private static Unit openAccessibilitySettingsFromDialog(boolean firstTime, AppCompatActivity activity, MaterialDialog dialog) {
        if (firstTime) {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } else {
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_CODE_ACCESSIBILITY);
        }
        return Unit.INSTANCE;
    }

    /**
     * The result comes back with REQUEST_CODE_OVERLAY, which handleRequestResult treats as "show
     * review prompt".
     */
    private static Unit openOverlaySettings(AppCompatActivity activity, MaterialDialog dialog) {
        ReviewPrompt.launchForResult(activity, REQUEST_CODE_OVERLAY);
        return Unit.INSTANCE;
    }

    /**
     * Destroys any previous AdView and empties the container first, so repeated calls from the
     * several consent paths leave a single banner. The container's minimum height is set to the
     * adaptive size, reserving the space before the ad arrives.
     */
    private void loadBannerAd() {
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        AdSize adSize = AdUtils.getAdaptiveAdSize(this, bannerContainer);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        bannerContainer.setMinimumHeight(adSize.getHeightInPixels(this));
    }

    /**
     * Removes any login view and re-themes the toolbar. If the accessibility service is off, it
     * prompts for it and stops there; otherwise it may add the rate item and show the banner.
     */
    private void refreshContent() {
        loginContainer.removeAllViews();
        numberLockView = null;
        patternLockView = null;
        loginContainer.requestLayout();
        invalidateOptionsMenu();
        applyToolbarTheme();
        if (!AppSettings.isAccessibilityServiceEnabled(this)) {
            skipLoginCheck = true;
            MainActivity.showAccessibilityDialog(this, false, !AppSettings.isFirstRun(this));
            return;
        }

        boolean promptReviewInCount = false;
        if (AppSettings.isPromptReviewEnabled(this) && AppSettings.isFirstLocked(this)) {
            // The entry counter advances by one per call. When count % 10 == 3 (for example 3 or
            // 13), the rate item is shown instead and this code leaves the count as it is.
            int count = AppSettings.getEnterMainCount(this);
            if (count % 10 == 3) {
                promptReviewInCount = true;
            } else
                AppSettings.setEnterMainCount(this, count + 1);
        }
        if (promptReviewInCount) {
            appListAdapter.showRateItem();
        }
        // The banner needs both stored consent and permission to show ads.
        if (ConsentPrefs.isConsentGiven(this) && ConsentPrefs.canShowAds(this)) {
            showBannerAd();
        }
    }

    /**
     * True only when PromptStats is enabled and its count is at least 7.
     */
    private static boolean isPromptDue() {
        if(PromptStats.isEnabled())
            return (PromptStats.getCount() >= 7);
        return false;
    }

    /**
     * Looks up the container again on every call, because refreshBannerAd and initAppAfterConsent
     * can call this before refreshContent does.
     */
    private void showBannerAd() {
        bannerContainer = findViewById(R.id.bannerContainer);
        bannerContainer.post(this::loadBannerAdDeferred);
    }

    public static MainActivity instance;
    public static long lastPauseTime = 0;
    /**
     * Marks the user logged in and zeroes lastPauseTime; onResume only applies the timeout when
     * lastPauseTime is nonzero, so the next resume does not ask again.
     */
    public static void resetLoginSession() {
        MainActivity.isLoggedIn.set(true);
        MainActivity.lastPauseTime = 0;
    }

    /**
     * Looks up views, so it must run after setContentView. It also creates drawerToggle, which
     * applyToolbarTheme dereferences.
     */
    private void setupToolbarAndDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hide the ActionBar title
        getSupportActionBar().setTitle("");

        drawerLayout = findViewById(R.id.parent_layout);

        navigationView = findViewById(R.id.nav_main);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        DrawerArrowDrawable arrow = new DrawerArrowDrawable(this);
        // Tint the drawer arrow with the title text color
        arrow.setColor(ContextCompat.getColor(this, R.color.title_text_color));
        drawerToggle.setDrawerArrowDrawable(arrow);

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * The reset flag picks the reset animation and message, otherwise the step-by-step enable hint
     * is used. In both cases OK opens accessibility settings, with firstTime choosing between a
     * plain launch and a launch for result, and cancel has no callback.
     */
    public static void showAccessibilityDialog(AppCompatActivity activity, boolean reset, boolean firstTime) {
        if (reset) {
            String message = activity.getResources().getString(R.string.reset_accessibility_hint, activity.getResources().getString(R.string.accessibility_service_name));
            DialogUtils.showAnimatedDialog(activity, DialogUtils.AnimType.AnimReset, message, R.mipmap.apps_locker_logo, R.string.accessibility_service_name,
                    R.string.common_dialog_ok, R.string.common_dialog_cancel, dialog -> MainActivity.openAccessibilitySettings(firstTime, activity, dialog), null);
        } else {
            // Builds the "title(option)" settings label that is inserted into the hint text.
            String settingsSection = activity.getResources().getString(R.string.accessibility_services_title) + "(" + activity.getResources().getString(R.string.accessibility_services_title_option) + ")";
            String hintStr = activity.getResources().getString(R.string.accessibility_hint, activity.getResources().getString(R.string.apps_locker_app_name), activity.getResources().getString(R.string.accessibility_service_name), settingsSection, activity.getResources().getString(R.string.accessibility_service_name));
            String message = activity.getResources().getString(R.string.access_permission_ask) + "\n" + hintStr;
            DialogUtils.showAnimatedDialog(activity, DialogUtils.AnimType.AnimON, message, R.mipmap.apps_locker_logo, R.string.accessibility_service_name,
                    R.string.common_dialog_ok, R.string.common_dialog_cancel, dialog-> MainActivity.openAccessibilitySettingsFromDialog(firstTime, activity, dialog), null);
        }
    }

    private static void showOverlayPermissionDialog(AppCompatActivity activity) {
        DialogUtils.showPromptDialog(activity, dialog -> MainActivity.openOverlaySettings(activity, dialog));
    }

    /**
     * The activity is cast to AppCompatActivity, so a caller passing any other Activity gets a
     * ClassCastException.
     */
    public static void showMiuiPopupPermissionDlg(Activity activity, ConfirmationDialogCallback callback, int dlgId) {
        DialogFragmentUtils.showFragment((AppCompatActivity) activity, MIUIPopupPermissionDialogFragment.newInstance(dlgId, callback), "miui_popup_permission_dialog");
    }

    /**
     * Pattern-lock colors win over number-lock colors, and both hide the drawer indicator. With no
     * login view, the default colors and the indicator return. Needs drawerToggle, so it only
     * works after setupToolbarAndDrawer.
     */
    private void applyToolbarTheme() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        if (patternLockView != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            toolbar.setBackgroundColor(com.cyvelor.patternlock.PatternLockSettings.getPatternLockBgColor(this));
            title.setTextColor(com.cyvelor.patternlock.PatternLockSettings.getPatternLockTextColor(this));
        } else if (numberLockView != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            toolbar.setBackgroundColor(com.cyvelor.patternlock.PatternLockSettings.getNumLockBgColor(this));
            title.setTextColor(com.cyvelor.patternlock.PatternLockSettings.getNumLockTextColor(this));
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
            toolbar.setBackgroundColor(getResources().getColor(R.color.bg_color));
            title.setTextColor(getResources().getColor(R.color.text_color));
        }
        // The login views redraw so they pick up the lock colors just applied.
        if (numberLockView != null) numberLockView.refreshView();
        if (patternLockView != null) patternLockView.updateColors();
    }

    /**
     * Static accessor used by the anonymous consent listeners to read the field set in
     * requestConsentUpdate.
     */
    static ConsentInformation getConsentInformation(MainActivity activity) {
        return activity.consentInformation;
    }

    static void refreshBannerAd(MainActivity activity) {
        activity.showBannerAd();
    }

    /**
     * Replaces whatever login view is shown and clears the number view, keeping only one non-null.
     * invalidateOptionsMenu makes onPrepareOptionsMenu swap settings for skin.
     */
    public void showPatternLockView() {
        loginContainer.removeAllViews();
        patternLockView = new LoginLayoutHolder(this);
        loginContainer.addView(patternLockView.getRootView());
        numberLockView = null;

        invalidateOptionsMenu();
        applyToolbarTheme();
    }

    public void showNumberLockView() {
        loginContainer.removeAllViews();
        numberLockView = new NumberLoginController(this);
        loginContainer.addView(numberLockView.getView());
        patternLockView = null;

        invalidateOptionsMenu();
        applyToolbarTheme();
    }

    /**
     * Shows a progress dialog; only the success or failure listener in requestConsentUpdate
     * dismisses it.
     */
    void requestConsentInfo(boolean reset, boolean showError) {
        showProgressRes(R.string.getting_consent_information_from_server);
        requestConsentUpdate(reset, showError);
    }

    /**
     * With reset=true, the library's stored consent is cleared before the request, so the form can
     * appear again. On failure, showError=true returns quietly; otherwise a dialog appears whose
     * OK finishes the activity.
     */
    void requestConsentUpdate(boolean reset, boolean showError) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        if (reset)
            consentInformation.reset();
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        dismissProgress();
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (getConsentInformation(MainActivity.this).isConsentFormAvailable()) {
                            ConsentPrefs.setFormNotRequired(MainActivity.this, false);
                            loadConsentForm();
                        } else {
                            if (!ConsentPrefs.isConsentGiven(MainActivity.this))
                                initAppAfterConsent();
                            ConsentPrefs.setConsentGiven(MainActivity.this, true);
                            ConsentPrefs.setFormNotRequired(MainActivity.this, true);
                            refreshBannerAd(MainActivity.this);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        dismissProgress();
                        // Handle the error.
                        if (showError) return;
                        DialogUtils.showMessageDialog(MainActivity.this, R.string.failed_to_get_consent_info, R.string.common_dialog_ok, -1,
                                dialog -> {finish(); return Unit.INSTANCE; } , null);
                    }
                });
    }

    /**
     * Notifies the application that consent was granted, then queues the banner load.
     */
    void initAppAfterConsent() {
        AppsLockerApplication.onConsentGranted();
        showBannerAd();
    }

    /**
     * Branches on consent status. REQUIRED clears stored consent and shows the form. UNKNOWN
     * requests consent info again. Any other status stores consent as given and, if ads are still
     * not allowed, reports the denial and offers to change consent or exit.
     */
    public void loadConsentForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        int status = getConsentInformation(MainActivity.this).getConsentStatus();
                        if (status == ConsentInformation.ConsentStatus.REQUIRED) {
                            ConsentPrefs.setConsentGiven(MainActivity.this, false);
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            if (getConsentInformation(MainActivity.this).getConsentStatus() ==
                                                    ConsentInformation.ConsentStatus.OBTAINED) {
                                                ConsentPrefs.setConsentGiven(MainActivity.this, true);
                                                if (ConsentPrefs.canShowAds(MainActivity.this)) {
                                                    initAppAfterConsent();
                                                    refreshBannerAd(MainActivity.this);
                                                }
                                            }
                                            // Reloads after every dismissal, so the next load
                                            // reads the new status. If it is still REQUIRED, the
                                            // form is shown again; once obtained, the load lands
                                            // in the last branch and stores consent.
                                            loadConsentForm();
                                        }
                                    }
                            );
                        } else if (status == ConsentInformation.ConsentStatus.UNKNOWN) {
                            requestConsentInfo(false, false);
                        } else {
                            ConsentPrefs.setConsentGiven(MainActivity.this, true);
                            if (!ConsentPrefs.canShowAds(MainActivity.this)) {
                                AppsLockerApplication.onConsentDenied();
                                DialogUtils.showMessageDialog(MainActivity.this, R.string.change_consent_hint, R.string.change_consent,
                                        R.string.common_dialog_exit,
                                        dialog -> {ConsentPrefs.setConsentGiven(MainActivity.this, false); requestConsentInfo(true, false); return Unit.INSTANCE; } ,
                                        dialog -> {finish(); return Unit.INSTANCE; } );
                            }
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    // When the form cannot be loaded, the only choice is OK, which finishes the
                    // activity.
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        DialogUtils.showMessageDialog(MainActivity.this, R.string.failed_to_get_consent_info, R.string.common_dialog_ok, -1,
                                dialog -> {finish(); return Unit.INSTANCE; } , null);
                    }
                });
    }

    /**
     * Public entry point to refreshContent.
     */
    public void refresh() {
        refreshContent();
    }

    /**
     * Without the accessibility service no toggle happens and the enable dialog is shown.
     * toggleLock returns the new locked state, which is sent to WindowChangeDetectingService only
     * while app locking is enabled. An empty package name stops after the adapter has already
     * toggled.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (!AppSettings.isAccessibilityServiceEnabled(this)) {
            MainActivity.showAccessibilityDialog(this, false, !AppSettings.isFirstRun(this));
            return;
        }

        boolean locked = this.appListAdapter.toggleLock(position);
        if (AppSettings.isAppLockEnabled(this)) {
            String packageName = appListAdapter.getPackageNameAt(position);
            if (TextUtils.isEmpty(packageName)) return;
            if (locked) {
                WindowChangeDetectingService.sendAddLockedPackage(this, packageName);
            } else {
                WindowChangeDetectingService.sendRemoveLockedPackage(this, packageName);
            }
        }
    }

    /**
     * Finishes this activity so Back does not return to the list behind the security-question
     * login.
     */
    public void openSecurityQuestionLogin() {
        startActivity(new Intent(this, SecurityQuestionLoginActivity.class));
        finish();
    }

    /**
     * Zeroing lastPauseTime means time spent in the launched screen never counts toward the
     * timeout on the following onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.lastPauseTime = 0;
        MainActivity.handleRequestResult(this, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isLoggedIn.set(savedInstanceState.getBoolean(KEY_LOGIN, false));
            lastPauseTime = savedInstanceState.getLong(KEY_PAUSE_TIME, 0);
        }
        // Loads the AsyncTask class ahead of use, and any failure is ignored.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        String numberPassword = PasswordSettings.getNumberPassword(this);
        // Null or empty number password: flags that setup is in progress, opens
        // SetNumberPasswordActivity and finishes.
        if (numberPassword == null || numberPassword.length() == 0) {
            PasswordSettings.setPwdInStep(this, true);
            startActivity(new Intent(this, SetNumberPasswordActivity.class));
            finish();
        } else {
            String securityQuestion = PasswordSettings.getSecurityQuestion(this);
            // A missing security question also clears the number password, so setup starts again
            // from the number password.
            if (securityQuestion == null || securityQuestion.length() == 0) {
                PasswordSettings.setPwdInStep(this, true);
                PasswordSettings.setNumberPassword(this, "");
                startActivity(new Intent(this, SetNumberPasswordActivity.class));
                finish();
            } else {
                // instance is set only on this path; onDestroy clears it.
                instance = this;
                patternLockView = null;
                numberLockView = null;
                setContentView(R.layout.activity_main_drawer);
                setupToolbarAndDrawer();

                EditText searchEdit = findViewById(R.id.search_edit);
                searchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        // A null Editable clears the filter. Each edit triggers a full list
                        // refresh.
                        if (appListAdapter != null) {
                            if (s != null) {
                                appListAdapter.setFilter(s.toString());
                            } else {
                                appListAdapter.setFilter(null);
                            }
                            appListAdapter.notifyDataSetChanged();
                        }
                    }
                });
                appListView = findViewById(R.id.apps_locker_list);
                RecyclerView.ItemAnimator itemAnimator = appListView.getItemAnimator();
                // Turns off change animations so toggled rows redraw in place without a
                // cross-fade.
                if(itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator)appListView.getItemAnimator()).setSupportsChangeAnimations(false);
                }
                appListView.setLayoutManager(new LinearLayoutManager(this));
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                        LinearLayoutManager.VERTICAL);
                appListView.addItemDecoration(dividerItemDecoration);
                // The adapter starts with the empty appEntries; the real list comes through the
                // LiveData observer below.
                appListAdapter = new AppListAdapter(appEntries, this, this /* itemclick listener */, false);

                appListView.setAdapter(appListAdapter);
                appListViewModel = new ViewModelProvider(this).get(AppListViewModel.class);
                // Observing with this activity as owner ties delivery to its lifecycle; each new
                // list replaces appEntries and reloads the adapter.
                appListViewModel.getAppList().observe(this, new Observer<List<Pair<String, ResolveInfo>>>() {
                    @Override
                    public void onChanged(@Nullable List<Pair<String, ResolveInfo>> entries) {
                        appEntries = entries;
                        appListAdapter.updateApps(entries);
                        appListAdapter.notifyDataSetChanged();
                        AppLog.logDebug("app list updated");
                    }
                });
                // Starts the installed-app load, whose result arrives in onChanged above.
                appListViewModel.getAppList().loadInstalledApps();
                loginContainer = findViewById(R.id.login_parent);

                adView = null;
                // Consent pending and not given: request with a progress dialog. Not given:
                // request silently. Given but ads not allowed: offer to change consent or exit.
                // Given and ads allowed: refresh consent in the background and start ads at once.
                if (!ConsentPrefs.isConsentGiven(this) && ConsentPrefs.isConsentPending(this)) {
                    requestConsentInfo(false, true);
                } else if (!ConsentPrefs.isConsentGiven(this))
                    requestConsentUpdate(false, true);
                else if (!ConsentPrefs.canShowAds(this)) {
                    DialogUtils.showMessageDialog(this, R.string.change_consent_hint, R.string.change_consent,
                            R.string.common_dialog_exit,
                            dialog -> onChangeConsent(dialog),
                            dialog -> onExitConfirmed(dialog));
                } else {
                    requestConsentUpdate(false, true);
                    initAppAfterConsent();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Records lastPauseTime at destruction so a recreated activity can apply the timeout. It
        // also releases the adapter and destroys the banner.
        instance = null;
        numberLockView = null;
        patternLockView = null;
        if(appListAdapter != null) {
            appListAdapter.release();
            appListAdapter = null;
        }
        appListView = null;
        lastPauseTime = System.currentTimeMillis();
        if(adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back first closes an open drawer. With a login view shown, it logs out and finishes
            // without asking; otherwise it shows an exit dialog that also logs out. Back is always
            // consumed, and other keys return false.
            if (drawerLayout.isOpen()) {
                drawerLayout.close();
                return true;
            }
            if (numberLockView != null || patternLockView != null) {
                isLoggedIn.set(false);
                finish();
                return true;
            }
            DialogUtils.showExitDialog(this, dialog -> onExitLoggingOut(dialog), true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // The drawer closes and true is returned for every item, including unknown ids.
        switch (menuItem.getItemId()) {
            case R.id.nav_menu_feedback:
                CommonUtilities.createFeedbackDialog(this, "feedback@studio.example");
                break;
            case R.id.nav_menu_change_language:
                DialogUtils.showLanguageDialog(this);
                break;
            case R.id.nav_menu_about:
                ReviewPrompt.showAbout(this, "Sample Studio", "feedback@studio.example");
                break;
            case R.id.nav_menu_share:
                CommonUtilities.doShare(this);
                break;
            // If no app can open the privacy-policy link, a toast is shown instead of crashing.
            case R.id.nav_menu_privacy_policy: {
                final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://privacy-policy.example/privacy.html"));
                try {
                    this.startActivity(intent);
                } catch (final ActivityNotFoundException evt) {
                    Toast.makeText(this, "No application can handle this request."
                            + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    evt.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            // The skin item opens the style screen that matches the login view currently shown,
            // after marking that the skin is being changed while locked. With no login view it
            // does nothing.
            case R.id.menu_skin:
                if (patternLockView != null) {
                    AppSettings.setSkinWhenLocking(this, true);
                    startActivity(new Intent(this, LockPatternStyleSettingsActivity.class));
                } else if (numberLockView != null) {
                    AppSettings.setSkinWhenLocking(this, true);
                    startActivity(new Intent(this, LockNumberStyleSettingsActivity.class));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Stores the pause time that onResume compares against the lock timeout.
        lastPauseTime = System.currentTimeMillis();
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no login view, settings is visible and skin hidden. With a login view it is the
        // reverse, and the skin icon is tinted with the current lock's text color. Any failure
        // while tinting is ignored.
        if (patternLockView == null && numberLockView == null) {
            menu.findItem(R.id.menu_settings).setVisible(true);
            menu.findItem(R.id.menu_skin).setVisible(false);
        } else {
            menu.findItem(R.id.menu_settings).setVisible(false);
            menu.findItem(R.id.menu_skin).setVisible(true);
            try {
                Drawable icon = DrawableCompat.wrap(menu.findItem(R.id.menu_settings).getIcon());
                icon = DrawableCompat.wrap(menu.findItem(R.id.menu_skin).getIcon());
                if (patternLockView != null)
                    DrawableCompat.setTint(icon, com.cyvelor.patternlock.PatternLockSettings.getPatternLockTextColor(this));
                else
                    DrawableCompat.setTint(icon, com.cyvelor.patternlock.PatternLockSettings.getNumLockTextColor(this));
            } catch (Throwable ignore) {}
        }
        return true;
    }

    @Override
    protected void onResume() {
        if(adView != null) {
            adView.resume();
        }
        super.onResume();
        long currentTime = System.currentTimeMillis();
        // The timeout is in seconds, with 0 replaced by 15. For example, with 15 s, a pause at T
        // and a resume at T+20000 ms gives 20000 > 15000, so login is required.
        int lockTimeout = AppSettings.getLockTimeout(this);
        if (lockTimeout == 0) lockTimeout = 15;
        boolean timeoutLogin = MainActivity.lastPauseTime != 0 && (currentTime - MainActivity.lastPauseTime > lockTimeout * 1000) && !skipLoginCheck;
        skipLoginCheck = false;
        // A login view appears only when both the number password and the security question exist.
        // The pattern or number view is chosen by the default-login setting, and the number path
        // clears the new-password flag first.
        if (timeoutLogin || !MainActivity.isLoggedIn.get()) {
            MainActivity.isLoggedIn.set(false);

            String numberPassword = PasswordSettings.getNumberPassword(this);
            if (numberPassword != null && numberPassword.length() != 0) {
                String securityQuestion = PasswordSettings.getSecurityQuestion(this);
                if (securityQuestion != null && securityQuestion.length() != 0) {
                    if (PasswordSettings.isDefaultPatternLogin(this)) {
                        showPatternLockView();
                    } else {
                        PasswordSettings.setNewNumPwdLogin(this, false);
                        showNumberLockView();
                    }
                }
            }
        }
        // Runs on every resume, so the toolbar matches whether a login view was just added.
        applyToolbarTheme();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so a recreated activity keeps the login state and its timeout.
        outState.putBoolean(KEY_LOGIN, MainActivity.isLoggedIn.get());
        outState.putLong(KEY_PAUSE_TIME, MainActivity.lastPauseTime);
    }
}
