package com.dorledex.bookmarklet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorledex.bookmarklet.activitise.LoginActivity;
import com.dorledex.bookmarklet.activitise.SplashActivity;

import org.junit.Test;

import java.time.Duration;

public class SplashTest extends AppHarness {

    @Test
    public void launcherOpensLoginAfterTwoSeconds() {
        grantPermissions();
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class, followStartedActivity().getClass());
    }
}
