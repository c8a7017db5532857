package com.cyvelor.common;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyvelor.common.customdialog.R;

/**
 * Splash screen: a logo and a loader. The app's AppOpenManager moves it on, through
 * scheduleLaunch on every start of the splash and once the app-open ad is done or failed.
 */
public class SplashActivity extends AppCompatActivity {
    private final Handler launchHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingLaunch;

    /** Shows the logo above a turning ring that sweeps from loaderTailColorRes to loaderColorRes. */
    protected void setupSplash(int logoRes, int loaderColorRes, int loaderTailColorRes) {
        setContentView(R.layout.common_splash);
        ((ImageView) findViewById(R.id.splash_logo)).setImageResource(logoRes);
        ProgressBar loader = findViewById(R.id.splash_loader);
        RotateDrawable ring = (RotateDrawable) loader.getIndeterminateDrawable().mutate();
        ((GradientDrawable) ring.getDrawable()).setColors(new int[]{
                ContextCompat.getColor(this, loaderTailColorRes), ContextCompat.getColor(this, loaderColorRes)});
    }

    /**
     * Starts activityClass after delayMs and finishes the splash. A later call replaces a pending
     * one. forwardExtras passes the splash's intent extras on.
     */
    public void scheduleLaunch(final Class<?> activityClass, final boolean forwardExtras, int delayMs) {
        cancelPendingLaunch();
        pendingLaunch = new Runnable() {
            @Override
            public void run() {
                pendingLaunch = null;
                Intent intent = new Intent(SplashActivity.this, activityClass);
                if (forwardExtras && getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                finish();
            }
        };
        launchHandler.postDelayed(pendingLaunch, delayMs);
    }

    public void cancelPendingLaunch() {
        if (pendingLaunch != null) {
            launchHandler.removeCallbacks(pendingLaunch);
            pendingLaunch = null;
        }
    }

    @Override
    protected void onDestroy() {
        cancelPendingLaunch();
        super.onDestroy();
    }
}
