/*
 * Launches the app and prints the visible texts of the first screen. It answers any permission
 * request with a grant, lets two seconds of main-looper time pass, then prints the activity that
 * was started next. The texts are collected by a depth-first walk of the window's view tree.
 */
package com.dorledex.bookmarklet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

/**
 * Starts the app as a phone does, against the bookmark-site replacement on this machine, and
 * prints the screen that is showing: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppHarness {

    @Test
    public void start() {
        System.out.println("Bookmark site replacement at " + site.baseUrl());
        Activity activity = launch();
        print(activity);
        // An answer is needed only when the launched screen asked for permissions; otherwise the
        // run goes straight to the two-second wait.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            System.out.println("The user grants the permissions it asks for.");
            grantPermissions();
            answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print(followStartedActivity());
    }

    private static void print(Activity activity) {
        System.out.println("Showing " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so the walk stops here without
        // visiting its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text views print nothing, except an empty EditText with a hint, which prints
            // the hint in brackets: a hint "name" prints as "  [name]".
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
