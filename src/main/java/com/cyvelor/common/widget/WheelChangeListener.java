/*
 * Told by WheelView when its selected index changes, old and new.
 */
package com.cyvelor.common.widget;

public interface WheelChangeListener {
    void onItemChanged(WheelView widget, int oldIndex, int newIndex);
}
