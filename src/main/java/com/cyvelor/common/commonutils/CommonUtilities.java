/*
 * Static helpers that build the about, feedback, rate and exit dialogs, start share, mail and
 * store intents, track ad and share timing in the default shared preferences, and query the SDK
 * level and storage volumes. Dialog builders take one of two forms: the AppCompatActivity
 * overloads show a ConfirmationDialogFragment themselves, and the Context or Activity overloads
 * return a CustomDialog for the caller to show. Button listeners call back into openAppPage,
 * openAppRating, openNewAppsPage and the private callMailToFeedback, so these are the shared exits
 * of every dialog. The interstitial methods share one preference key: needToShowInterstitial reads
 * it and seeds it on first use, and updateInterstitialShownTime refreshes it.
 */
package com.cyvelor.common.commonutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvelor.common.ExitActivity;
import com.cyvelor.common.appwall.AppWallActivity;
import com.cyvelor.common.appwall.AppWallAdapter;
import com.cyvelor.common.appwall.AppWallSettings;
import com.cyvelor.common.customdialog.ConfirmationDialogCallback;
import com.cyvelor.common.customdialog.ConfirmationDialogFragment;
import com.cyvelor.common.customdialog.CustomDialog;
import com.cyvelor.common.customdialog.DialogFragmentUtils;
import com.cyvelor.common.customdialog.R;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Common dialogs, sharing, store and device helpers.
 */
public class CommonUtilities {

    /**
     * Passed to ConfirmationDialogFragment.newInstance as the dialog id by both fragment-based
     * about dialogs.
     */
    private static final int ABOUT_DLG_ID = 269519240;

    /**
     * Dialog id used by both fragment-based feedback dialogs; it differs from the other dialog ids
     * declared here.
     */
    private static final int FEEDBACK_DLG_ID = 269519239;

    /**
     * Public dialog ids; the rate id is used by both createRatePromptDialog overloads that take an
     * AppCompatActivity.
     */
    public static final int RATE_DLG_ID = 269519241;
    public static final int MIUI_POPUP_PERMISSION_DLG = 269519242;

    public static final String TEMP_SOLUTION = "TMP_SOLUTION_FOR_FILE_URI";

    /**
     * Public integer ids kept together in one place; each value in this group and in the group
     * below is distinct.
     */
    public static final int CALL_BLOCKER_FOREGROUND_NOTE_ID = 51927320;
    public static final int SHAEK_FLASHLIGHT_FOREGROUND_NOTE_ID = 51927321;
    public static final int BLUELIGHT_FILTER_FORGROUND_NOTE_ID = 51927328;
    public static final int AUDIO_CUTTER_FOREGROUND_NOTE_ID = 51927329;

    public static final int APP_LOCK_FOREGROUND_NOTE_ID = 270031126;
    public static final int EASY_VOLUME_CONTROL_NOTE_ID = 270031124;
    public static final int SCREENSHOT_FOREGROUND_NOTE_ID = 270031125;
    public static final int VOICE_RECORDER_FOREGROUND_NOTE_ID = 270031127;
    public static final int CALL_RECORDER_FOREGROUND_NOTE_ID = 270031128;

    /**
     * Builds the about text from the app name resource, the installed versionName and the given
     * email, then shows it as a single-button fragment dialog. The -1 passed for the positive
     * label, together with the OK label as the second button, gives just one button. If the
     * package lookup fails, versionName stays empty and the text is still shown.
     */
    public static void createAboutDialog(AppCompatActivity activity, int nameResID, String email) {
        String aboutInfo;
        String versionName = "";
        PackageManager pm = activity.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(activity.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception ignored) {
        }
        // The format resource takes three arguments in order: app name, version and email.
        aboutInfo = activity.getString(R.string.common_about_content_fmt_3, activity.getResources().getString(nameResID), versionName, email);

        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(ABOUT_DLG_ID, null, aboutInfo,
                -1, R.string.common_dialog_ok);
        dialog.show(activity.getSupportFragmentManager(), "about_dialog");
    }

    /**
     * Shows a fragment dialog that asks for feedback; on confirm it opens a mail composer
     * addressed to the given email, with the app label as subject. A failure to start the mail
     * app, for example when no app handles mailto, is swallowed, so the dialog just closes.
     */
    public static void createFeedbackDialog(AppCompatActivity activityF, String email) {
        // Fallback subject, used only when the app label lookup throws NameNotFoundException.
        String title = "feecback";
        try {
            final PackageManager pm = activityF.getPackageManager();
            title = (String) pm.getApplicationLabel(pm.getApplicationInfo(activityF.getPackageName(), 0));
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        String prompt = activityF.getResources().getString(R.string.common_feedback_prompt);
        final String mailSubject = title;
        // Only the OK path does anything; cancel just lets the fragment dismiss.
        ConfirmationDialogCallback callback = new ConfirmationDialogCallback() {
            @Override
            public void onConfirmationDialogOkClicked(int dlg_id, View layout) {
                try {
                    callMailToFeedback(mailSubject, activityF, email);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onConfirmationDialogCancelClicked(int dlg_id, View layout) {
            }
        };
        ConfirmationDialogFragment.newInstance(FEEDBACK_DLG_ID, callback, prompt, R.string.common_dialog_send_email, R.string.common_dialog_cancel).
                show(activityF.getSupportFragmentManager(), "feedback_dialog");
    }

    /**
     * Builds a mailto URI from the given address and starts ACTION_SENDTO, which only
     * email-capable apps resolve. startActivity throws if none is installed, so every caller wraps
     * this in a try block.
     */
    private static void callMailToFeedback(String title, Context activityF, String email) {
        Uri emailto = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, emailto);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        activityF.startActivity(intent);
    }

    /**
     * Shares a plain-text message made from the app label and this package's store URL through a
     * system chooser. If the label lookup fails, the literal fallback name is used.
     */
    public static void doShare(Context context) {
        String appName = "App Name";
        try {
            final PackageManager pm = context.getPackageManager();
            appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0));
        } catch (final PackageManager.NameNotFoundException ignored) {
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // The store link always points at the calling app's own package id, so no argument is
        // needed.
        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        i.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.common_share_content, appName, url));
        context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.common_share)));
    }

    public static void openAppPage(Context context, String pack_name) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack_name));

            boolean bFound = false;
            // queryIntentActivities returns an empty list rather than throwing when nothing
            // matches, so in that case the loop is skipped and the web fallback runs.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo ri : list) {
                if (ri.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ActivityInfo activityInfo = ri.activityInfo;
                    ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    // These flags start the store in its own task, reset that task if needed and
                    // clear activities above it, so the listing opens as the top screen of the
                    // store.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(component);
                    context.startActivity(intent);
                    bFound = true;
                    break;
                }
            }
            // Fall back to the web store page when Google Play is not available
            if (!bFound) {
                // A new intent is built here because the original one may already carry the flags
                // and component set in the loop.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pack_name));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Reached when either startActivity call throws, so the user sees a message instead of
            // a crash.
            Toast.makeText(context, R.string.activity_list_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rating means opening this app's own store page through the same store-or-web logic.
     */
    public static void openAppRating(Context context) {
        openAppPage(context, context.getPackageName());
    }

    /**
     * Shares the app name and store link as text and, when file is not null, attaches the file as
     * an EXTRA_STREAM file URI. The score argument is not read.
     */
    public static void shareWithTextAndImage(Context context, int resId_AppName, File file, int score) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String appName = context.getResources().getString(resId_AppName);
        i.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.common_share_content), appName, "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The second setType replaces the first, so the intent always goes out typed image/jpeg,
        // even when no file is attached.
        i.setType("image/jpeg");
        if (file != null)
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.common_share)));
    }

    /**
     * Same as shareWithTextAndImage, but a newline and "IOS: " followed by ios_url are appended to
     * the share text.
     */
    public static void shareWithTextAndImage2(Context context, int resId_AppName, File file, int score, String ios_url) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String appName = context.getResources().getString(resId_AppName);
        i.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.common_share_content), appName, "https://play.google.com/store/apps/details?id=" + context.getPackageName()) +
                "\nIOS: "+ios_url);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType("image/jpeg");
        if (file != null)
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.common_share)));
    }

    /**
     * Shows the about dialog using a fixed feedback address. It returns at once if the activity is
     * finishing, so no fragment is added to an activity that is going away.
     */
    public static void createAboutDialog(AppCompatActivity activity, int nameResID) {
        if (activity.isFinishing()) return;
        String aboutInfo;
        String versionName = "";
        PackageManager pm = activity.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(activity.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception ignored) {
        }
        aboutInfo = activity.getString(R.string.common_about_content_fmt, activity.getResources().getString(nameResID), versionName, "feedback@mail.example");

        DialogFragment dialog = ConfirmationDialogFragment.newInstance(ABOUT_DLG_ID, null, aboutInfo,
                -1, R.string.common_dialog_ok);
        FragmentManager manager = activity.getSupportFragmentManager();
        // True only on API 23 (at least M but below N). There the fragment is added with
        // commitAllowingStateLoss, which does not throw if the activity state has already been
        // saved. On every other level the plain show path is used.
        if(isAboveM() && !isAboveN()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "about_dialog").commitAllowingStateLoss();
        }
        else
            dialog.show(manager, "about_dialog");
    }

    /**
     * Returns an unshown CustomDialog with the about text built from the app label, the
     * versionName and a fixed address. The start button only dismisses, and the end button opens
     * the in-app "more apps" page.
     */
    public static Dialog createAboutDialog(final Context contextF) {
        // Fallback label, kept only when the label lookup throws.
        String appName = "App Name";
        try {
            final PackageManager pm = contextF.getPackageManager();
            appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(contextF.getPackageName(), 0));
        } catch (final PackageManager.NameNotFoundException ignored) {
        }

        String version = "";
        PackageManager pm = contextF.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(contextF.getPackageName(), 0);
            if (pi != null) {
                version = pi.versionName;
            }
        } catch (Exception ignored) {
        }

        // Any failure to read the version leaves it as an empty string in the formatted text
        // rather than aborting.
        String description = contextF.getString(R.string.common_about_content_fmt, appName, version, "contact@mail.example");
        return new CustomDialog.Builder(contextF)
                .setMessage(description)
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START)
                .setStartButton(R.string.common_about_ok, null)
                .setEndButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNewAppsPage(contextF);
                    }
                })
                .create();
    }

    /**
     * Like the Context-only about dialog, but the name comes from nameResID and the two buttons
     * swap sides: OK is the end button and "more apps" is the start button.
     */
    public static Dialog createAboutDialog(final Context contextF, int nameResID) {
        String version = "";
        PackageManager pm = contextF.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(contextF.getPackageName(), 0);
            if (pi != null) {
                version = pi.versionName;
            }
        } catch (Exception ignored) {
        }
        String description = contextF.getString(R.string.common_about_content_fmt, contextF.getResources().getString(nameResID),
                version, "feedback@mail.example");

        return new CustomDialog.Builder(contextF)
                .setMessage(description)
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START)
                .setEndButton(R.string.common_about_ok, null)
                .setStartButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNewAppsPage(contextF);
                    }
                })
                .create();
    }

    /**
     * Returns an unshown CustomDialog whose start button opens a mail composer to the fixed
     * feedback address, with the app label or the fallback as subject. Errors from starting mail
     * are swallowed inside the listener.
     */
    public static Dialog createFeedbackDialog(final Context contextF) {
        String title = "feecback";
        try {
            final PackageManager pm = contextF.getPackageManager();
            title = (String) pm.getApplicationLabel(pm.getApplicationInfo(contextF.getPackageName(), 0));
        } catch (final PackageManager.NameNotFoundException ignored) {
        }


        final String mailSubject = title;
        return new CustomDialog.Builder(contextF)
                .setMessage(R.string.common_feedback_prompt)
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START)
                .setEndButton(R.string.common_dialog_cancel, null)
                .setStartButton(R.string.common_dialog_send_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            callMailToFeedback(mailSubject, contextF);
                        } catch (Exception ignored) {
                        }
                    }
                })
                .create();
    }

    /**
     * Fragment version of the fixed-address feedback dialog. It returns early when the activity is
     * finishing, and it adds the fragment through DialogFragmentUtils.showFragment instead of
     * calling show directly.
     */
    public static void createFeedbackDialog(AppCompatActivity activityF) {
        if (activityF.isFinishing()) return;

        String title = "feecback";
        try {
            final PackageManager pm = activityF.getPackageManager();
            title = (String) pm.getApplicationLabel(pm.getApplicationInfo(activityF.getPackageName(), 0));
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        String prompt = activityF.getResources().getString(R.string.common_feedback_prompt);
        final String mailSubject = title;
        ConfirmationDialogCallback callback = new ConfirmationDialogCallback() {
            @Override
            public void onConfirmationDialogOkClicked(int dlg_id, View layout) {
                try {
                    callMailToFeedback(mailSubject, activityF);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onConfirmationDialogCancelClicked(int dlg_id, View layout) {
            }
        };
        DialogFragment dialog = ConfirmationDialogFragment.newInstance(FEEDBACK_DLG_ID, callback, prompt, R.string.common_dialog_send_email, R.string.common_dialog_cancel);
        DialogFragmentUtils.showFragment(activityF, dialog, "feedback_dialog");
    }

    /**
     * Returns an unshown rate dialog with "rate us" as the start button, which opens this app's
     * store page, and cancel as the end button, which has no listener.
     */
    public static Dialog createRatePromptDialog(final Context context) {
        return new CustomDialog.Builder(context)
                .setMessage(R.string.common_give_5_start_prompt)
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START)
                .setEndButton(R.string.common_dialog_cancel, null)
                .setStartButton(R.string.common_dialog_rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppRating(context);
                    }
                })
                .create();
    }

    /**
     * Fragment rate prompt with its own callback: OK opens the store page and cancel does nothing.
     * It skips showing when the activity is finishing.
     */
    public static void createRatePromptDialog(final AppCompatActivity activity) {
        if (activity.isFinishing()) return;

        String prompt = activity.getResources().getString(R.string.common_give_5_start_prompt);
        ConfirmationDialogCallback callback = new ConfirmationDialogCallback() {
            @Override
            public void onConfirmationDialogOkClicked(int dlg_id, View layout) {
                openAppRating(activity);
            }

            @Override
            public void onConfirmationDialogCancelClicked(int dlg_id, View layout) {
            }
        };
        DialogFragment dialog = ConfirmationDialogFragment.newInstance(RATE_DLG_ID, callback, prompt, R.string.common_dialog_rate_us, R.string.common_dialog_cancel);
        DialogFragmentUtils.showFragment(activity, dialog, "rate_prompt_dialog");
    }

    /**
     * Lets the caller handle the OK and cancel clicks itself, and calls show directly with no
     * finishing check.
     */
    public static void createRatePromptDialog(AppCompatActivity activity, ConfirmationDialogCallback callback) {
        DialogFragment dialog = ConfirmationDialogFragment.newInstance(RATE_DLG_ID, callback, activity.getResources().getString(R.string.common_give_5_start_prompt), R.string.common_dialog_rate_us,
                R.string.common_dialog_cancel);
        dialog.show(activity.getSupportFragmentManager(), "rate_prompt_dialog");
    }

    /**
     * Shows the exit app-wall dialog through AppWallDialogFragment, leaving its clearHistory at
     * the default of true.
     */
    public static void showExitAppWallDialogCompat(AppCompatActivity activity) {
        DialogFragment appwall = new AppWallDialogFragment();
        DialogFragmentUtils.showFragment(activity, appwall, "appwall");
    }

    /**
     * Builds the exit dialog with a list of promoted apps. When AppWallAdapter reports zero
     * promotions, it returns the plain exit confirmation instead. Tapping a row opens that app's
     * store page. Exit and cancel both release the adapter, and exit then either ends the whole
     * app through ExitActivity or finishes just this activity, depending on clearHistory.
     */
    public static Dialog createExitAppWallDialog(final Activity activity, boolean clearHistory) {
        int promote_count = AppWallAdapter.getPromoteCount(activity);
        if (promote_count == 0)
            return createExitConfirmDialog(activity);

        // The root is inflated with a null parent because the view is handed to the dialog builder
        // as its content view.
        View view = activity.getLayoutInflater().inflate(R.layout.exit_confirm_app_wall, null);
        ListView list = view.findViewById(R.id.promote_list);

        list.setDivider(activity.getResources().getDrawable(R.drawable.app_wall_dlg_divider));

        final AppWallAdapter adapter = new AppWallAdapter(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps to a package name in the adapter, and that package's store
                // page is opened.
                openAppPage(activity, adapter.getPromotePkgName(position));
            }
        });

        return new CustomDialog.Builder(activity)
                .setStartButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter is released before the activity ends or the dialog is
                        // dismissed by cancel.
                        adapter.release();
                        if (clearHistory)
                            ExitActivity.exitApplication(activity);
                        else
                            activity.finish();
                    }
                })
                .setEndButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.release();
                    }
                })
                .setContentView(view)
                .create();
    }

    /**
     * Returns an unshown exit dialog: the end button finishes the activity, and the start button
     * opens the more-apps page, with any error from starting it ignored.
     */
    public static Dialog createExitConfirmDialog(final Activity activityF) {
        return new CustomDialog.Builder(activityF)
                .setEndButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activityF.finish();
                    }
                })
                .setStartButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openNewAppsPage(activityF);
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setMessage(R.string.common_exit_confirm)
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START)
                .create();
    }

    /**
     * App-wall exit dialog whose "more apps" button passes fb_id and admob_id to the app-wall
     * activity as intent extras. Exit releases the adapter and finishes the activity. It falls
     * back to the plain exit confirmation when there is nothing to promote.
     */
    public static Dialog createExitAppWallDialog(final Activity activity, final String fb_id, final String admob_id) {
        int promote_count = AppWallAdapter.getPromoteCount(activity);
        if (promote_count == 0)
            return createExitConfirmDialog(activity);

        View view = activity.getLayoutInflater().inflate(R.layout.exit_confirm_app_wall, null);
        ListView list = view.findViewById(R.id.promote_list);

        list.setDivider(activity.getResources().getDrawable(R.drawable.app_wall_dlg_divider));

        final AppWallAdapter adapter = new AppWallAdapter(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAppPage(activity, adapter.getPromotePkgName(position));
            }
        });

        return new CustomDialog.Builder(activity)
                .setEndButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.release();
                        activity.finish();
                    }
                })
                .setStartButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNewAppsPage(activity, fb_id, admob_id);
                    }
                })
                .setContentView(view)
                .create();
    }

    /**
     * Same layout and fallback as the overload above, but "more apps" opens the app-wall page with
     * no ad id extras.
     */
    public static Dialog createExitAppWallDialog(final Activity activity) {
        int promote_count = AppWallAdapter.getPromoteCount(activity);
        if (promote_count == 0)
            return createExitConfirmDialog(activity);

        View view = activity.getLayoutInflater().inflate(R.layout.exit_confirm_app_wall, null);
        ListView list = view.findViewById(R.id.promote_list);

        list.setDivider(activity.getResources().getDrawable(R.drawable.app_wall_dlg_divider));

        final AppWallAdapter adapter = new AppWallAdapter(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAppPage(activity, adapter.getPromotePkgName(position));
            }
        });

        return new CustomDialog.Builder(activity)
                .setEndButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.release();
                        activity.finish();
                    }
                })
                .setStartButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNewAppsPage(activity);
                    }
                })
                .setContentView(view)
                .create();
    }

    /**
     * Builds a dialog with the same buttons, message and emphasis as createExitConfirmDialog.
     */
    public static Dialog createExitConfirmDialogWithInterstitial(final Activity activityF) {
        return new CustomDialog.Builder(activityF)
                .setEndButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activityF.finish();
                    }
                })
                .setStartButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openNewAppsPage(activityF);
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setMessage(R.string.common_exit_confirm)
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START)
                .create();
    }

    /**
     * Starts AppWallActivity and then records the current time as the last app-wall show time. If
     * startActivity throws, the time is not recorded, because the exception skips that line.
     */
    public static void openNewAppsPage(Context context) {
        try {
            Intent intent = new Intent(context, AppWallActivity.class);
            context.startActivity(intent);
            AppWallSettings.setLastAppWallShowTime(context, System.currentTimeMillis());
        } catch (final Exception ignored) {
        }
    }

    /**
     * Same as openNewAppsPage(Context), but it adds the fb_id and admob_id extras under those
     * literal keys for the app-wall activity to read.
     */
    public static void openNewAppsPage(Context context, String fb_id, String admob_id) {
        try {
            Intent intent = new Intent(context, AppWallActivity.class);
            intent.putExtra("fb_id", fb_id);
            intent.putExtra("admob_id", admob_id);
            context.startActivity(intent);
            AppWallSettings.setLastAppWallShowTime(context, System.currentTimeMillis());
        } catch (final Exception ignored) {
        }
    }

    /**
     * Same mail intent as the three-argument form, but always addressed to the fixed feedback
     * address.
     */
    private static void callMailToFeedback(String title, Context activityF) {
        Uri emailto = Uri.parse("mailto:" + "feedback@mail.example");
        Intent intent = new Intent(Intent.ACTION_SENDTO, emailto);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        activityF.startActivity(intent);
    }

    /**
     * Returns false for a null or empty name, or when the package manager throws for it. Any other
     * result from getApplicationInfo counts as installed.
     */
    public static boolean isAppInstalled(Context context, String pkgname) {
        if (pkgname == null || "".equals(pkgname)) return false;

        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed but still have data
            // directories, so those count as installed too.
            context.getPackageManager()
                    .getApplicationInfo(pkgname, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether at least a day has passed since the stored interstitial time. On the first
     * call, when nothing is stored, it saves now and returns false, so the first day never shows
     * one. For example, with a stored time T, it returns false up to T + 86400000 ms and true one
     * ms later. It does not update the stored time when it returns true; that is left to
     * updateInterstitialShownTime.
     */
    public static boolean needToShowInterstitial(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now_time = System.currentTimeMillis();
        long diff = 0;
        long last_time_value = prefs.getLong(LAST_INTERSTITIAL_TIME, 0);
        // A stored 0 is treated as "never recorded", which is also the default returned for a
        // missing key.
        if (last_time_value == 0) {
            prefs.edit().putLong(LAST_INTERSTITIAL_TIME, now_time).commit();
            return false;
        }

        diff = now_time - last_time_value;
        // A zero or negative diff, meaning the clock is at or before the stored time, fails the
        // diff > 0 test and so falls through to true.
        if (diff > 0 && diff <= DateUtils.DAY_IN_MILLIS) return false; // 24 hours = 24 * 60 * 60 * 1000 = 86400000

        return true;
    }

    /**
     * Returns 0 if no time has been stored yet.
     */
    public static long lastInterstitialShownTime(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(LAST_INTERSTITIAL_TIME, 0);
    }

    /**
     * Rate dialog with the buttons reversed compared with createRatePromptDialog(Context): cancel
     * is the start button and "rate us" is the end button.
     */
    public static Dialog showRatePromptDialog(final Context context) {
        return new CustomDialog.Builder(context)
                .setMessage(R.string.common_give_5_start_prompt)
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START)
                .setStartButton(R.string.common_dialog_cancel, null)
                .setEndButton(R.string.common_dialog_rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppRating(context);
                    }
                })
                .create();
    }

    /**
     * Preference key shared by needToShowInterstitial, lastInterstitialShownTime and
     * updateInterstitialShownTime.
     */
    private static final String LAST_INTERSTITIAL_TIME = "last_interstitial_shown_time";

    /**
     * Stores the current wall-clock time synchronously with commit, so a needToShowInterstitial
     * call right after this sees the new value.
     */
    public static void updateInterstitialShownTime(final Context context) {
        long now_time = System.currentTimeMillis();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(LAST_INTERSTITIAL_TIME, now_time).commit();
    }

    /**
     * Increments a persisted counter and returns the new value, so the first call ever returns 1,
     * the next returns 2, and so on.
     */
    public static int showNewAppsCount(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int count = prefs.getInt("show_new_apps_count", 0) + 1;
        prefs.edit().putInt("show_new_apps_count", count).commit();
        return count;
    }

    /**
     * Shows the app-wall exit dialog with an explicit clearHistory. setClearHistory must run
     * before the fragment creates its dialog, which is why it is called before showing.
     */
    public static void showExitAppWallDialogCompat(AppCompatActivity activity, boolean clearHistory) {
        AppWallDialogFragment appwall = new AppWallDialogFragment();
        appwall.setClearHistory(clearHistory);
        DialogFragmentUtils.showFragment(activity, appwall, "appwall");
    }

    /**
     * DialogFragment wrapper that builds its dialog from createExitAppWallDialog, using the
     * hosting activity and its clearHistory flag.
     */
    public static class AppWallDialogFragment extends DialogFragment {
        /**
         * Defaults to true, so exiting ends the whole app unless setClearHistory(false) is called.
         */
        boolean clearHistory = true;
        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            // The value read here is the field at the moment the dialog is created, so later
            // setClearHistory calls do not affect a dialog that is already built.
            return createExitAppWallDialog(getActivity(), clearHistory);
        }

        public void setClearHistory(boolean clear) {
            clearHistory = clear;
        }
    }

    /**
     * Overwrites the stored share count; getDoShareCount returns 0 until this has been called.
     */
    public static void setDoShareCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("do_share_count", count).commit();
    }

    public static int getDoShareCount(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("do_share_count", 0);
    }

    /**
     * Draws text centered horizontally and vertically inside bound, setting stroke width, size,
     * color and left alignment on the given paint. The bold typeface is applied only when isBold
     * is true. When it is false, the paint's existing typeface is kept, so a paint reused after a
     * bold call stays bold.
     */
    public static void drawText(Canvas canvas, Paint paint, String text, int title_text_size,
                                boolean isBold, int textColor, RectF bound) {
        paint.setStrokeWidth(3.0f);
        paint.setTextSize(title_text_size);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        if(isBold)
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        Rect textBounds = new Rect();
        // The measured text bounds give the pixel width used for horizontal centering.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Baseline that centers the text vertically inside the bounds
        int baseline = (int)(bound.height() - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
        // The baseline puts the font's top-to-bottom span in the middle of the bound. For example,
        // with a height of 100, top -40 and bottom 10: (100 - 10 - 40) / 2 + 40 = 65 px below
        // bound.top. The x position is the bound center minus half the text width, using integer
        // halving. For example, left 0, width 200 and a text width of 81 give 100 - 40 = 60.
        canvas.drawText(
                text,
                bound.left + (bound.width() / 2f) - (textBounds.width()/2),
                bound.top + baseline,
                paint);
    }

    /**
     * Each isAbove check is inclusive: it returns true on that API level itself as well as on any
     * later one.
     */
    public static boolean isAboveQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAboveR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAboveO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAboveP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAboveN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAboveM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAboveL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Adds seventeen fixed test-device ids to the given builder and returns the same builder, so
     * the call can sit inside an existing builder chain.
     */
    public static AdRequest.Builder addTestDevices(AdRequest.Builder builder) {
        return builder
                .addTestDevice("52A79F6E35C6EDE2C794EDE7871ABA81")
                .addTestDevice("E8A28C0ED3B61587ECC3CA124321374F")
                .addTestDevice("645102C3332B57873E3A81FA15F972FE")
                .addTestDevice("844E5FA67D702E58E3051A6ED2187A8D")
                .addTestDevice("27CF953ED9D06435AD055E425E4AC705")
                .addTestDevice("0CEC26FB0CB8D3875FEC6B77C369E958")
                .addTestDevice("9681C27B75B8EE743CCAFF53B054DC41")
                .addTestDevice("347E0241288EF39739FDD566FF914775")
                .addTestDevice("E948FA805D5976F881338D8208903955")
                .addTestDevice("E790168B0C7EA94518BCBEFB03A52A66")
                .addTestDevice("E285B6C230E50CB134CEB2D084302C63")
                .addTestDevice("A942DE06700B09AED848D1C0681E5B35")
                .addTestDevice("0C24AB17F1E7880AED25205E4E21BB6E")
                .addTestDevice("A46B9B58A8886F0BFC18D7F0CA4B8FAB")
                .addTestDevice("CEEAFCCC5801134E807A0F0E15F711CC")
                .addTestDevice("9CD76DEEA40E230294BF6B55182125E3")
                .addTestDevice("33583002424CC43F7032122F7A92C732");
    }

    /**
     * Returns a new mutable list each call, holding the seventeen ids from addTestDevices in the
     * same order, plus one before them and three after.
     */
    public static List<String> getTestDeviceList() {
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("52A79F6E35C6EDE2C794EDE7871ABA81");
        testDeviceIds.add("E8A28C0ED3B61587ECC3CA124321374F");
        testDeviceIds.add("645102C3332B57873E3A81FA15F972FE");
        testDeviceIds.add("844E5FA67D702E58E3051A6ED2187A8D");
        testDeviceIds.add("27CF953ED9D06435AD055E425E4AC705");
        testDeviceIds.add("0CEC26FB0CB8D3875FEC6B77C369E958");
        testDeviceIds.add("9681C27B75B8EE743CCAFF53B054DC41");
        testDeviceIds.add("347E0241288EF39739FDD566FF914775");
        testDeviceIds.add("E948FA805D5976F881338D8208903955");
        testDeviceIds.add("E790168B0C7EA94518BCBEFB03A52A66");
        testDeviceIds.add("E285B6C230E50CB134CEB2D084302C63");
        testDeviceIds.add("A942DE06700B09AED848D1C0681E5B35");
        testDeviceIds.add("0C24AB17F1E7880AED25205E4E21BB6E");
        testDeviceIds.add("A46B9B58A8886F0BFC18D7F0CA4B8FAB");
        testDeviceIds.add("CEEAFCCC5801134E807A0F0E15F711CC");
        testDeviceIds.add("9CD76DEEA40E230294BF6B55182125E3");
        testDeviceIds.add("33583002424CC43F7032122F7A92C732");
        testDeviceIds.add("318885105B505B43DC87688469B041D3");
        testDeviceIds.add("584C7843F63CEA7E81FA7B62827616C1");
        testDeviceIds.add("916F5D00BD94B74D41AA2CFEA1FB2AA1");
        return testDeviceIds;
    }

    /**
     * Collects the mount paths of secondary storage volumes, leaving out the primary external
     * storage path. It reads volumes through StorageManager methods found by reflection:
     * getVolumeList and getPath from API 24 on, and getVolumePaths below that. An exception from
     * reflection, StatFs or the file checks stops the scan, and the paths gathered so far are
     * returned. If nothing is found, the result is an empty list, never null.
     */
    public static List<String> getRemovableSdCards(Context context) {
        List<String> resultList = new ArrayList<>();

        // The primary path is compared as an exact string, so a volume is dropped only when its
        // path matches this one character for character.
        String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and later, getVolumeList is called by reflection and each volume's
                // path is then read through the getPath method looked up just below.
                StorageVolume[] storageVolumes = (StorageVolume[]) StorageManager.class.getMethod("getVolumeList").invoke(sm);
                Class<StorageVolume> volumeClass = StorageVolume.class;
                Method getPaths = volumeClass.getMethod("getPath");
                for (StorageVolume volume : storageVolumes) {
                    String storagePath = (String) getPaths.invoke(volume);
                    // StatFs on each path; volumes reporting zero or fewer blocks are skipped in
                    // the next step.
                    StatFs statFs = new StatFs(storagePath);
                    // Skip volumes without any blocks
                    if (statFs.getBlockCountLong() <= 0)
                        continue;
                    // In either branch a path is kept only if it exists, is readable and is not
                    // the primary storage path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                            volume.isRemovable()) //storage card Is Removable
                    {
                        File ff = new File(storagePath);
                        if (ff.exists() && ff.canRead() && !primaryPath.equals(storagePath))
                            resultList.add(storagePath);
                    } else {
                        File ff = new File(storagePath);
                        if (ff.exists() && ff.canRead() && !primaryPath.equals(storagePath))
                            resultList.add(storagePath);
                    }
                }
            } else {
                // Below API 24 only path strings are available, so removability cannot be checked
                // and every non-empty, non-primary volume is kept.
                String[] storagePaths = (String[]) StorageManager.class.getMethod("getVolumePaths").invoke(sm);
                for (String storagePath : storagePaths) {
                    StatFs statFs = new StatFs(storagePath);
                    // getBlockCountLong exists only from API 18, so older levels fall back to the
                    // int getBlockCount.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (statFs.getBlockCountLong() > 0) {
                            if (!primaryPath.equals(storagePath)) {
                                resultList.add(storagePath);
                            }
                        } else continue;
                    } else {
                        if (statFs.getBlockCount() > 0) {
                            if (!primaryPath.equals(storagePath)) {
                                resultList.add(storagePath);
                            }
                        } else continue;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // May hold fewer paths than there are volumes if an exception cut the loop short.
        return resultList;
    }
}
