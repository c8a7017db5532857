// Stand-in for the Google Mobile Ads SDK, written for this project (no ad server here).
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    /** The request was fine but no ad was available; the only answer this stand-in gives. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** No device is a test device here. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        /** Test device ids only matter to an ad server; they are accepted and dropped. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
