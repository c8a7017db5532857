package com.cyvelor.common;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Holds one process-wide rewarded video ad object. Callers set the ad unit id, then load, then
 * show once isLoaded() is true.
 */
public class RewardVideoAdPreLoader {

  private static RewardVideoAdPreLoader mSelf;
  RewardedVideoAd mRewardedVideoAd;
  private String mAdId = null;

  RewardVideoAdPreLoader(Context context) {
    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
  }

  /**
   * Only the first call's context is used; later calls return the existing instance and ignore
   * their argument, until destroy() lets the next call build a new one.
   */
  public static RewardVideoAdPreLoader getInstance(Context context) {
    if (mSelf == null) {
      mSelf = new RewardVideoAdPreLoader(context);
    }
    return mSelf;
  }

  /**
   * Returns this so the id can be chained straight into loadRewardedVideoAd().
   */
  public RewardVideoAdPreLoader setAdId(String adId) {
    mAdId = adId;
    return this;
  }

  public void setListener(RewardedVideoAdListener listener) {
    mRewardedVideoAd.setRewardedVideoAdListener(listener);
  }

  public boolean isLoaded() {
    return mRewardedVideoAd.isLoaded();
  }

  public void show() {
    mRewardedVideoAd.show();
  }

  /**
   * Like pause(), this does nothing before getInstance() has run, after destroy() or while no ad
   * is loaded.
   */
  public static void resume(Context context) {
    if (mSelf != null && mSelf.mRewardedVideoAd.isLoaded()) {
      mSelf.mRewardedVideoAd.resume(context);
    }
  }

  public static void destroy(Context context) {
    if (mSelf != null) {
      mSelf.mRewardedVideoAd.destroy(context);
      mSelf = null;
    }
  }

  public static void pause(Context context) {
    if (mSelf != null && mSelf.mRewardedVideoAd.isLoaded()) {
      mSelf.mRewardedVideoAd.pause(context);
    }
  }

  public void loadRewardedVideoAd() {
    // A load requested before setAdId() is dropped without any callback.
    if (mAdId == null) return;
    mRewardedVideoAd.loadAd(mAdId, new AdRequest.Builder()
        .addTestDevice("29CA4394F7C813F6D526EB8FE8BC3353")
        .addTestDevice("848C6C8D0C6DD69E41E90BB77F8224B2")
        .addTestDevice("33561BA042C6070BD337101FB16CB496")
        .addTestDevice("CE63611AD3825661B1B506D14886CB30")
        .addTestDevice("E8752E86C8A0F0DB2860F0F0DAD9ACD7")
        .addTestDevice("347A544AAA84CBC50776A40AAF3509BC")
        .addTestDevice("BECF0D9975A6EEF4ED0DCDBB18C5E9AF")
        .build());
  }
}
