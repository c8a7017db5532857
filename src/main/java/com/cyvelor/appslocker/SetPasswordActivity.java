/*
 * Sets the pattern password as a small state machine kept in step. An optional check of the old
 * pattern comes first, then a first drawing, which is recorded, then a second drawing that must
 * match, and finally a confirm that stores the first pattern encoded. PatternListener advances
 * step from drawn patterns, onClick advances it from the two buttons, and updateButtons derives
 * button labels, enablement and the step image from step and the in-step flag. During setup the
 * old-pattern check is skipped, the back key is blocked, and finishing or skipping leads to
 * MainActivity.
 */
package com.cyvelor.appslocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.cyvelor.common.LanguageActivity;
import com.cyvelor.patternlock.PatternLockView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import util.PreferenceStore;

public class SetPasswordActivity extends LanguageActivity implements View.OnClickListener {
    private static final int STEP_CONFIRM_OLD = 0;
    private static final int STEP_DRAW_FIRST = 1;
    private static final int STEP_DRAW_SECOND = 2;
    private static final int STEP_RECORDED = 3;
    private static final int STEP_COMPLETE = 4;

    /**
     * Delay passed to showErrorAfterDelay after a wrong pattern.
     */
    private static final long RETRY_DELAY_MS = 1000;

    private PatternLockView patternView;
    private TextView lockStateText;
    private Button leftButton; // used as retry after first or cancel
    private Button rightButton; // used as continue after first or confirm
    private int step;
    String firstPattern;
    @Nullable
    InterstitialAd interstitialAd = null;

    class PatternListener implements PatternLockView.PatternLockEventListener {
        @Override
        public void onPatternTooShort() {
            switch (step) {
                case STEP_DRAW_FIRST:
                    lockStateText.setText(R.string.pattern_lock_password_too_short);
                    break;
                case STEP_CONFIRM_OLD:
                case STEP_DRAW_SECOND:
                    lockStateText.setText(R.string.pattern_lock_try_confirm);
                    break;
            }
        }
        @Override
        public void onPatternStart() {
            lockStateText.setText(R.string.pattern_lock_release_hint);
        }

        @Override
        public void onPatternComplete(String pattern) {
            switch (step) {
                case STEP_CONFIRM_OLD:
                    String storedPattern = PasswordSettings.getPatternPassword(SetPasswordActivity.this);
                    // The stored pattern is decoded and compared with the drawn string as plain
                    // text.
                    String oldPattern = PreferenceStore.decode("pattern_lock", storedPattern);
                    if (pattern.equals(oldPattern)) {
                        lockStateText.setText(R.string.pattern_lock_draw_hint);
                        step = STEP_DRAW_FIRST;
                        patternView.clearPattern();

                        updateButtons();
                    } else {
                        lockStateText.setText(R.string.pattern_lock_try_confirm);
                        patternView.showErrorAfterDelay(RETRY_DELAY_MS);
                    }
                    break;
                case STEP_DRAW_FIRST:
                    firstPattern = pattern;
                    step = STEP_RECORDED;
                    lockStateText.setText(R.string.pattern_lock_recorderd);
                    // The view is disabled after the first pattern is recorded, so only the Retry
                    // or Continue buttons move the flow on.
                    patternView.setEnabled(false);

                    updateButtons();
                    break;
                case STEP_DRAW_SECOND:
                    // Only a match reaches STEP_COMPLETE. A mismatch stays in STEP_DRAW_SECOND, so
                    // the user can draw again.
                    if (firstPattern != null && firstPattern.equals(pattern)) {
                        step = STEP_COMPLETE;
                        lockStateText.setText(R.string.pattern_lock_new_hint);
                    } else {
                        patternView.showErrorAfterDelay(RETRY_DELAY_MS);
                        lockStateText.setText(R.string.pattern_lock_try_confirm);
                    }

                    updateButtons();
                    break;
            }
        }
    }


    /**
     * Needs stepImage and titleView, which onCreate assigns before its first call.
     * STEP_CONFIRM_OLD hides only the right button and leaves the left button as the layout set
     * it.
     */
    private void updateButtons() {
        if(PasswordSettings.isPwdInStep(this))
        {
            stepImage.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.INVISIBLE);
        }
        else
        {
            stepImage.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
        switch (step) {
            case STEP_DRAW_FIRST:
            {
                leftButton.setVisibility(View.VISIBLE);
                if (PasswordSettings.isPwdInStep(this))
                    leftButton.setText(R.string.set_pattern_pwd_skip);
                else
                    leftButton.setText(R.string.pattern_lock_btn_cancel);
                rightButton.setEnabled(false);
                rightButton.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_RECORDED:
            {
                leftButton.setText(R.string.pattern_lock_btn_retry);
                rightButton.setText(R.string.pattern_lock_btn_continue);
                rightButton.setEnabled(true);
                rightButton.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_DRAW_SECOND: {
                if (PasswordSettings.isPwdInStep(this))
                    leftButton.setText(R.string.set_pattern_pwd_skip);
                else
                    leftButton.setText(R.string.pattern_lock_btn_cancel);
                rightButton.setEnabled(false);
                rightButton.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_COMPLETE:
            {
                if (PasswordSettings.isPwdInStep(this))
                    leftButton.setText(R.string.set_pattern_pwd_skip);
                else
                    leftButton.setText(R.string.pattern_lock_btn_cancel);
                rightButton.setText(R.string.pattern_lock_btn_confirm);
                rightButton.setEnabled(true);
                rightButton.setVisibility(View.VISIBLE);
                break;
            }
            case STEP_CONFIRM_OLD:
                rightButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * The left button is Retry in STEP_RECORDED and returns to the first drawing. In every other
     * step it is Skip during setup, opening MainActivity, or Cancel otherwise.
     */
    public void onClick(View view) {
        if(view.getId() == R.id.left_button)
        {
            if(step != STEP_RECORDED)
            {
                if(PasswordSettings.isPwdInStep(this)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                else if(interstitialAd != null) {
                    interstitialAd.show(this);
                } else {
                    finish();
                }
            }
            else
            {
                step = STEP_DRAW_FIRST;
                lockStateText.setText(R.string.pattern_lock_draw_hint);
                patternView.clearPattern();
                updateButtons();
            }
        }
        else if(view.getId() == R.id.right_button)
        {
            if(step == STEP_RECORDED)
            {
                lockStateText.setText(R.string.pattern_lock_draw_again_hint);
                step = STEP_DRAW_SECOND;
                patternView.clearPattern();
                updateButtons();
            }
            else if(step == STEP_COMPLETE)
            {
                // firstPattern is saved here. Reaching STEP_COMPLETE requires the second drawing
                // to equal it.
                String pwd = PreferenceStore.encode("pattern_lock", firstPattern);
                PasswordSettings.setPatternPassword(this, pwd);

                Toast.makeText(this, R.string.pattern_setup_complete, Toast.LENGTH_SHORT).show();
                if(PasswordSettings.isPwdInStep(this))
                {
                    // Called before opening MainActivity at the end of setup.
                    MainActivity.resetLoginSession();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                else if(interstitialAd != null) {
                    interstitialAd.show(this);
                } else {
                    finish();
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword_activity);
        leftButton = findViewById(R.id.left_button);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(R.id.right_button);
        rightButton.setOnClickListener(this);
        lockStateText = findViewById(R.id.lock_state_text);

        stepImage = findViewById(R.id.step_image);
        titleView = findViewById(R.id.title);

        String oldPattern = PasswordSettings.getPatternPassword(this);
        // The old-pattern check is skipped during setup and when no pattern is stored yet.
        if (PasswordSettings.isPwdInStep(this) || (oldPattern == null || oldPattern.length() == 0)) {
            step = STEP_DRAW_FIRST;
            lockStateText.setText(R.string.pattern_lock_draw_hint);
        } else {
            step = STEP_CONFIRM_OLD;
            lockStateText.setText(R.string.pattern_confirm_saved_pattern);
        }
        patternView = findViewById(R.id.pattern_lock_view);
        patternView.setPatternLockEventListener(new PatternListener());
        updateButtons();
        interstitialAd = null;
        PasswordSettings.isPwdInStep(this);
    }

    @Override
    protected void onDestroy()
    {
        patternView = null;
        lockStateText = null;
        leftButton = null;
        rightButton = null;
        firstPattern = null;
        stepImage = null;
        titleView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // During setup the back key is consumed, so the flow cannot be left that way.
        if(PasswordSettings.isPwdInStep(this) == true)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Declared here but assigned in onCreate before the first updateButtons call, which depends on
     * them.
     */
    private View stepImage;
    private View titleView;

    @Override
    protected void onResume()
    {
        super.onResume();
        updateButtons();
    }
}
