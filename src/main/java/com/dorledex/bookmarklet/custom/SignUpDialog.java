/*
 * Shows a modal that offers sign-up with email or with Google, plus a cancel button. Each button
 * first dismisses the dialog it finds in its own tag. The email and Google buttons then call their
 * matching listener if one was given. init builds and shows the dialog; a failure while building
 * makes show return null, and init swallows the error.
 */
package com.dorledex.bookmarklet.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.dorledex.bookmarklet.R;

public class SignUpDialog {

  Activity activity;
  AlertDialog dialog;
  private View.OnClickListener signUpWithGoogleCallback;
  private View.OnClickListener signUpWithEmailCallback;

  private SignUpDialog(
      Activity activity,
      View.OnClickListener signUpWithGoogleCallback,
      View.OnClickListener signUpWithEmailCallback) {
    this.activity = activity;
    this.signUpWithGoogleCallback = signUpWithGoogleCallback;
    this.signUpWithEmailCallback = signUpWithEmailCallback;
  }

  public AlertDialog show() {

    try {
      LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View dialogView = inflater.inflate(R.layout.sign_up_dialog, null);
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

      Button cancel = dialogView.findViewById(R.id.btn_cancel);
      Button signUpWithEmail = dialogView.findViewById(R.id.sign_up_with_email);
      Button signUpWithGoogle = dialogView.findViewById(R.id.sign_up_with_google);

      // Cancel only dismisses; neither callback runs.
      cancel.setOnClickListener(click -> ((AlertDialog) click.getTag()).dismiss());
      signUpWithEmail.setOnClickListener(
          click -> {
            ((AlertDialog) click.getTag()).dismiss();
            if (signUpWithEmailCallback != null) {
              signUpWithEmailCallback.onClick(click);
            }
          });
      signUpWithGoogle.setOnClickListener(
          click -> {
            ((AlertDialog) click.getTag()).dismiss();
            if (signUpWithGoogleCallback != null) {
              signUpWithGoogleCallback.onClick(click);
            }
          });

      alertDialog.setView(dialogView);
      // Back presses and taps outside do not close it, so one of the three buttons is the only way
      // out.
      alertDialog.setCancelable(false);

      AlertDialog dialog = alertDialog.create();
      // A transparent window background leaves only the inflated layout's own background visible.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations;
      dialog.show();
      // All three buttons need this tag, since each listener casts getTag() to AlertDialog and
      // dismisses it.
      cancel.setTag(dialog);
      signUpWithGoogle.setTag(dialog);
      signUpWithEmail.setTag(dialog);
      return dialog;
    } catch (Exception e) {
      return null;
    }
  }

  public void finish() {
    if (dialog != null && dialog.isShowing()) dialog.dismiss();
  }

  public static void init(
      Activity activity,
      View.OnClickListener signUpWithGoogleCallback,
      View.OnClickListener signUpWithEmailCallback) {
    try {
      new SignUpDialog(activity, signUpWithGoogleCallback, signUpWithEmailCallback).show();
    } catch (Exception ex) {
    }
  }
}
