package com.dorledex.bookmarklet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.dorledex.bookmarklet.network.Network;
import com.dorledex.bookmarklet.network.serializers.requestbody.SignUpPojo;
import com.dorledex.bookmarklet.utils.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import bookmarksite.BookmarkSite;

/** Runs the app in Robolectric against one bookmark-site replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static BookmarkSite site;
    protected Application app;
    private static long lastClick;

    @Before
    public void startSite() throws IOException {
        if (site == null) {
            site = BookmarkSite.start();
            System.setProperty("bookmarklet.baseUrl", site.baseUrl());
        }
        app = RuntimeEnvironment.getApplication();
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Constants.REQUIRED_PERMISSIONS);
    }

    /** Starts the manifest's launcher activity as the phone's launcher does. */
    protected Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the app asked for last, as Android would. */
    protected Activity followStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("an activity was started", intent != null);
        return start(intent);
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run, as on a phone, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Answers the permission request that the activity made last, as the user would. */
    protected static ShadowActivity.PermissionsRequest answerPermissionRequest(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /** Waits for the app to start one of its activities and takes that intent. */
    protected Intent awaitStartedActivity() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null
                && shadowOf(app).peekNextStartedActivity().getComponent() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void fill(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view in the tree whose text is the given one. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("a view shows " + text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * LoginActivity takes no click within a second of the last one, whichever instance had it:
     * lets the clock run past that before a click.
     */
    protected static void waitOutClickDelay() {
        long now = SystemClock.elapsedRealtime();
        lastClick = Math.max(lastClick, now) + 2_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastClick - now));
    }

    protected static String unique(String name) {
        return name + UUID.randomUUID().toString().substring(0, 8);
    }

    /** An ID token as Google signs it, naming the account's e-mail. */
    protected static String googleToken(String email) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8)) + ".signature";
    }

    /** An account on the site, made with the app's own sign-up call. */
    protected static void signUpOnSite(String username, String password) throws IOException {
        Network.apis().signUp(new SignUpPojo(username, password, username + "@example.com", false, false)).execute();
    }
}
