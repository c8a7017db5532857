/*
 * Builds and drives the number-password login screen shown inside MainActivity. The constructor
 * inflates the layout, attaches a NumberKeypad that reports to this controller, and decodes the
 * stored number password once. onPasswordChanged checks each keystroke; a match either starts
 * SetNumberPasswordActivity or resets the login session and refreshes the activity. refreshView
 * reads the title, link visibility and colours from settings each time it runs, so the screen
 * reflects the settings as of its last call.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvelor.patternlock.PatternLockSettings;

import util.PreferenceStore;

import java.lang.ref.SoftReference;

public class NumberLoginController implements NumberKeypad.KeypadListener, View.OnClickListener {
    View view;
    /**
     * A soft reference, so the controller does not keep the activity alive; every callback returns
     * early once it is cleared.
     */
    SoftReference<MainActivity> activityRef;
    String password;
    private NumberKeypad keypad;
    TextView changePatternLink;

    public NumberLoginController(@NonNull MainActivity activity) {
        activityRef = new SoftReference<>(activity);
        view = LayoutInflater.from(activity).inflate(R.layout.number_login_layout, null);
        keypad = new NumberKeypad(view);
        keypad.setListener(this);

        // The password is read only here, so a password changed later is not seen by this
        // controller.
        password = PreferenceStore.decode(PasswordSettings.PATTERN_LOCK_KEY, PasswordSettings.getNumberPassword(activity));
        changePatternLink = view.findViewById(R.id.change_pattern_lock);
        changePatternLink.setOnClickListener(this);

        // Replaces the keypad's own listener on this view, so a forgot tap reaches onClick below
        // and does not call onForgotPassword.
        keypad.forgetPwdView.setOnClickListener(this);
        keypad.forgetPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        keypad.forgetPwdView.getPaint().setAntiAlias(true);
    }

    private void applyKeypadColor(Context context, int[] ids, int color) {
        for (int id : ids) {
            TextView btn = view.findViewById(id);
            btn.setTextColor(color);
            btn.setBackground(PatternLockSettings.getSelector(context));
        }
    }

    public View getView() {
        return view;
    }

    @Override
    public void onExit() {
        MainActivity activity = activityRef.get();
        if (activity == null) return;

        activity.finish();
    }

    @Override
    public void onForgotPassword() {
    }

    @Override
    public void onPasswordChanged(String pwd) {
        MainActivity activity = activityRef.get();
        if (activity == null) return;

        // Runs on every change, so login succeeds as soon as the input equals the password, with
        // no confirm key.
        if (password != null && password.equals(pwd)) {
            // In the new-number-password flow, both flags are cleared before the setup screen
            // opens.
            if (PasswordSettings.isNewNumPwdLogin(activity)) {
                PasswordSettings.setNewNumPwdLogin(activity, false);
                PasswordSettings.setPwdInStep(activity, false);

                Intent intent = new Intent(activity, SetNumberPasswordActivity.class);
                activity.startActivity(intent);
            } else {
                MainActivity.resetLoginSession();
                activity.refresh();
            }
        }
    }

    public void refreshView() {
        MainActivity activity = activityRef.get();
        if (activity == null) return;

        String patternPwd = PasswordSettings.getPatternPassword(activity);
        // The link to switch to pattern login appears only when a pattern password is stored and
        // the screen is not asking for the old number password.
        if (patternPwd != null && patternPwd.length() > 0) {
            if (PasswordSettings.isNewNumPwdLogin(activity)) {
                changePatternLink.setVisibility(View.INVISIBLE);
                keypad.passwordTitle.setText(R.string.number_enter_old_password);
            } else {
                changePatternLink.setVisibility(View.VISIBLE);
                keypad.passwordTitle.setText(R.string.number_enter_password);
            }
        } else {
            changePatternLink.setVisibility(View.INVISIBLE);
        }

        int bgColor = PatternLockSettings.getNumLockBgColor(activity);
        view.findViewById(R.id.number_login_bg).setBackgroundColor(bgColor);

        int textColor = PatternLockSettings.getNumLockTextColor(activity);
        ((TextView) view.findViewById(R.id.number_pwd_input_title)).setTextColor(textColor);

        ((TextView) view.findViewById(R.id.forget_pwd)).setTextColor(textColor);
        ((TextView) view.findViewById(R.id.change_pattern_lock)).setTextColor(textColor);

        applyKeypadColor(activity, new int[]{R.id.keypad0_button, R.id.keypad1_button, R.id.keypad2_button, R.id.keypad3_button, R.id.keypad4_button,
                R.id.keypad5_button, R.id.keypad6_button, R.id.keypad7_button,
                R.id.keypad8_button, R.id.keypad9_button, R.id.keypad_exit_button, R.id.keypad_back_button}, textColor);
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = activityRef.get();
        if (activity == null) return;

        switch (v.getId()) {
            case R.id.change_pattern_lock:
                activity.showPatternLockView();
                // Stores pattern as the preferred login after switching the view.
                PasswordSettings.setDefaultPatternLogin(activity, true);
                break;
            case R.id.forget_pwd:
                activity.openSecurityQuestionLogin();
                break;
        }
    }
}
