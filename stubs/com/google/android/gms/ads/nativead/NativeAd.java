// Stand-in for the Google Mobile Ads SDK, written for this project (no ad server here).
package com.google.android.gms.ads.nativead;

/** A native ad. Every load ends in "no fill" here, so no instance exists. */
public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
