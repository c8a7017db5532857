/*
 * Lets the user pick the unlock grace period on two wheels, 0 to 10 minutes and 0 to 59 seconds,
 * starting from the stored timeout. Every wheel change recomputes the total in seconds and stores
 * it. If locking is enabled, it also tells WindowChangeDetectingService to reload its timeout. The
 * back button shows an interstitial ad if one is held and otherwise finishes.
 */
package com.cyvelor.appslocker;

import android.os.Bundle;
import android.view.View;

import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.widget.WheelChangeListener;
import com.cyvelor.common.widget.WheelNumericAdapter;
import com.cyvelor.common.widget.WheelView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class SetTimeoutActivity extends LanguageActivity implements View.OnClickListener {
    public static final int REQUEST_CODE = 2;
    private String minLabel;
    private String minsLabel;
    InterstitialAd interstitialAd;

    private void bindWheelLabels(final WheelView wheelMins) {
        wheelMins.addChangeListener(new WheelChangeListener() {
            @Override
            public void onItemChanged(WheelView widget, int oldIndex, int newIndex) {
                // Only index 1 gets the singular label, so 0 and 2 through 10 read as plural; the
                // saving listener treats the index as the minute count.
                widget.setLabel(newIndex != 1 ? minsLabel : minLabel);
            }
        });
    }

    void refreshState() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                }
                else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_timeout_activity);
        findViewById(R.id.back_btn).setOnClickListener(this);

        this.minLabel = getResources().getString(R.string.timeout_min);
        this.minsLabel = getResources().getString(R.string.timeout_mins);
        final WheelView minsWheel = findViewById(R.id.mins);
        minsWheel.setAdapter(new WheelNumericAdapter(0, 10));
        minsWheel.setLabel(minsLabel);
        minsWheel.setCyclic(true);
        minsWheel.setVisibleItems(3);

        final WheelView secsWheel = findViewById(R.id.secs);
        secsWheel.setAdapter(new WheelNumericAdapter(0, 59));
        secsWheel.setLabel(getResources().getString(R.string.timeout_secs));
        secsWheel.setVisibleItems(3);
        // Splits the stored seconds into wheel positions, for example 150 becomes minute 2 and
        // second 30.
        int sec = AppSettings.getLockTimeout(this);
        int min = sec / 60;
        int second = sec % 60;
        minsWheel.setCurrentItem(min);
        secsWheel.setCurrentItem(second);

        // Listeners are attached only after setCurrentItem, so seeding the wheels from storage
        // does not write the value back or send a refresh command.
        bindWheelLabels(minsWheel);
        WheelChangeListener listener = new WheelChangeListener() {
            @Override
            public void onItemChanged(WheelView widget, int oldIndex, int newIndex) {
                int minute = minsWheel.getCurrentItem();
                int second = secsWheel.getCurrentItem();
                // For example 1 minute and 5 seconds gives 65. The value is saved on every single
                // wheel step, not when leaving the screen.
                int seconds = minute * 60 + second;
                AppSettings.setLockTimeout(SetTimeoutActivity.this, seconds);
                if (AppSettings.isAppLockEnabled(SetTimeoutActivity.this)) {
                    WindowChangeDetectingService.sendCommand(SetTimeoutActivity.this, WindowChangeDetectingService.CMD_REFRESH_TIMEOUT);
                }
                AppLog.logDebug("timeout:" + seconds);
            }
        };
        minsWheel.addChangeListener(listener);
        secsWheel.addChangeListener(listener);
        refreshState();
        // With this null, onClick always takes the finish branch for the back button.
        interstitialAd = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        refreshState();
        super.onResume();
    }
}
