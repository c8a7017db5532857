package com.cyvelor.appslocker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

public class CommonDialogActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added to this activity's window; Android rejects window
        // features requested later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showDialog(0);
    }

	@Override
	protected Dialog onCreateDialog(int id)
	{
        com.cyvelor.common.customdialog.d builder = new com.cyvelor.common.customdialog.d(this);
		builder.b(R.string.action_signin_rate);
		builder.a(1);
		builder.a(R.string.art_dialog_close, new k(this));
		builder.c(R.string.art_dialog_rate, new j(this));
		builder.b(R.string.art_dialog_next_time, new i(this));
		final Dialog dialog = builder.a();
		dialog.setOnKeyListener(new l(this));
		return dialog;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
