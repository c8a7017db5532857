/*
 * Shows a view as a full-screen window over other apps through the WindowManager. The constructor
 * prepares the layout parameters; addOverlay and removeOverlay check the attached flag so the view
 * is added or removed only once per state, and setOverlayView detaches before swapping views.
 * release detaches and then drops the context, window manager, parameters and service, so
 * addOverlay must not be called afterwards because windowManager is then null.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class OverlayWindow {
    WindowChangeDetectingService windowChangeService;
    private Context context;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    View overlayView;
    boolean attached = false;

    public OverlayWindow(Context context, WindowChangeDetectingService windowChangeService, View view) {
        this.context = context;
        this.windowChangeService = windowChangeService;
        this.overlayView = view;
        initLayoutParams();
    }

    private void initLayoutParams() {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay type required from Android 8.0 on; older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind it, though with
        // MATCH_PARENT size the window covers the whole screen.
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
    }

    public void release() {
        removeOverlay();
        context = null;
        windowManager = null;
        layoutParams = null;
        windowChangeService = null;
    }
    public void addOverlay() {
        if (!attached) {
            windowManager.addView(overlayView, layoutParams);
            attached = true;
        }
    }
    public void removeOverlay() {
        if (attached) {
            windowManager.removeView(overlayView);
            attached = false;
        }
    }

    public void setOverlayView(View view) {
        // The new view is not reattached; addOverlay must be called again to show it.
        if (attached)
            removeOverlay();
        this.overlayView = view;
    }
}
