/*
 * Binds a numeric password keypad and turns its clicks into edits of a text field plus calls to an
 * optional callback. The constructor registers this object as the click listener on the ten digit
 * buttons, the forgotten-password link, and the exit and clear buttons. A digit is appended and
 * the new text is reported. Clear empties the field and reports it. Exit and the
 * forgotten-password link are only forwarded to the callback.
 */
package com.cyvelor.patternlock;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NumberPwdViewHolder implements View.OnClickListener{
	public TextView mInputTitle;
	public TextView mForgetPwdText;
	public EditText mEditText;
	public Button mClearBtn;
	public Button mExitBtn;
	/**
	 * Index i holds the button for digit i. onClick identifies buttons by their view id, not by
	 * this array.
	 */
	public Button[] mNumberBtns = new Button[10];
	/**
	 * This is null until setCallback is called. Every use of it is null-checked, so without a
	 * callback the field still changes but nothing is notified.
	 */
	NumberPwdCallback mCallback = null; 
	@SuppressWarnings("deprecation")
	public NumberPwdViewHolder(View v) { 
		mNumberBtns[0] = v.findViewById(R.id.keypad0_button); 
		mNumberBtns[1] = v.findViewById(R.id.keypad1_button); 
		mNumberBtns[2] = v.findViewById(R.id.keypad2_button); 
		mNumberBtns[3] = v.findViewById(R.id.keypad3_button); 
		mNumberBtns[4] = v.findViewById(R.id.keypad4_button); 
		mNumberBtns[5] = v.findViewById(R.id.keypad5_button); 
		mNumberBtns[6] = v.findViewById(R.id.keypad6_button); 
		mNumberBtns[7] = v.findViewById(R.id.keypad7_button); 
		mNumberBtns[8] = v.findViewById(R.id.keypad8_button); 
		mNumberBtns[9] = v.findViewById(R.id.keypad9_button);
		for(int i=0; i<mNumberBtns.length; ++i) {
			mNumberBtns[i].setOnClickListener(this);
		} 
		mInputTitle = v.findViewById(R.id.number_pwd_input_title);
		mForgetPwdText = v.findViewById(R.id.forget_pwd); 
		mForgetPwdText.setOnClickListener(this);
		mEditText = v.findViewById(R.id.number_pwd_editor); 
		mExitBtn = v.findViewById(R.id.keypad_exit_button); 
		mExitBtn.setOnClickListener(this);
		mClearBtn = v.findViewById(R.id.keypad_back_button);  
		mClearBtn.setOnClickListener(this);
	}
	
	public interface NumberPwdCallback {
		void exitPasswordInput();
		void forgetPassword();
		void passwordChanged(String password);
	}
	
	public void setCallback(NumberPwdCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each digit branch overwrites this default. Every non-digit branch sets append to false,
		// so the default itself is never appended.
		char appendChar = '0';
		boolean append = true; 
		if(id == R.id.keypad0_button) {
			appendChar = '0';
		}
		else if(id == R.id.keypad1_button) {
			appendChar = '1';
		}
		else if(id == R.id.keypad2_button) {
			appendChar = '2';
		}
		else if(id == R.id.keypad3_button) {
			appendChar = '3';
		}
		else if(id == R.id.keypad4_button) {
			appendChar = '4';
		}
		else if(id == R.id.keypad5_button) {
			appendChar = '5';
		}
		else if(id == R.id.keypad6_button) {
			appendChar = '6';
		}
		else if(id == R.id.keypad7_button) {
			appendChar = '7';
		}
		else if(id == R.id.keypad8_button) {
			appendChar = '8';
		}
		else if(id == R.id.keypad9_button) {
			appendChar = '9';
		}
		else if(id == R.id.keypad_back_button) {
			append = false;
			// The back button clears the whole entry rather than deleting one character, so
			// passwordChanged then receives an empty string.
			mEditText.getEditableText().clear();
			if(mCallback != null) {
				mCallback.passwordChanged(mEditText.getText().toString());
			}
		}
		else if(id == R.id.keypad_exit_button) {
			append = false; 
			if(mCallback != null) {
				mCallback.exitPasswordInput();
			}
		} 
		else if(id == R.id.forget_pwd) {
			append = false; 
			if(mCallback != null) {
				mCallback.forgetPassword();
			}
		}
		else {
			// Clicks from any other view change nothing.
			append = false;
		}
		if(append) {
			// For example, if the text is 12 and keypad5 is clicked, the text becomes 125 and
			// passwordChanged receives "125".
			mEditText.getEditableText().append(appendChar);
			if(mCallback != null) {
				mCallback.passwordChanged(mEditText.getText().toString());
			}
		}
	}
}
