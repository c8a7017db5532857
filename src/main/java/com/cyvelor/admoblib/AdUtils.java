/*
 * Picks an anchored adaptive banner size that fits an ad container's width for the current
 * orientation. It also supplies a fixed list of test device identifiers. Both methods are static
 * and keep no state between calls.
 */
package com.cyvelor.admoblib;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

public class AdUtils {
    /**
     * Works out the banner width in dp by dividing the container's pixel width by the display
     * density, then asks AdSize for an anchored adaptive size at that width. For example, 1080 px
     * at density 2.625 gives 411 dp.
     */
    public static AdSize getAdaptiveAdSize(Activity activity, ViewGroup adContainer) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills outMetrics in place; density and widthPixels are read from it
        // afterwards.
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // getWidth is 0 until layout has run, which is why the screen width is used in that case.
        float adWidthPixels = adContainer.getWidth();

        // fall back to the screen width when the container is not laid out yet
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates toward zero, so 411.4 dp becomes 411 rather than rounding up past the
        // available width.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Builds a new list on every call, so a caller can change what it gets back without affecting
     * later calls. The entries are fixed strings added in a fixed order.
     */
    public static List<String> getTestDeviceIds() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("27CF953ED9D06435AD055E425E4AC705");
        testDeviceIds.add("0CEC26FB0CB8D3875FEC6B77C369E958");
        testDeviceIds.add("9681C27B75B8EE743CCAFF53B054DC41");
        testDeviceIds.add("347E0241288EF39739FDD566FF914775");
        testDeviceIds.add("E948FA805D5976F881338D8208903955");
        testDeviceIds.add("E790168B0C7EA94518BCBEFB03A52A66");
        testDeviceIds.add("E285B6C230E50CB134CEB2D084302C63");
        testDeviceIds.add("A942DE06700B09AED848D1C0681E5B35");
        testDeviceIds.add("0C24AB17F1E7880AED25205E4E21BB6E");
        testDeviceIds.add("A46B9B58A8886F0BFC18D7F0CA4B8FAB");
        testDeviceIds.add("CEEAFCCC5801134E807A0F0E15F711CC");
        testDeviceIds.add("9CD76DEEA40E230294BF6B55182125E3");
        testDeviceIds.add("33583002424CC43F7032122F7A92C732");
        testDeviceIds.add("318885105B505B43DC87688469B041D3");
        testDeviceIds.add("584C7843F63CEA7E81FA7B62827616C1");
        testDeviceIds.add("916F5D00BD94B74D41AA2CFEA1FB2AA1");
        testDeviceIds.add("4F8A6D40402CC13EF147A75F10185199");
        testDeviceIds.add("47814F3E082D0D113052110EE25BDA67");
        testDeviceIds.add("1D488CDBED51C547A4C68E25C4080EA0");
        testDeviceIds.add("94B0305086DDDD3A778E6027DDDB793D");
        testDeviceIds.add("93A2A06F1340907DD14C64E8D8E0010B");
        testDeviceIds.add("F13BAC925DFB5B978144506045F4378E");
        testDeviceIds.add("80DAE3789F6CEADD30CFE0167D643807");
        testDeviceIds.add("CA06E880B65712767ACE9C844556C96B");
        testDeviceIds.add("D1BCC62AAE68AE4D726CA62330A47896");
        testDeviceIds.add("DC171E2A299BD9767E46A7BBBCE30E26");
        testDeviceIds.add("18B0DBB82A258F0C9DFC13934EEFA845");
        testDeviceIds.add("4727860F8466A3025067219BA71553FF");
        testDeviceIds.add("8C83220A06FD80B0D9B778CBEFFF142C");
        testDeviceIds.add("802829BD97570276671571A959FB1917");
        return testDeviceIds;
    }
}
