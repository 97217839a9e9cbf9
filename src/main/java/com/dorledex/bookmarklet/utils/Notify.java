/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.dorledex.bookmarklet.utils;

import android.widget.Toast;

import com.dorledex.bookmarklet.app.MainApplication;

public class Notify {
    public static void Toast(String message) {
        Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
