/*
 * Reads the app-lock setting through AppSettings.isAppLockEnabled on every broadcast it receives,
 * and does not use the result.
 */
package com.cyvelor.appslocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings.isAppLockEnabled(context);
    }
}
