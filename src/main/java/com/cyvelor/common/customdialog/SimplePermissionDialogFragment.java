/*
 * Shows a permission dialog with a text, an app name and an app icon, and loops a touch animation
 * until the dialog closes. newInstance fills the fields through initFromBundle and stores the
 * callback. onSaveInstanceState writes the same fields back so onCreateDialog can reload them
 * after recreation. onCreateDialog builds a SimplePermissionWrapper for the content view and a
 * CustomDialog whose OK, Cancel and Back paths report to the callback with the dialog id and
 * content view, then release the wrapper. The wrapper owns the animation loop and has to be
 * released when the dialog goes away, which onDestroyView also does.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.lang.ref.SoftReference;

public class SimplePermissionDialogFragment extends DialogFragment {
    /**
     * Keys shared by newInstance, initFromBundle and saveToBundle; a key changed in one place but
     * not the others loses that value when the fragment is recreated.
     */
    private static final String DLG_ID = "dlg_id";
    private static final String DLG_TEXT = "dlg_text";
    private static final String DLG_APP_NAME = "dlg_app_name";
    private static final String DLG_ICON_ID = "dlg_icon_id";

    protected int mDialogId;
    /**
     * Button label resources; onCreateDialog leaves a button out when its id is -1.
     */
    protected int mOkId = R.string.common_dialog_ok;
    protected int mCancelId = R.string.common_dialog_cancel;
    String text;
    String appName;
    int iconId;
    /**
     * Held softly, so the garbage collector can clear the callback; onCreateDialog then falls back
     * to the hosting activity if it implements ConfirmationDialogCallback.
     */
    SoftReference<ConfirmationDialogCallback> callbackRef;
    /**
     * Set in onCreateDialog and cleared on the first release; the button, key and onDestroyView
     * paths each check it for null because any one of them may have released it first.
     */
    SimplePermissionWrapper simplePermissionWrapper;

    /**
     * Create a new permission dialog showing a text, the app name and the app icon.
     *
     * @param dialogId       A dialog identifier that will be received at the callback method.
     * @param text           The text shown as the permission title.
     * @param appName        The app name shown in the dialog.
     * @param iconId         The drawable resource id of the app icon.
     * @param callback       The callback notified when a button is clicked.
     */
    public static SimplePermissionDialogFragment newInstance(
            int dialogId,
            String text,
            String appName,
            int iconId,
            ConfirmationDialogCallback callback) {
        // The bundle is only read into the fields by initFromBundle, so after recreation the
        // values come back through the state written by onSaveInstanceState.
        SimplePermissionDialogFragment frag = new SimplePermissionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DLG_ID, dialogId);
        args.putString(DLG_TEXT, text);
        args.putString(DLG_APP_NAME, appName);
        args.putInt(DLG_ICON_ID, iconId);
        frag.initFromBundle(args);
        frag.setCallBack(callback);
        return frag;
    }

    void setCallBack(ConfirmationDialogCallback callback)
    {
        // A null callback is wrapped too, so callbackRef.get() returns null and onCreateDialog can
        // substitute the activity.
        callbackRef = new SoftReference<>(callback);
    }

    void initFromBundle(Bundle args) {
        mDialogId = args.getInt(DLG_ID);
        text = args.getString(DLG_TEXT);
        appName = args.getString(DLG_APP_NAME);
        iconId = args.getInt(DLG_ICON_ID);
    }

    void saveToBundle(Bundle args) {
        args.putInt(DLG_ID, mDialogId);

        args.putString(DLG_TEXT, text);
        args.putString(DLG_APP_NAME, appName);
        args.putInt(DLG_ICON_ID, iconId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveToBundle(outState);
    }

    // A dialog closed by a rotation or from outside stops its animation loop here too.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(simplePermissionWrapper != null)
        {
            simplePermissionWrapper.release();
            simplePermissionWrapper = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment has no callbackRef, and a soft reference may have been cleared; in
        // either case an activity implementing the callback interface takes its place, otherwise
        // the clicks notify no one.
        if((callbackRef == null || callbackRef.get() == null) && (getActivity() instanceof ConfirmationDialogCallback))
        {
            callbackRef = new SoftReference<>((ConfirmationDialogCallback)getActivity());
        }
        // Saved state overrides the values newInstance set, so a dialog rebuilt after a rotation
        // shows the same text, name and icon.
        if(savedInstanceState != null)
            initFromBundle(savedInstanceState);

        // A new wrapper is made each time the dialog is built, so its animation starts afresh with
        // every rebuild.
        simplePermissionWrapper = new SimplePermissionWrapper(getContext(), text, appName, iconId);
        // The start button is emphasized and carries the OK label by default, and the end button
        // carries Cancel.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity())
                .setContentView(simplePermissionWrapper.getMainView())
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START);
        if(mOkId != -1)
        {
            builder.setStartButton(mOkId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The content view is passed so the receiver can read it; it is null if the
                    // wrapper was already released.
                    if(callbackRef != null && callbackRef.get() != null)
                        callbackRef.get().onConfirmationDialogOkClicked(mDialogId,
                                simplePermissionWrapper != null ? simplePermissionWrapper.mainView : null);
                    if(simplePermissionWrapper != null)
                    {
                        simplePermissionWrapper.release();
                        simplePermissionWrapper = null;
                    }
                }
            });
        }
        if(mCancelId != -1)
        {
            builder.setEndButton(mCancelId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(callbackRef != null && callbackRef.get() != null)
                        callbackRef.get().onConfirmationDialogCancelClicked(mDialogId,
                                simplePermissionWrapper != null ? simplePermissionWrapper.mainView : null);
                    if(simplePermissionWrapper != null)
                    {
                        simplePermissionWrapper.release();
                        simplePermissionWrapper = null;
                    }
                }
            });
        }
        final Dialog dlg = builder.create();
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back is reported as cancel. Only Back is consumed; other keys keep their normal
                // handling.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(callbackRef != null && callbackRef.get() != null)
                        callbackRef.get().onConfirmationDialogCancelClicked(mDialogId,
                                simplePermissionWrapper != null ? simplePermissionWrapper.mainView : null);
                    if(simplePermissionWrapper != null)
                    {
                        simplePermissionWrapper.release();
                        simplePermissionWrapper = null;
                    }
                    // Because Back is consumed, the dialog is dismissed here by hand, after the
                    // cancel callback has received the still-available view.
                    dlg.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Taps outside do not close the dialog, which leaves the two buttons and Back as the ways
        // the user closes it, and each of them reports to the callback.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    class SimplePermissionWrapper{
        View mainView;

        AppCompatImageView imageView;

        AnimatedVectorDrawableCompat openAnim;

        /**
         * Restarts the animation. It is posted by the end callback and removed by release, and it
         * checks openAnim because release may have cleared it.
         */
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(openAnim != null)
                    openAnim.start();
            }
        };

        public SimplePermissionWrapper(Context context, String text, String appName, int iconId)
        {
            // Inflated without a parent; the dialog that receives it as its content view supplies
            // the layout parameters.
            mainView = LayoutInflater.from(context).inflate(R.layout.simple_permission_dlg, null);
            TextView textView = mainView.findViewById(R.id.permission_title);
            textView.setText(text);
            textView = mainView.findViewById(R.id.app_name);
            textView.setText(appName);
            imageView = mainView.findViewById(R.id.anim_image);
            AppCompatImageView appIcon = mainView.findViewById(R.id.app_icon);
            appIcon.setImageResource(iconId);
            openAnim = AnimatedVectorDrawableCompat.create(context, R.drawable.touch_open_anim);
            imageView.setImageDrawable(openAnim);
            // Each pass plays the drawable once; onAnimationEnd posts runnable with a 1000 ms
            // delay, so the animation repeats with a one-second pause until release.
            openAnim.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    //the animation has ended, run it again
                    if(imageView != null)
                        imageView.postDelayed(runnable, 1000);
                }
            });
            openAnim.start();
        }

        public View getMainView()
        {
            return mainView;
        }

        public void release()
        {
            // Removing the pending runnable cancels a restart that was already scheduled, and
            // clearing the animation callbacks before stop() keeps the end callback from posting
            // another one.
            if(imageView != null)
            {
                imageView.removeCallbacks(runnable);
                imageView = null;
            }
            if(openAnim != null && openAnim.isRunning())
            {
                openAnim.clearAnimationCallbacks();
                openAnim.stop();
                openAnim = null;
            }
        }
    }
}
