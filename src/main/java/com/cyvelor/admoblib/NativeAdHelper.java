package com.cyvelor.admoblib;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdHelper {
    /**
     * Hands the loaded ad to its view; the view's layout (ad_unified) shows it.
     */
    public static void populate(NativeAd nativeAd, NativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }
}
