/*
 * Settings screen with rate, feedback, share and privacy-policy entries, plus an entry for the
 * MIUI pop-up permission that appears only on MIUI 11 or later. It also increments a stored
 * counter each time the screen is created. The activity is both the click listener and the
 * confirmation-dialog callback, so the dialog's OK comes back to onConfirmationDialogOkClicked.
 * Both ways out, the back button and hardware Back, set MainActivity.isLoggedIn before finishing.
 * Button text colours are applied in onCreate and again in every onResume.
 */
package com.cyvelor.appslocker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.commonutils.MIUIUtils;
import com.cyvelor.common.customdialog.ConfirmationDialogCallback;

public class OptionsActivity extends AppCompatActivity implements View.OnClickListener
        , ConfirmationDialogCallback {
    private static final int DLG_SEND_FEEDBACK = 1;
    private static final int DLG_RATE_5_STARS = 2;
    private static final int DLG_PROMPT_QR_CODE_SCANNER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        findViewById(R.id.rate_button).setOnClickListener(this);
        findViewById(R.id.feedback_button).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
        findViewById(R.id.privacy_policy_button).setOnClickListener(this);
        // Animation
        Animation loadmorerotation = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
        loadmorerotation.setInterpolator(new LinearInterpolator());
        findViewById(R.id.loading_image).startAnimation(loadmorerotation);
        updateUI();
        // The counter goes up on every onCreate, including when the activity is recreated after a
        // configuration change.
        int count = CommonSettings.getCloseSettingsCount(this);
        count++;
        CommonSettings.setCloseSettingsCount(this, count);
        // On other systems both the button and its separator are hidden so no empty row shows, and
        // the click listener is attached only when the button is visible.
        if (MIUIUtils.isMIUI() && MIUIUtils.getVersionNumber() >= 11) {
            findViewById(R.id.miui_button).setVisibility(View.VISIBLE);
            findViewById(R.id.miui_button_sep).setVisibility(View.VISIBLE);
            findViewById(R.id.miui_button).setOnClickListener(this);
        } else {
            findViewById(R.id.miui_button).setVisibility(View.GONE);
            findViewById(R.id.miui_button_sep).setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the shared dialog id so the dialog from MainActivity.showMiuiPopupPermissionDlg
     * reports an id this class recognises when OK is pressed.
     */
    private static final int DLG_MIUI_PERMISSION = CommonUtilities.MIUI_POPUP_PERMISSION_DLG;

    @Override
    public void onConfirmationDialogOkClicked(int id, View view) {
        if (DLG_MIUI_PERMISSION == id) {
            // The first-run flag is cleared before the launch attempt, so it stays cleared even if
            // the permission editor can't be opened.
            CommonSettings.setMiuiFirstRun(this, false);
            try {
                // Targets the permission editor explicitly and passes this app's package name as
                // the extra, so the editor opens on this app. Any exception from the launch is
                // dropped and the screen stays as it was.
                Intent intentPermMgr = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intentPermMgr.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intentPermMgr.putExtra("extra_pkgname", getPackageName());
                startActivity(intentPermMgr);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConfirmationDialogCancelClicked(int id, View view) {
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sets the same flag as the on-screen back button, so both ways out leave
                // MainActivity.isLoggedIn in the same state.
                MainActivity.isLoggedIn.set(true);
                finish();
                return true;
        }
        // Keys other than Back get the default handling.
        return super.onKeyDown(keycode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_button:
                CommonUtilities.createRatePromptDialog(this);
                break;
            case R.id.feedback_button:
                CommonUtilities.createFeedbackDialog(OptionsActivity.this);
                break;
            case R.id.miui_button:
                // Passes this activity as both context and callback, so pressing OK runs
                // onConfirmationDialogOkClicked with DLG_MIUI_PERMISSION.
                MainActivity.showMiuiPopupPermissionDlg(OptionsActivity.this,
                        OptionsActivity.this, DLG_MIUI_PERMISSION);
                break;
            case R.id.back_btn:
                MainActivity.isLoggedIn.set(true);
                finish();
                break;
            case R.id.share_button:
                CommonUtilities.doShare(OptionsActivity.this);
                break;
            case R.id.privacy_policy_button:
                // If no app can view the link, startActivity throws ActivityNotFoundException, and
                // a long toast asks the user to install a browser.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy.html")));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(this, "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    anfe.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Applies the shared text colour to the five buttons. The MIUI button is coloured even when
     * hidden, so it must exist in every layout variant.
     */
    void updateUI() {
        int text_color = getResources().getColor(R.color.text_color);

        Button btnRate = findViewById(R.id.rate_button);
        btnRate.setTextColor(text_color);

        Button btnFeedback = findViewById(R.id.feedback_button);
        btnFeedback.setTextColor(text_color);

        Button btnShare = findViewById(R.id.share_button);
        btnShare.setTextColor(text_color);

        Button btnPrivacyPolicy = findViewById(R.id.privacy_policy_button);
        btnPrivacyPolicy.setTextColor(text_color);

        Button btnMiui = findViewById(R.id.miui_button);
        btnMiui.setTextColor(text_color);
    }

    /**
     * Static so it works from any context. ACTION_SENDTO with a mailto URI narrows the handlers to
     * mail apps, and no subject or body is added.
     */
    public static void callMailToFeedback(Context context) {
        String uriText =
                "mailto:" + "feedback@mail.example";
        Uri uri = Uri.parse(uriText);

        Intent send = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(send);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the text colours each time the screen returns to the foreground.
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void stopLoadingImage() {
        View animationView = findViewById(R.id.loading_image);
        if (animationView != null) {
            animationView.clearAnimation();
            animationView.setVisibility(View.GONE);
        }
    }
}
