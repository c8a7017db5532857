// Stand-in for the Google Mobile Ads SDK, written for this project (no ad server here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /** errorCode is one of the AdRequest.ERROR_CODE_* values; here always ERROR_CODE_NO_FILL. */
    void onRewardedVideoAdFailedToLoad(int errorCode);
}
