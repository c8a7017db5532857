// Stand-in for the Google Mobile Ads SDK, written for this project (no ad server here).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The root view of a native ad layout; usable from code and from XML. */
public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Registers the ad with this view (its clicks and impressions); nothing to do here. */
    public void setNativeAd(NativeAd ad) {
    }
}
