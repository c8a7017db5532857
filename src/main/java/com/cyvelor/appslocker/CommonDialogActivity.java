/*
 * Hosts a title-less activity whose only content is a rating prompt dialog. Each of its three
 * buttons, and the Back key, finishes the activity; the rate button first opens app rating through
 * CommonUtilities.
 */
package com.cyvelor.appslocker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.CustomDialog;

public class CommonDialogActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Triggers onCreateDialog, which ignores the id and builds the same dialog.
        showDialog(0);
    }

	@Override
	protected Dialog onCreateDialog(int id)
	{
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.action_signin_rate);
		builder.setEmphasizeType(CustomDialog.Builder.EMPHASIZE_NEUTRAL);
		builder.setStartButton(R.string.art_dialog_close, (d, which) -> finish());
		builder.setEndButton(R.string.art_dialog_rate, (d, which) -> { CommonUtilities.openAppRating(this); finish(); });
		builder.setNeutralButton(R.string.art_dialog_next_time, (d, which) -> finish());
		final Dialog dialog = builder.create();
		// Back is consumed and finishes the activity along with the dialog; other keys return
		// false and get default handling.
		dialog.setOnKeyListener((d, keyCode, event) -> { if (keyCode != KeyEvent.KEYCODE_BACK) return false; finish(); return true; });
		return dialog;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
