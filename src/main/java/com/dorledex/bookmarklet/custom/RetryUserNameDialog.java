/*
 * Shows a modal dialog that asks for a user name and limits what can be typed. On a non-empty
 * entry it stores the name in AppSession under "update_user_name" and then calls the caller's
 * listener. init is the entry point: it builds and shows the dialog. Any exception while building
 * makes show return null, and init then returns without a word.
 */
package com.dorledex.bookmarklet.custom;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dorledex.bookmarklet.R;
import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.utils.Notify;
import com.dorledex.bookmarklet.utils.Utils;

public class RetryUserNameDialog {

  Activity activity;
  AlertDialog dialog;
  private View.OnClickListener okClickListener;

  private RetryUserNameDialog(Activity activity, View.OnClickListener okClickListener) {
    this.activity = activity;
    this.okClickListener = okClickListener;
  }

  public AlertDialog show() {

    try {
      LayoutInflater inflater =
        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View dialogView = inflater.inflate(R.layout.update_user_name_dialog, null);
      dialogView.setBackgroundResource(R.drawable.alert);
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

      Button ok = dialogView.findViewById(R.id.btn_success);
      EditText userName = dialogView.findViewById(R.id.user_name);

      // Only letters, digits, '.', '_' and '-' are accepted
      InputFilter filter =
        (ch, start, end, spanText, dstart, dend) -> {

          // An empty source is a deletion; returning it unchanged keeps backspace working.
          if (ch.equals("")) return ch;
          if (ch.toString().matches("^([a-zA-Z0-9._-])+$")) return ch;
          // Any other chunk with a disallowed character is dropped whole, so pasting "ab c"
          // inserts nothing rather than "abc".
          return "";
        };
      userName.setFilters(new InputFilter[] {filter});

      ok.setOnClickListener(
        click -> {
          // The trimmed text is what gets checked, so a name made only of spaces gets the toast
          // instead of being saved.
          String name = userName.getText().toString().trim();
          if (!name.equalsIgnoreCase("") && !name.isEmpty()) {
            Utils.hideKeyboard(activity);
            ((AlertDialog) click.getTag()).dismiss();
            // The name is saved before the listener runs, so the listener can read it back from
            // AppSession.
            AppSession.put("update_user_name", name);
            if (okClickListener != null) {
              okClickListener.onClick(click);
            }
          } else {
            Notify.Toast("Please enter user name! ");
          }
        });

      alertDialog.setView(dialogView);
      alertDialog.setCancelable(true);

      AlertDialog dialog = alertDialog.create();
      dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations;
      dialog.show();
      // The button's tag carries the dialog because the click listener is created before the
      // dialog exists. It is set straight after show, before any click can be handled.
      ok.setTag(dialog);
      return dialog;
    } catch (Exception e) {
      return null;
    }
  }

  public void finish() {
    if (dialog != null && dialog.isShowing()) dialog.dismiss();
  }

  public static void init(Activity activity, View.OnClickListener okClick) {
    try {
      new RetryUserNameDialog(activity, okClick).show();
    } catch (Exception ex) {
    }
  }
}
