/*
 * Wires a numeric keypad layout to an EditText and a KeypadListener. The constructor finds the ten
 * digit buttons, the back and exit keys and the optional forgot-password view, and registers
 * itself as the click listener on each. onClick appends a character to the editor for a digit
 * press or clears it for a back press, then reports the whole text to the listener. setListener
 * may be called at any time; presses before it still change the text but report nothing.
 */
package com.cyvelor.appslocker;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class NumberKeypad implements View.OnClickListener {
    /**
     * Indexed by digit: slot n holds the button for n.
     */
    public TextView[] keypadButtons = new TextView[10];
    public TextView passwordTitle;
    public EditText passwordEditor;
    public TextView forgetPwdView;
    public TextView exitButton;
    public TextView backButton;

    /**
     * onPasswordChanged is called after every change to the input, not once on a confirm key.
     */
    public interface KeypadListener
    {
        void onPasswordChanged(String password);
        void onExit();
        void onForgotPassword();
    }

    KeypadListener listener = null;

    public NumberKeypad(View view)
    {
        keypadButtons[0] = view.findViewById(R.id.keypad0_button);
        keypadButtons[1] = view.findViewById(R.id.keypad1_button);
        keypadButtons[2] = view.findViewById(R.id.keypad2_button);
        keypadButtons[3] = view.findViewById(R.id.keypad3_button);
        keypadButtons[4] = view.findViewById(R.id.keypad4_button);
        keypadButtons[5] = view.findViewById(R.id.keypad5_button);
        keypadButtons[6] = view.findViewById(R.id.keypad6_button);
        keypadButtons[7] = view.findViewById(R.id.keypad7_button);
        keypadButtons[8] = view.findViewById(R.id.keypad8_button);
        keypadButtons[9] = view.findViewById(R.id.keypad9_button);
        // Every digit button, the exit key and the back key must exist in the layout, because they
        // are used without a null check; only the forgot view may be absent.
        for (TextView button : keypadButtons)
            button.setOnClickListener(this);

        passwordTitle = view.findViewById(R.id.number_pwd_input_title);
        forgetPwdView = view.findViewById(R.id.forget_pwd);
        if (forgetPwdView != null)
            forgetPwdView.setOnClickListener(this);
        passwordEditor = view.findViewById(R.id.number_pwd_editor);
        exitButton = view.findViewById(R.id.keypad_exit_button);
        exitButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.keypad_back_button);
        backButton.setOnClickListener(this);
    }

    public void setListener(KeypadListener keypadListener) {
        listener = keypadListener;
    }

    @Override
    public void onClick(View v) {
        // -1 marks a press that is not a digit, so only digit presses reach the append step at the
        // end.
        int keyCode = -1;
        int id = v.getId();
        if (id == R.id.keypad0_button) {
            keyCode = KeyEvent.KEYCODE_0;
        } else if (id == R.id.keypad1_button) {
            keyCode = KeyEvent.KEYCODE_1;
        } else if (id == R.id.keypad2_button) {
            keyCode = KeyEvent.KEYCODE_2;
        } else if (id == R.id.keypad3_button) {
            keyCode = KeyEvent.KEYCODE_3;
        } else if (id == R.id.keypad4_button) {
            keyCode = KeyEvent.KEYCODE_4;
        } else if (id == R.id.keypad5_button) {
            keyCode = KeyEvent.KEYCODE_5;
        } else if (id == R.id.keypad6_button) {
            keyCode = KeyEvent.KEYCODE_6;
        } else if (id == R.id.keypad7_button) {
            keyCode = KeyEvent.KEYCODE_7;
        } else if (id == R.id.keypad8_button) {
            keyCode = KeyEvent.KEYCODE_8;
        } else if (id == R.id.keypad9_button) {
            keyCode = KeyEvent.KEYCODE_9;
        } else if (id == R.id.keypad_back_button) {
            // The back key clears the whole input
            passwordEditor.getEditableText().clear();
            if (listener != null)
                listener.onPasswordChanged(passwordEditor.getText().toString());
        } else if (id == R.id.keypad_exit_button) {
            // Exit and forgot presses leave the typed text untouched.
            if (listener != null)
                listener.onExit();
        } else if (id == R.id.forget_pwd) {
            if (listener != null)
                listener.onForgotPassword();
        }

        if (keyCode != -1) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so the offset equals the digit; for example,
            // keypad7 gives KEYCODE_7, an offset of 7, and '0' + 7 appends '7'.
            passwordEditor.getEditableText().append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            if (listener != null)
                listener.onPasswordChanged(passwordEditor.getText().toString());
        }
    }
}
