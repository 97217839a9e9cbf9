/*
 * Stand-in for Google Play services sign-in, which is not rebuilt here: only what LoginActivity
 * calls, enough to let the app's code run. Not the real library.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

/** A frame holding one plain button, whose label the app sets. */
public class SignInButton extends FrameLayout {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button button = new Button(context);
        // Taps reach the frame, whose click listener the app sets.
        button.setClickable(false);
        button.setDuplicateParentStateEnabled(true);
        addView(button);
    }
}
