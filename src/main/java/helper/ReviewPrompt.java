package helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.ConfirmationDialogCallback;
import com.cyvelor.common.customdialog.ConfirmationDialogFragment;
import com.cyvelor.common.customdialog.R;

/**
 * Review prompt and overlay-permission request; both screens report back through
 * onActivityResult under the caller's request code.
 */
public class ReviewPrompt {
    private static final String REVIEW_ASKED_KEY = "review_asked";

    public static void launchForResult(AppCompatActivity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shown until handleReviewResult has recorded that the review was asked. OK opens the store
     * page for a result under requestCode. Each showing adds one to PromptStats's count.
     */
    public static void showReviewPrompt(AppCompatActivity activity, int appNameRes, int iconRes, int requestCode) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(REVIEW_ASKED_KEY, false))
            return;
        CommonUtilities.createRatePromptDialog(activity, new ConfirmationDialogCallback() {
            @Override
            public void onConfirmationDialogOkClicked(int dlgId, View layout) {
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())), requestCode);
            }

            @Override
            public void onConfirmationDialogCancelClicked(int dlgId, View layout) {
            }
        });
        PromptStats.addCount();
    }

    public static void handleReviewResult(AppCompatActivity activity, int appNameRes, int iconRes) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(REVIEW_ASKED_KEY, true).apply();
    }

    /**
     * The about dialog under the given studio name and contact address, with the app's version.
     */
    public static void showAbout(Activity activity, String studio, String email) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        String about = activity.getString(R.string.common_about_content_fmt_3, studio, version, email);
        ConfirmationDialogFragment.newInstance(0, null, about, -1, R.string.common_dialog_ok)
                .show(((AppCompatActivity) activity).getSupportFragmentManager(), "about_dialog");
    }

    /**
     * Android O and later restrict starting services from the background.
     */
    public static boolean isRestrictedBackground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
