/*
 * Reports a click on a list item with its adapter position.
 */
package com.cyvelor.common.widget;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
