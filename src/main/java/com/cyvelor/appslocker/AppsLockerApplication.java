/*
 * Runs startup work when the application process is created: it builds an app-open ad manager
 * whose enabled flag follows stored consent, copies a bundled executable from the assets into
 * private storage and launches it on a background thread, and starts AppsLockerService. The static
 * consent hooks reach the manager through a static field that onCreate fills, so they only work
 * after onCreate has run.
 */
package com.cyvelor.appslocker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyvelor.common.ConsentPrefs;
import com.cyvelor.common.commonutils.ShellCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppsLockerApplication extends Application {
	private static AppOpenManager appOpenManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// App-open ads stay off until consent allows ads; MainActivity's consent flow turns them on.
		appOpenManager = new AppOpenManager(this, ConsentPrefs.isConsentGiven(this) && ConsentPrefs.canShowAds(this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			startDaemon("daemon_new");
		}
		else {
			startDaemon("daemon");				
		}
		startService(new Intent(this, AppsLockerService.class));
	}

	public static void onConsentGranted() {
		appOpenManager.setAdEnabled(true);
	}

	public static void onConsentDenied() {
		appOpenManager.setAdEnabled(false);
	}

	private void startDaemon(final String fileName) {
		// The executable is launched only when the copy and chmod finished without an exception.
		// It runs on its own thread so the shell call does not block onCreate.
		if (copyFile2Dest(this, fileName)) {
			new Thread() {
				@Override
				public void run() {
					String cmd = getFilesDir().getAbsolutePath() + "/"
							+ fileName;
					ShellCommand.runShellCommandsUnderNonRoot(cmd);
				}
			}.start();
		}
	}

	private static boolean copyFile2Dest(Context context, String fileName) {
		try {
			String outFileName = context.getFilesDir().getAbsolutePath() + "/"
					+ fileName;
			File file = new File(outFileName);
			// The old copy is removed first so the asset contents always replace it.
			if (file.exists()) {
				file.delete();
			}
			InputStream myInput = context.getAssets().open(fileName);
			OutputStream myOutput = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
			// Mode 755 makes the copied file executable, so startDaemon can run it by its path.
			String cmd = "chmod 755 " + outFileName;
			ShellCommand.runShellCommandsUnderNonRoot(cmd);
		} catch (Exception e) {
			// Any exception while opening, copying or running chmod is reported as false, and then
			// no daemon is started.
			return false;
		}
		return true;
	}
}
