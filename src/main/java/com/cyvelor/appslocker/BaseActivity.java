/*
 * Gives activities a single shared progress dialog and a snackbar helper. Every show method reuses
 * the existing dialog if there is one and only updates its message, so that dialog's original
 * cancelability and cancel listener stay in effect. dismissProgress ignores any error from dismiss
 * and clears the field either way, so the next show call builds a new dialog.
 */
package com.cyvelor.appslocker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvelor.common.LanguageActivity;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActivity extends LanguageActivity {
    protected ProgressDialog progressDialog;

    /**
     * Setting the field to null even when dismiss throws lets the next show call create a fresh
     * dialog.
     */
    protected void dismissProgress() {
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable e){
            }
            progressDialog = null;
        }
    }

    protected void showProgressRes(int resid) {
        String message = getResources().getString(resid);
        showProgressMessage(message);
    }

    protected void showProgressResCancel(int resid, DialogInterface.OnCancelListener callback) {
        String message = getResources().getString(resid);
        showProgressMessageCancel(message, callback);
    }

    protected void showProgressMessage(@NonNull String message) {
        // An open dialog keeps its own cancel settings; only the text changes.
        if(progressDialog != null) {
            updateProgressMessage(message);
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Unlike the other variants, this one leaves the dialog cancelable, so back or an outside tap
     * cancels it and calls callback.
     */
    protected void showProgressMessageCancel(@NonNull String message, DialogInterface.OnCancelListener callback) {
        if(progressDialog != null) {
            updateProgressMessage(message);
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(callback);
        progressDialog.show();
    }

    protected void showProgressNotCancelableRes(int resid) {
        String message = getResources().getString(resid);
        showProgressNotCancelable(message);
    }

    protected void showProgressNotCancelable(@NonNull String message) {
        if(progressDialog != null) {
            updateProgressMessage(message);
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showSnackbarRes(int resid) {
        String message = getResources().getString(resid);
        showSnackbar(message);
    }

    /**
     * Uses the window's content view as the snackbar anchor; if it is not found, a short toast is
     * shown instead.
     */
    protected void showSnackbar(@NonNull String message) {
        View contentView = findViewById(android.R.id.content);
        if(contentView != null) {
            Snackbar snackbar = Snackbar.make(contentView, message, Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no dialog is showing, and any error from setMessage is ignored.
     */
    protected void updateProgressMessage(String message) {
        if(progressDialog != null) {
            try {
                progressDialog.setMessage(message);
            } catch (Throwable e){
            }
        }
    }
}
