/*
 * Shows a confirm-exit dialog with a native ad view placed inside it and two buttons, one to
 * continue and one to exit. The layout is inflated and filled first, then handed to a
 * MaterialDialog as its custom view. The two private helpers adapt possibly-null callbacks to the
 * Kotlin lambdas that MaterialDialog expects.
 */
package com.cyvelor.admoblib;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.cyvelor.common.customdialog.R;
import com.cyvelor.common.materialdlg.DialogUtils;
import com.google.android.gms.ads.nativead.NativeAdView;

import kotlin.Unit;

public class ExitAdDialog {
    /**
     * Button handlers must return Kotlin Unit; when no callback is given, Unit.INSTANCE is
     * returned so the click is still handled without a call.
     */
    private static Unit invokeNegative(DialogUtils.DialogCallback cb, MaterialDialog dlg) {
        if (cb != null) {
            return cb.onClick(dlg);
        }
        return Unit.INSTANCE;
    }

    private static Unit invokePositive(DialogUtils.DialogCallback cb, MaterialDialog dlg) {
        if (cb != null) {
            return cb.onClick(dlg);
        }
        return Unit.INSTANCE;
    }

    public static void showExitAd(AppCompatActivity activity, DialogUtils.DialogCallback onContinue, DialogUtils.DialogCallback onExit, NativeAdView adView) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dlgView = inflater.inflate(R.layout.csd_exit_ad_admob, null);
        String exitTitle = activity.getResources().getString(R.string.common_exit_confirm);
        int exit_title_id = R.id.tv_exit_title;
        ((TextView) dlgView.findViewById(exit_title_id)).setText(exitTitle);
        ((TextView) dlgView.findViewById(exit_title_id)).setTextColor(DialogUtils.getTextColor(activity));

        FrameLayout adContainer = dlgView.findViewById(R.id.ad_container);
        // Clearing the container first means a reused layout never holds an old ad. The adView
        // must not already have a parent, or ViewGroup.addView throws IllegalStateException.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);

        final MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());

        // Cancel maps to onContinue and Exit maps to onExit. cancelable(false) stops back presses
        // and outside taps from closing the dialog, so the user has to pick a button.
        dlg.negativeButton(R.string.common_dialog_cancel, null, m -> invokeNegative(onContinue, m))
                .positiveButton(R.string.common_dialog_exit, null, m -> invokePositive(onExit, m))
                .cancelable(false);
        dlg.cornerRadius(null, R.dimen.material_dlg_raius);
        // The dialog view is passed directly, so the null stands for no layout resource; the first
        // boolean asks for the content to be scrollable.
        DialogCustomViewExtKt.customView(dlg, null, dlgView, true, false, false, false);

        dlg.show();
    }
}
