/*
 * Drives a confirmation panel that already sits in a screen's layout. init looks up its title,
 * description and two buttons. The setters fill these in and return the same object for chaining,
 * and show wires the buttons and makes the panel visible. Either button hides the panel again, and
 * only confirm runs the stored callback.
 */
package com.dorledex.bookmarklet.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorledex.bookmarklet.R;

public class BottomView {

  private ViewGroup view;
  private TextView title;
  private TextView description;
  private Button cancel;
  private Button confirm;
  private OnConfirmClicked onConfirmClicked;

  private BottomView(ViewGroup layout) {
    view = layout;
    title = layout.findViewById(R.id.title);
    description = layout.findViewById(R.id.description);
    cancel = layout.findViewById(R.id.cancel);
    confirm = layout.findViewById(R.id.confirm);

  }

  public static BottomView init(ViewGroup layout) {
    return new BottomView(layout);
  }

  public BottomView show() {

    cancel.setOnClickListener(click -> view.setVisibility(View.GONE));
    confirm.setOnClickListener(click -> {
      // The callback is read at click time, so setOnConfirmClick may still be called after show;
      // with none set, confirm only hides the panel.
      if (onConfirmClicked != null) onConfirmClicked.onConfirm();
      view.setVisibility(View.GONE);
    });

    view.setVisibility(View.VISIBLE);
    return this;

  }

  public BottomView setOnConfirmClick(String text, OnConfirmClicked clicked) {
    onConfirmClicked = clicked;
    confirm.setText(text);
    return this;
  }

  public BottomView setTitle(String text) {
    title.setText(text);
    return this;
  }

  public BottomView setDescription(String text) {
    description.setText(text);
    return this;
  }

  public interface OnConfirmClicked {
    void onConfirm();
  }

}
