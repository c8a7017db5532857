/*
 * Builds the pattern-lock login screen for MainActivity: it inflates the layout and listens to the
 * pattern view. A correct pattern resets the login session and asks the activity to refresh. A
 * wrong pattern shows the error state after 2000 ms and a retry hint. The activity is held through
 * a SoftReference, and every callback returns early once it has been cleared. The switch button
 * opens the number lock and records that the pattern is no longer the default login.
 */
package com.cyvelor.appslocker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvelor.patternlock.PatternLockSettings;
import com.cyvelor.patternlock.PatternLockView;

import java.lang.ref.SoftReference;

import util.PreferenceStore;

public class LoginLayoutHolder implements View.OnClickListener {
    SoftReference<MainActivity> activityRef;
    View rootView;
    private PatternLockView patternLockView;
    private TextView stateText;

    public LoginLayoutHolder(MainActivity activity) {
        activityRef = new SoftReference<>(activity);
        // Inflated with a null parent, so the caller must attach getRootView to a container before
        // it is shown.
        rootView = LayoutInflater.from(activity).inflate(R.layout.login_layout, null);
        stateText = rootView.findViewById(R.id.state_text);
        patternLockView = rootView.findViewById(R.id.pattern_lock_view);
        patternLockView.setPatternLockEventListener(new PatternListener());
        rootView.findViewById(R.id.change_num_lock).setOnClickListener(this);
    }

    public View getRootView() {
        return rootView;
    }

    class PatternListener implements PatternLockView.PatternLockEventListener {
        @Override
        public void onPatternTooShort() {
            getStateText().setText(R.string.pattern_lock_password_too_short);
        }

        @Override
        public void onPatternStart() {
            getStateText().setText(R.string.change_patter_lock);
        }

        @Override
        public void onPatternComplete(String pattern) {
            MainActivity activity = activityRef.get();
            if(activity == null)
                return;
            // The entered pattern is compared with the stored pattern password, decoded with the
            // "pattern_lock" key.
            boolean succ = pattern.equals(PreferenceStore.decode("pattern_lock", PasswordSettings.getPatternPassword(activityRef.get())));
            if (succ) {
                MainActivity.resetLoginSession();
                activity.refresh();
            } else {
                getPatternLockView().showErrorAfterDelay(2000L);
                getStateText().setText(R.string.pattern_lock_try_confirm);
            }
        }
    }

    private PatternLockView getPatternLockView() {
        return patternLockView;
    }

    private TextView getStateText() {
        return stateText;
    }

    /**
     * Reads the colors from the settings on each call, so calling it again after a settings change
     * recolors the background, state text and button.
     */
    public void updateColors() {
        MainActivity activity = activityRef.get();
        if(activity == null)
            return;
        rootView.findViewById(R.id.login_bg).setBackgroundColor(PatternLockSettings.getPatternLockBgColor(activity));
        int textColor = PatternLockSettings.getPatternLockTextColor(activity);
        getStateText().setTextColor(textColor);
        TextView button = rootView.findViewById(R.id.change_num_lock);
        button.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = activityRef.get();
        if(activity == null)
            return;
        if(v.getId() == R.id.change_num_lock) {
            activity.showNumberLockView();
            PasswordSettings.setDefaultPatternLogin(activity, false);
        }
    }
}
