/*
 * Shows a message with a tappable check image in a CustomDialog and reports OK, Cancel or back to
 * a DontShowNextTimeDialogCallback, along with the dialog id and the check state. The
 * constructor's dontShow sets the first image, and each tap flips the field and swaps the image.
 * The listeners read the field at click time, so the caller gets the state shown when the dialog
 * closed.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

public class DontShowNextTimeDialogFragment extends DialogFragment {

    int mDialogId;
    String mMessage;
    int mOkId = R.string.common_dialog_ok;
    int mCancelId = R.string.common_dialog_cancel;
    DontShowNextTimeDialogCallback mCallback;
    boolean dontShow;

    public DontShowNextTimeDialogFragment() {
    }

    /**
     * An okId or cancelId of -1 leaves that button out; the other constructor keeps the default OK
     * and Cancel labels.
     */
    public DontShowNextTimeDialogFragment(int id, DontShowNextTimeDialogCallback callback, String message, int okId, int cancelId, boolean dontShow) {
        mMessage = message;
        mCallback = callback;
        mDialogId = id;
        mOkId = okId;
        mCancelId = cancelId;
        this.dontShow = dontShow;
    }

    public DontShowNextTimeDialogFragment(int id, DontShowNextTimeDialogCallback callback, String message, boolean dontShow) {
        mMessage = message;
        mCallback = callback;
        mDialogId = id;
        this.dontShow = dontShow;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; the builder later adds it to its content area with
        // MATCH_PARENT layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.csd_dont_show_dlg, null);
        final AppCompatImageView checkBox= view.findViewById(R.id.csd_dont_show_checkbox);
        if (dontShow)
            checkBox.setImageResource(R.drawable.csd_ic_check_box);
        else
            checkBox.setImageResource(R.drawable.csd_ic_check_box_blank);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and the image redrawn from the new value, so the two
                // stay in step: starting unchecked, one tap gives true and the checked image.
                dontShow = !dontShow;
                if (dontShow)
                    checkBox.setImageResource(R.drawable.csd_ic_check_box);
                else
                    checkBox.setImageResource(R.drawable.csd_ic_check_box_blank);
            }
        });
        ((TextView) view.findViewById(R.id.csd_msg_title)).setText(mMessage);
        // The message goes into the inflated title rather than the builder, because the builder
        // adds a content view only when its own message is null.
        CustomDialog.Builder builder = (new CustomDialog.Builder(getActivity())).setContentView(view).
                setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START);
        // OK is the end button and Cancel the start button, so EMPHASIZE_START highlights Cancel.
        if (mOkId != -1)
            builder.setEndButton(mOkId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (mCallback != null) {
                        mCallback.onOkClicked(mDialogId, dontShow);
                    }
                }
            });
        if (mCancelId != -1)
            builder.setStartButton(mCancelId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mCallback != null) {
                        mCallback.onCancelClicked(mDialogId, dontShow);
                    }
                }
            });

        final Dialog dialog = builder.create();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back reports Cancel on ACTION_DOWN only, once per press, even when the Cancel
                // button is hidden. Only back is consumed; other keys keep their normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mCallback != null) {
                            mCallback.onCancelClicked(mDialogId, dontShow);
                        }
                        dialog.dismiss();
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Outside touches do not close the dialog, so it ends only through a button or back, and
        // each of these reports to the callback when one is set.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
