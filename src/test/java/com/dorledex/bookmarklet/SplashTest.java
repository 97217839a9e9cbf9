/*
 * Checks the splash screen under Robolectric, with the main looper advanced by hand so the
 * two-second delay is measured exactly. When permissions are already granted, the splash opens the
 * login screen after two seconds. Otherwise it asks for permissions with request code 2. A denial
 * shows a Permission Denied dialog: Allow closes it and asks again, and Cancel finishes the
 * splash.
 */
package com.dorledex.bookmarklet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.dorledex.bookmarklet.activitise.LoginActivity;
import com.dorledex.bookmarklet.activitise.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SplashTest extends AppHarness {

    @Test
    public void launcherOpensLoginAfterTwoSeconds() {
        grantPermissions();
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        // 1900 ms is just short of the delay, so nothing may have started yet. The next 100 ms
        // reaches 2000 ms and must start the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class, followStartedActivity().getClass());
    }

    /**
     * Every permission request the splash makes must carry request code 2, and any other code
     * fails here.
     */
    private static ShadowActivity.PermissionsRequest answer(Activity splash, int result) {
        ShadowActivity.PermissionsRequest request = answerPermissionRequest(splash, result);
        assertEquals(2, request.requestCode);
        return request;
    }

    private static Dialog permissionDeniedDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permission Denied", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return dialog;
    }

    @Test
    public void deniedPermissionsOfferAllowThatAsksAgainAndCancelThatCloses() {
        Activity splash = launch();
        ShadowActivity.PermissionsRequest first = answer(splash, PackageManager.PERMISSION_DENIED);
        Dialog dialog = permissionDeniedDialog();
        clickText(dialog.getWindow().getDecorView(), "Allow");
        assertFalse(dialog.isShowing());
        // A different request object shows that Allow made a new request rather than leaving the
        // first one in place.
        assertNotSame(first, answer(splash, PackageManager.PERMISSION_DENIED));
        clickText(permissionDeniedDialog().getWindow().getDecorView(), "Cancel");
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedPermissionsOpenLoginAfterTwoSeconds() {
        Activity splash = launch();
        // Permissions are granted only after launch, so the splash has already asked, and the two
        // seconds are idled only after the granted answer.
        grantPermissions();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class, followStartedActivity().getClass());
    }
}
