/*
 * OK and Cancel of a dialog, with its don't-show-again choice.
 */
package com.cyvelor.common.customdialog;

public interface DontShowNextTimeDialogCallback {
    void onOkClicked(int dlgId, boolean dontShow);

    void onCancelClicked(int dlgId, boolean dontShow);
}
