/*
 * Passes package names from ACTION_LOCK_APP broadcasts, such as the local ones
 * AppsLockerService.showLockScreen sends, to a listener that is only softly held.
 */
package com.cyvelor.appslocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.SoftReference;

public class AppLockReceiver extends BroadcastReceiver {
    SoftReference<AppLockListener> listenerRef;

    public AppLockReceiver(AppLockListener listener) {
        listenerRef = new SoftReference<>(listener);
    }

    public interface AppLockListener {
        void onPackageLocked(String pkgName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppsLockerService.ACTION_LOCK_APP.equals(intent.getAction())) {
            AppLockListener listener = listenerRef.get();

            String pkgName = intent.getStringExtra("key_pkg_name");
            // Does nothing if the extra is missing or empty, or if the listener has already been
            // collected.
            if (pkgName != null && pkgName.length() > 0 && listener != null) {
                listener.onPackageLocked(pkgName);
            }
        }
    }
}
