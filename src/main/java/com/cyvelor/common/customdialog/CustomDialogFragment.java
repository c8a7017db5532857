/*
 * Shows a caller-supplied view in a CustomDialog with OK and Cancel buttons, and hands that same
 * view back with the dialog id on each click or back press so the caller can read its contents.
 * The view, callback and label ids come only through the constructors and live in plain fields.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {

    int mDialogId;
    View mView;
    int mOkId = R.string.common_dialog_ok;
    int mCancelId = R.string.common_dialog_cancel;
    ConfirmationDialogCallback mCallback;

    public CustomDialogFragment() {
    }

    public CustomDialogFragment(int id, ConfirmationDialogCallback callback, View view) {
       mView = view;
       mCallback = callback;
       mDialogId = id;
    }

    /**
     * An okId or cancelId of -1 leaves that button out.
     */
    public CustomDialogFragment(int id, ConfirmationDialogCallback callback, View view, int okId, int cancelId) {
        mView = view;
        mCallback = callback;
        mDialogId = id;
        mOkId = okId;
        mCancelId = cancelId;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Here the start button is OK, so EMPHASIZE_START highlights OK, and Cancel sits on the
        // end button, which dismisses only while the builder's dismiss-on-positive flag keeps its
        // default of true.
        CustomDialog.Builder builder = (new CustomDialog.Builder(getActivity())).setContentView(mView).
                setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START);
        if (mOkId != -1)
            builder.setStartButton(mOkId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (mCallback != null) {
                        mCallback.onConfirmationDialogOkClicked(mDialogId, mView);
                    }
                }
            });
        if (mCancelId != -1)
            builder.setEndButton(mCancelId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mCallback != null) {
                        mCallback.onConfirmationDialogCancelClicked(mDialogId, mView);
                    }
                }
            });

        final Dialog dialog = builder.create();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back reports Cancel and dismisses even when the Cancel button is hidden, and
                // consumes the key; every other key returns false and keeps its normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCallback != null) {
                        mCallback.onConfirmationDialogCancelClicked(mDialogId, mView);
                    }
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
