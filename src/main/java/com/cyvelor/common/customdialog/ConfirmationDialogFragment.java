/*
 * Shows a message in a CustomDialog with OK and Cancel buttons and reports the choice, tagged with
 * the caller's dialog id, to a ConfirmationDialogCallback. A newInstance factory loads the id,
 * message and button labels through initFromBundle, onSaveInstanceState writes them back, and
 * onCreateDialog reloads them after recreation. The callback sits in a static soft reference
 * shared by all instances, with the host activity as a fallback when it is empty or points at a
 * destroyed activity.
 */
package com.cyvelor.common.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.SoftReference;

public class ConfirmationDialogFragment extends DialogFragment {

    private static final String DLG_ID = "dlg_id";
    private static final String DLG_MESSAGE = "dlg_message";
    private static final String DLG_OK_ID = "dlg_ok_id";
    private static final String DLG_CANCEL_ID = "dlg_cancel_id";

    int mDialogId;
    String mMessage;
    /**
     * String resource ids for the button labels; onCreateDialog adds a button only when its id is
     * not -1, so -1 hides it.
     */
    int mOkId = R.string.common_dialog_ok;
    int mCancelId = R.string.common_dialog_cancel;
    /**
     * Static, so every instance shares one callback and each newInstance replaces the previous
     * one; being soft, the garbage collector may clear it.
     */
    static SoftReference<ConfirmationDialogCallback> callbackRef;

    public ConfirmationDialogFragment() {
    }

    public static ConfirmationDialogFragment newInstance(int id, ConfirmationDialogCallback callback, String message) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setCallBack(callback);
        Bundle bundle = new Bundle();
        bundle.putInt(DLG_ID, id);
        bundle.putString(DLG_MESSAGE, message);
        fragment.initFromBundle(bundle);
        return fragment;
    }

    /**
     * Like the three-argument factory, but okId or cancelId may be -1 to leave that button out; a
     * cancelId of -1 gives an OK-only dialog.
     */
    public static ConfirmationDialogFragment newInstance(int id, ConfirmationDialogCallback callback, String message, int okId, int cancelId) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setCallBack(callback);
        Bundle bundle = new Bundle();
        bundle.putInt(DLG_ID, id);
        bundle.putString(DLG_MESSAGE, message);
        bundle.putInt(DLG_OK_ID, okId);
        bundle.putInt(DLG_CANCEL_ID, cancelId);
        fragment.initFromBundle(bundle);
        return fragment;
    }

    void setCallBack(ConfirmationDialogCallback callback) {
        callbackRef = new SoftReference<ConfirmationDialogCallback>(callback);
    }

    /**
     * Id and message are always read, but the button ids only when present, so a bundle from the
     * three-argument newInstance keeps the default OK and Cancel labels.
     */
    void initFromBundle(Bundle bundle) {
        mDialogId = bundle.getInt(DLG_ID);
        mMessage = bundle.getString(DLG_MESSAGE);
        if (bundle.containsKey(DLG_OK_ID))
            mOkId = bundle.getInt(DLG_OK_ID);
        if (bundle.containsKey(DLG_CANCEL_ID))
            mCancelId = bundle.getInt(DLG_CANCEL_ID);
    }

    /**
     * All four values are written, so a restored bundle always carries button ids and
     * initFromBundle replaces the defaults.
     */
    void saveToBundle(Bundle bundle) {
        bundle.putInt(DLG_ID, mDialogId);
        bundle.putString(DLG_MESSAGE, mMessage);
        bundle.putInt(DLG_OK_ID, mOkId);
        bundle.putInt(DLG_CANCEL_ID, mCancelId);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveToBundle(outState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation or a cleared soft reference, fall back to the host activity if it
        // implements the callback; otherwise clicks report to nobody. An activity destroyed by the
        // recreation gives way to the new one.
        if (callbackRef == null || callbackRef.get() == null
                || callbackRef.get() instanceof Activity && ((Activity) callbackRef.get()).isDestroyed()) {
            if (getActivity() instanceof  ConfirmationDialogCallback) {
                callbackRef = new SoftReference<ConfirmationDialogCallback>((ConfirmationDialogCallback) getActivity());
            }
        }
        // A recreated fragment is built through the no-argument constructor with default fields,
        // so the values saved in onSaveInstanceState must be reloaded before building.
        if (savedInstanceState != null) {
            initFromBundle(savedInstanceState);
        }
        // EMPHASIZE_START gives the emphasized colours to the start button, which here is Cancel.
        CustomDialog.Builder builder = (new CustomDialog.Builder(getActivity())).setMessage(mMessage). setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START);
        if (mOkId != -1)
            builder.setEndButton(mOkId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        // null is passed as the view because this dialog has no custom content.
                        callbackRef.get().onConfirmationDialogOkClicked(mDialogId, null);
                    }
                }
            });
        if (mCancelId != -1)
            builder.setStartButton(mCancelId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onConfirmationDialogCancelClicked(mDialogId, null);
                    }
                }
            });

        final Dialog dialog = builder.create();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCancelId != -1 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onConfirmationDialogCancelClicked(mDialogId, null);
                        }
                        // The key path skips the dismissing click handler inside CustomDialog, so
                        // it dismisses here itself.
                        dialog.dismiss();
                    }
                }
                // Only back is consumed; other keys keep their normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // With Cancel hidden, back is consumed without dismissing and outside touches are ignored,
        // so only OK closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
