/*
 * Places a platform NumberPicker and a TextView side by side. setAdapter shows the adapter's
 * numbers as strings, while the picker's values stay indexes from 0. setCurrentItem,
 * getCurrentItem and every WheelChangeListener therefore work in indexes. Each value change of the
 * picker is passed to all registered listeners in the order they were added.
 */
package com.cyvelor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A number wheel with a label beside it. Items are indexed from 0, the adapter's first number.
 */
public class WheelView extends LinearLayout {
    private final NumberPicker picker;
    private final TextView label;
    private final List<WheelChangeListener> changeListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        picker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's text field from taking focus, so the value
        // changes by scrolling, not by typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(picker);
        label = new TextView(context);
        addView(label);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                for (WheelChangeListener listener : changeListeners) {
                    // oldVal and newVal are indexes, not the shown numbers.
                    listener.onItemChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setAdapter(WheelNumericAdapter adapter) {
        // minValue 5 and maxValue 10 give six items "5" to "10" at indexes 0 to 5.
        String[] items = new String[adapter.maxValue - adapter.minValue + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(adapter.minValue + i);
        }
        // The old array is cleared before the range changes, so it is never paired with the new
        // range, which can be longer.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.length - 1);
        picker.setDisplayedValues(items);
        // Set after the range, so every setAdapter leaves the wheel non-cyclic. Call setCyclic
        // after setAdapter to change that.
        picker.setWrapSelectorWheel(false);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setCyclic(boolean cyclic) {
        picker.setWrapSelectorWheel(cyclic);
    }

    /** The platform picker always shows three items. */
    public void setVisibleItems(int count) {
    }

    public void setCurrentItem(int index) {
        // An index, not a number: with minValue 5, index 2 shows "7".
        picker.setValue(index);
    }

    public int getCurrentItem() {
        return picker.getValue();
    }

    public void addChangeListener(WheelChangeListener listener) {
        changeListeners.add(listener);
    }
}
