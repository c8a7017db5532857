/*
 * Binds a numeric keypad layout to a text field and reports key presses to an optional listener.
 * Each digit button appends its digit to the field and then reports the whole current text. The
 * back button empties the field and reports the empty text. The exit button and the
 * forget-password link only forward their press. All buttons share the single onClick, which tells
 * them apart by view id.
 */
package com.cyvelor.appslocker;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NumberPwdViewHolder implements View.OnClickListener {
    /**
     * Slot i holds the button for digit i, but onClick matches by view id, so the array order only
     * matters for registering listeners.
     */
    public Button[] mNumberBtns = new Button[10];
    public TextView mInputTitle;
    public TextView mForgetPwdText;
    public Button mClearBtn;
    public Button mExitBtn;
    public EditText mEditText;
    /**
     * Optional: every use checks for null, so without a callback key presses still edit the field
     * but nothing is reported.
     */
    NumberPwdCallback mCallback = null;

    public NumberPwdViewHolder(View view) {
        mNumberBtns[0] = view.findViewById(R.id.keypad0_button);
        mNumberBtns[1] = view.findViewById(R.id.keypad1_button);
        mNumberBtns[2] = view.findViewById(R.id.keypad2_button);
        mNumberBtns[3] = view.findViewById(R.id.keypad3_button);
        mNumberBtns[4] = view.findViewById(R.id.keypad4_button);
        mNumberBtns[5] = view.findViewById(R.id.keypad5_button);
        mNumberBtns[6] = view.findViewById(R.id.keypad6_button);
        mNumberBtns[7] = view.findViewById(R.id.keypad7_button);
        mNumberBtns[8] = view.findViewById(R.id.keypad8_button);
        mNumberBtns[9] = view.findViewById(R.id.keypad9_button);
        // The layout must contain all ten digit ids, since each entry is dereferenced here.
        for (Button button : mNumberBtns) {
            button.setOnClickListener(this);
        }
        mInputTitle = view.findViewById(R.id.number_pwd_input_title);
        mForgetPwdText = view.findViewById(R.id.forget_pwd);
        // The forget-password link may be absent from the layout, unlike the exit and back
        // buttons, which are used without a null check.
        if (null != mForgetPwdText)
            mForgetPwdText.setOnClickListener(this);
        mEditText = view.findViewById(R.id.number_pwd_editor);
        mExitBtn = view.findViewById(R.id.keypad_exit_button);
        mExitBtn.setOnClickListener(this);
        mClearBtn = view.findViewById(R.id.keypad_back_button);
        mClearBtn.setOnClickListener(this);
    }

    public void setCallback(NumberPwdCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {

        boolean handled = false;
        // Only read when handled is true, and only the digit branches set handled, so this initial
        // value never reaches the field.
        char num = '0';
        if (v.getId() == R.id.keypad0_button) {
            handled = true;
            num='0';
        } else if (v.getId() == R.id.keypad1_button) {
            handled = true;
            num='1';
        } else if (v.getId() == R.id.keypad2_button) {
            handled = true;
            num='2';
        } else if (v.getId() == R.id.keypad3_button) {
            handled = true;
            num='3';
        } else if (v.getId() == R.id.keypad4_button) {
            handled = true;
            num='4';
        } else if (v.getId() == R.id.keypad5_button) {
            handled = true;
            num='5';
        } else if (v.getId() == R.id.keypad6_button) {
            handled = true;
            num='6';
        } else if (v.getId() == R.id.keypad7_button) {
            handled = true;
            num='7';
        } else if (v.getId() == R.id.keypad8_button) {
            handled = true;
            num='8';
        } else if (v.getId() == R.id.keypad9_button) {
            handled = true;
            num='9';
        } else if (v.getId() == R.id.keypad_back_button) { //clear
            // Clears the whole entry rather than deleting one digit, so passwordChanged then
            // receives an empty string.
            mEditText.getEditableText().clear();
            if (null != mCallback) mCallback.passwordChanged(mEditText.getText().toString());
        } else if (v.getId() == R.id.keypad_exit_button) { //exit
            if (null != mCallback) mCallback.exitPasswordInput();
        } else if (v.getId() == R.id.forget_pwd) {
            if (null != mCallback) mCallback.forgetPassword();
        }
        // All digit branches share this path: with "12" in the field, pressing 7 appends '7' and
        // passwordChanged receives "127".
        if (handled) {
            mEditText.getEditableText().append(num);
            if (null != mCallback) mCallback.passwordChanged(mEditText.getText().toString());
        }
    }

    public interface NumberPwdCallback {
        void exitPasswordInput();

        void forgetPassword();

        void passwordChanged(String password);
    }
}
