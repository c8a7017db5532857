package com.cyvelor.common.widget;

/**
 * The numbers minValue..maxValue as the items of a WheelView.
 */
public class WheelNumericAdapter {
    final int minValue;
    final int maxValue;

    public WheelNumericAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
