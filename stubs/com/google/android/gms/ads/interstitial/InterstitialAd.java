// Stand-in for the Google Mobile Ads SDK, written for this project (no ad server here).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

/** A full-screen ad. Nothing loads one here, so no instance exists. */
public abstract class InterstitialAd {
    public abstract void show(Activity activity);
}
