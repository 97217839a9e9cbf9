/*
 * Wraps an AlertDialog around a view inflated from R.layout.alert_dialog; the chained setters fill
 * that view and add buttons before show() displays it.
 */
package com.dorledex.bookmarklet.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorledex.bookmarklet.R;

/** A dialog with a title, a description and buttons, each handed the dialog when clicked. */
public class Alert {
    private final AlertDialog dialog;
    private final View view;
    private final LinearLayout buttons;

    private Alert(Activity activity) {
        // Inflated without a parent, since the dialog takes the view as its content.
        view = activity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        buttons = view.findViewById(R.id.buttons);
        dialog = new AlertDialog.Builder(activity).setView(view).create();
    }

    public static Alert make(Activity activity) {
        return new Alert(activity);
    }

    public Alert setTitle(String title) {
        ((TextView) view.findViewById(R.id.title)).setText(title);
        return this;
    }

    public Alert setDescription(String description) {
        ((TextView) view.findViewById(R.id.description)).setText(description);
        return this;
    }

    public Alert addButton(String text, OnButtonClick listener) {
        Button button = new Button(view.getContext());
        button.setText(text);
        // A click closes nothing by itself: the listener gets the dialog and must dismiss it when
        // it should close.
        button.setOnClickListener(click -> listener.onClick(dialog));
        // Buttons appear in the order they were added.
        buttons.addView(button);
        return this;
    }

    /**
     * Takes a LinearLayout orientation, HORIZONTAL or VERTICAL, for the button row.
     */
    public Alert setButtonOrientation(int orientation) {
        buttons.setOrientation(orientation);
        return this;
    }

    public AlertDialog show() {
        dialog.show();
        return dialog;
    }

    public interface OnButtonClick {
        void onClick(AlertDialog dialog);
    }
}
