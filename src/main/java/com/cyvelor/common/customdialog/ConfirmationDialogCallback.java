/*
 * Receives OK or Cancel of a confirmation dialog, with its id and view.
 */
package com.cyvelor.common.customdialog;

import android.view.View;

public interface ConfirmationDialogCallback {
    void onConfirmationDialogOkClicked(int dlgId, View layout);

    void onConfirmationDialogCancelClicked(int dlgId, View layout);
}
