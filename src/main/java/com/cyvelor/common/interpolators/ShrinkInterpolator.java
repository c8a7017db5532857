package com.cyvelor.common.interpolators;

import android.view.animation.Interpolator;

public class ShrinkInterpolator implements Interpolator {
    /**
     * Output is 1 at inputs 0, 0.5 and 1, and 0 at inputs 0.25 and 0.75.
     */
    @Override
    public float getInterpolation(float input) {
        // two full cosine periods, mapped from [-1, 1] to [0, 1]
        return (float) ((Math.cos(input * 4 * Math.PI) + 1) / 2);
    }
}
