/*
 * Builds the app's dialogs with the MaterialDialog library from Java, calling its Kotlin extension
 * functions directly with every argument written out. Button actions are given as DialogCallback
 * and turned into the library's Function1 by listener. showLanguageDialog writes the preference
 * that LanguageActivity reads in attachBaseContext, then recreates the activity so the screen is
 * built again in the new language.
 */
package com.cyvelor.common.materialdlg;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.customdialog.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The app's material dialogs. A null callback just closes its dialog.
 */
public class DialogUtils {
    /**
     * Java shape of the library's Kotlin button lambda. Returning Unit lets a method reference to
     * onClick serve as a Function1<MaterialDialog, Unit>.
     */
    public interface DialogCallback {
        Unit onClick(MaterialDialog dialog);
    }

    /** The hint animation of showAnimatedDialog: switching the service on, or off and on again. */
    public enum AnimType {
        AnimReset, AnimON
    }

    private static Function1<MaterialDialog, Unit> listener(DialogCallback callback) {
        // A null callback gives the button no action of its own.
        return callback == null ? null : callback::onClick;
    }

    public static int getTextColor(AppCompatActivity activity) {
        // Reads textColorPrimary from the activity's theme and falls back to black when the theme
        // does not set it. The TypedArray is recycled once the colour is read.
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return color;
    }

    public static void showAnimatedDialog(AppCompatActivity activity, AnimType animType, String message, int iconRes, int titleRes,
                                          int posTextRes, int negTextRes, DialogCallback onPositive, DialogCallback onNegative) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dlg_animated, null);
        ((TextView) view.findViewById(R.id.dlg_msg)).setText(message);
        // AnimON picks touch_open_anim, and any other value, AnimReset included, picks
        // touch_reset_anim. create can return null, which the check below handles.
        AnimatedVectorDrawableCompat anim = AnimatedVectorDrawableCompat.create(activity,
                animType == AnimType.AnimON ? R.drawable.touch_open_anim : R.drawable.touch_reset_anim);
        ((ImageView) view.findViewById(R.id.anim_image)).setImageDrawable(anim);

        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.icon(iconRes, null)
                .title(titleRes, null)
                .positiveButton(posTextRes, null, listener(onPositive))
                .negativeButton(negTextRes, null, listener(onNegative));
        // The view is passed already inflated, with no layout id, so the message set on it above
        // is kept.
        DialogCustomViewExtKt.customView(dlg, null, view, true, false, false, false);
        dlg.show();
        // Started after show, so it plays while the dialog is on screen.
        if (anim != null) {
            anim.start();
        }
    }

    /** Asks for the permission to show over other apps; OK runs onPositive. */
    public static void showPromptDialog(AppCompatActivity activity, DialogCallback onPositive) {
        new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR())
                .message(R.string.common_overlay_prompt, null, null)
                .positiveButton(R.string.common_dialog_ok, null, listener(onPositive))
                .negativeButton(R.string.common_dialog_cancel, null, null)
                .show();
    }

    /** negTextRes -1 shows no negative button. The dialog closes only through its buttons. */
    public static void showMessageDialog(Activity activity, int msgRes, int posTextRes, int negTextRes,
                                         DialogCallback onPositive, DialogCallback onNegative) {
        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR())
                .message(msgRes, null, null)
                .positiveButton(posTextRes, null, listener(onPositive))
                .cancelable(false);
        // -1 marks "no negative button". Any other value is taken as a string resource.
        if (negTextRes != -1) {
            dlg.negativeButton(negTextRes, null, listener(onNegative));
        }
        dlg.show();
    }

    /** Cancel keeps the app, Exit runs onExit. */
    public static void showExitDialog(Activity activity, DialogCallback onExit, boolean cancelable) {
        new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR())
                .message(R.string.common_exit_confirm, null, null)
                .negativeButton(R.string.common_dialog_cancel, null, null)
                .positiveButton(R.string.common_dialog_exit, null, listener(onExit))
                .cancelable(cancelable)
                .show();
    }

    /**
     * The device language, then the languages of R.array.common_languages. The choice is stored
     * for LanguageActivity and the activity is recreated in it.
     */
    public static void showLanguageDialog(final Activity activity) {
        // Row 0 of the list is the device language, so tag i sits at row i + 1.
        final String[] tags = activity.getResources().getStringArray(R.array.common_languages);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String current = prefs.getString(LanguageActivity.PREF_LANGUAGE, "");
        List<CharSequence> names = new ArrayList<>();
        names.add(activity.getString(R.string.common_language_device));
        // Stays 0 when nothing is stored or the stored tag is not in the array, so the device
        // entry is checked.
        int selected = 0;
        for (int i = 0; i < tags.length; i++) {
            Locale locale = Locale.forLanguageTag(tags[i]);
            // Each language is named in its own locale, e.g. "fr" gives "français".
            names.add(locale.getDisplayName(locale));
            if (tags[i].equals(current)) {
                // With tags {"en", "fr"} and "fr" stored, selected is 2.
                selected = i + 1;
            }
        }
        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR())
                .title(R.string.change_language, null);
        DialogSingleChoiceExtKt.listItemsSingleChoice(dlg, null, names, null, selected, false, -1, -1,
                (dialog, index, text) -> {
                    // Maps the row back to a tag: row 0 stores "", which LanguageActivity reads as
                    // the device language, and row 2 of {"en", "fr"} stores "fr".
                    prefs.edit().putString(LanguageActivity.PREF_LANGUAGE, index == 0 ? "" : tags[index - 1]).apply();
                    // recreate runs attachBaseContext again, so the stored tag takes effect at
                    // once.
                    activity.recreate();
                    return Unit.INSTANCE;
                });
        dlg.show();
    }
}
