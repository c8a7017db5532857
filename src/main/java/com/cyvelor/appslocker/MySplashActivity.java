/*
 * Splash screen that reuses the shared SplashActivity, passing in the app logo and loader colors
 * after the base onCreate.
 */
package com.cyvelor.appslocker;

import android.os.Bundle;

import com.cyvelor.common.SplashActivity;

public class MySplashActivity extends SplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSplash(R.mipmap.apps_locker_logo, R.color.loader_default_color, R.color.loader_default_color);
    }
}
