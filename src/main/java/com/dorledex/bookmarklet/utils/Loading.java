/*
 * Wraps one ProgressDialog: make() builds it on the given context, the setters configure it, and
 * the instance returned by show() lets callers check and end it later.
 */
package com.dorledex.bookmarklet.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A please-wait dialog. Every setter returns this, so calls can be chained before show(). */
public class Loading {
    private final ProgressDialog dialog;

    private Loading(Context context) {
        dialog = new ProgressDialog(context);
    }

    public static Loading make(Context context) {
        return new Loading(context);
    }

    public Loading setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public Loading setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public Loading setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    /**
     * Runs when the dialog is cancelled, by the back key when cancelable or by cancel().
     */
    public Loading setCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public Loading show() {
        dialog.show();
        return this;
    }

    public boolean isVisible() {
        return dialog.isShowing();
    }

    /**
     * Dismisses the dialog and also triggers the cancel listener.
     */
    public void cancel() {
        dialog.cancel();
    }
}
