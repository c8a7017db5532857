/*
 * Full-screen hint that asks the user to grant usage access. Its one button opens the system
 * usage-access settings and closes the hint. Every key is consumed, so Back can't dismiss it.
 */
package com.cyvelor.appslocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class UsageHintActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_hint);
        findViewById(R.id.usage_hint_button).setOnClickListener(this);
        final TextView hint = findViewById(R.id.usage_hint_text);
        // The hint text is built from a format string filled with the app name and the permission
        // label.
        String text = getResources().getString(R.string.permit_app_usage_hint_activity,
                getResources().getString(R.string.apps_locker_app_name),
                getResources().getString(R.string.permit_usage_access));
        hint.setText(text);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.usage_hint_button) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
            } catch (Throwable e) {
            }
            // The hint closes whether or not the settings screen opened, because any error from
            // startActivity is swallowed above.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        return true; // swallow all keys, including Back
    }
}
