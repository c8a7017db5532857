/*
 * Shows an app-open ad over the splash screen each time the app comes to the foreground, then
 * moves on to MainActivity. The activity callbacks track the current activity, and the process
 * ON_START event calls showAdIfEnabled. If no fresh ad is held, it gives the splash a fallback
 * launch and starts a load. A successful load calls showAdIfEnabled again, and a failed load opens
 * MainActivity at once. Dismissing the ad, or failing to show it, also opens MainActivity,
 * finishes the splash and loads the next ad.
 */
package com.cyvelor.appslocker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cyvelor.common.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String logTag = "AppOpenManager";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final AppsLockerApplication application;
    private Activity currentActivity;
    /**
     * When false, showAdIfEnabled skips ads entirely and goes straight from the splash to
     * MainActivity.
     */
    private boolean adEnabled = false;

    /**
     * This is static, so it is shared by all instances. It is set only once the ad is on screen
     * and cleared on dismissal, which blocks a second show while one is displayed.
     */
    private static boolean isShowingFullScreenAd = false;
    /**
     * Holds the epoch milliseconds of the last successful load, read by isLoadedWithinHours. It is
     * 0 until an ad loads.
     */
    private long loadTimeMillis = 0;

    /**
     * Registering with both the application and the process lifecycle means each instance receives
     * every activity callback and every foreground start.
     */
    public AppOpenManager(AppsLockerApplication application, boolean adEnabled) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        this.adEnabled = adEnabled;
    }

    public void loadAd() {
        // Loading is skipped while the held ad is under four hours old. An older ad is replaced.
        if (isAdAvailable()) return;

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTimeMillis = (new Date()).getTime();

                // Shows the ad at once if a splash activity is still current when the load
                // completes.
                showAdIfEnabled();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Without an ad the splash should not wait: it cancels its own scheduled launch
                // and opens MainActivity immediately.
                if (currentActivity != null && currentActivity instanceof SplashActivity) {
                    ((SplashActivity) currentActivity).cancelPendingLaunch();
                    currentActivity.startActivity(new Intent(currentActivity, MainActivity.class));
                    currentActivity.finish();
                }
            }
        };
        AdRequest request = createAdRequest();

        AppOpenAd.load(
            application,
            "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN",//Admob id
            request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback
        );
    }

    public void showAdIfEnabled() {
        if (!this.adEnabled) {
            if (currentActivity != null && currentActivity instanceof SplashActivity) {
                currentActivity.startActivity(new Intent(application, MainActivity.class));
                currentActivity.finish();
            }
            return;
        }
        if (!isShowingFullScreenAd && isAdAvailable()) {
            // The ad is only shown over the splash screen
            if (currentActivity == null || !(currentActivity instanceof SplashActivity))
                return;
            // The activity is captured so the callbacks finish the splash that showed the ad, even
            // if currentActivity changes meanwhile.
            Activity activity = currentActivity;
            FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        appOpenAd = null;
                        isShowingFullScreenAd = false;
                        loadAd();

                        activity.startActivity(new Intent(application, MainActivity.class));
                        activity.finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        loadAd();

                        activity.startActivity(new Intent(application, MainActivity.class));
                        activity.finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowingFullScreenAd = true;
                    }
                };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // The splash's pending launch is cancelled after showing, so MainActivity opens only
            // from the dismiss or fail callback.
            appOpenAd.show(currentActivity);

            ((SplashActivity)currentActivity).cancelPendingLaunch();
        } else {
            // With no fresh ad, the splash gets a 5000 ms fallback launch. If the load succeeds,
            // onAdLoaded re-enters this method, and showing the ad cancels that fallback.
            if (currentActivity != null && currentActivity instanceof SplashActivity) {
                ((SplashActivity)currentActivity).scheduleLaunch(MainActivity.class, false, 5000);
            }
            loadAd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // Every splash start schedules a 2000 ms launch of MainActivity, so the app moves on even
        // if the ad flow never acts.
        if (activity != null && activity instanceof SplashActivity) {
            AppLog.logDebug("start timer insurance");
            ((SplashActivity)currentActivity).scheduleLaunch(MainActivity.class, false, 2000);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(final Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This clears on any destroy, even of an activity that is not current. The show paths then
        // do nothing until the next create, start or resume.
        currentActivity = null;
    }

    /**
     * Fires when the app returns to the foreground, as the first activity starts after all were
     * stopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfEnabled();
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * For example, numHours 4 gives 14,400,000 ms. An ad loaded 3 hours ago (10,800,000 ms)
     * passes, and one loaded 5 hours ago fails.
     */
    private boolean isLoadedWithinHours(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTimeMillis;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    /**
     * Takes effect on the next showAdIfEnabled call.
     */
    public void setAdEnabled(boolean enabled) {
        adEnabled = enabled;
    }
}
