/*
 * Drives LoginActivity in Robolectric against the local site that AppHarness starts: a password
 * login for an account made with the sign-up form, the empty-field checks, a wrong password,
 * Google sign-in results from no token to a signed-up one, and the forgot-password link. Network
 * answers arrive on callbacks, so checks after a request wait through await() while the main
 * looper runs.
 */
package com.dorledex.bookmarklet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.VideoView;

import com.dorledex.bookmarklet.activitise.LoginActivity;
import com.dorledex.bookmarklet.activitise.SignUpActivity;
import com.dorledex.bookmarklet.activitise.WebViewActivity;
import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.app.Configurations;
import com.dorledex.bookmarklet.network.Network;
import com.dorledex.bookmarklet.network.serializers.requestbody.SignUpPojo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppHarness {
    /**
     * Grants the storage permissions before the activity is built, so it starts as if the user had
     * allowed them.
     */
    private LoginActivity login() {
        grantPermissions();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void accountFromSignUpFormLogsInWithPasswordAndLaterStartsSkipLogin() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String name = unique("reader");
        fill(signUp, R.id.txtUsername, name);
        fill(signUp, R.id.txtEmail, name + "@example.com");
        fill(signUp, R.id.txtRetypeEmail, name + "@example.com");
        fill(signUp, R.id.txtPassword, "secret");
        fill(signUp, R.id.txtRetypePassword, "secret");
        click(signUp, R.id.btnSignup);
        assertEquals(WebViewActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // Drops whatever the sign-up left in the stored session, so the login below begins logged
        // out.
        AppSession.clearSharedPref();

        LoginActivity login = login();
        // The background video is the raw resource addressed by package name and resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.background,
                shadowOf((VideoView) login.findViewById(R.id.videoView)).getVideoURIString());
        // With both fields empty the username is reported first; the password only once a username
        // is filled.
        click(login, R.id.btnLogin);
        assertEquals("Username can't be empty", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.username, name);
        click(login, R.id.btnLogin);
        assertEquals("Password can't be empty", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.password, "secret");
        click(login, R.id.btnLogin);
        // The login answer comes back on a network callback, so the test waits for the started
        // activity rather than reading it at once.
        Intent webView = awaitStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals(site.baseUrl(), webView.getStringExtra("url"));
        // A release build writes no request, password or cookie to the log.
        assertTrue(ShadowLog.getLogsForTag("TAG").isEmpty());

        launch();
        // Moves the main looper clock two seconds on, so work the launcher activity posts with a
        // delay runs before the next start is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WebViewActivity.class, followStartedActivity().getClass());
    }

    @Test
    public void wrongPasswordShowsTheSitesMessage() throws Exception {
        String name = unique("reader");
        signUpOnSite(name, "secret");
        LoginActivity login = login();
        fill(login, R.id.username, name);
        fill(login, R.id.password, "wrong");
        click(login, R.id.btnLogin);
        // The site's message reaches the toast prefixed with a dash and a space.
        await(() -> "- Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppSession.getBoolean("is_logged_in"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Taps the Google button as a user does, then answers as Google's sign-in screen would. */
    private void signInWithGoogle(LoginActivity login, Intent result) {
        // Each tap must come after LoginActivity's one-second click guard, so the clock is moved
        // past it first.
        waitOutClickDelay();
        click(login, R.id.googleSignIn);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Request code 1 marks the sign-in started from the login button; the sign-up dialog's
        // uses 2.
        assertEquals(1, signIn.requestCode);
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void googleSignInSendsTheTokenOfASignedUpAccount() throws Exception {
        String token = googleToken(unique("reader") + "@gmail.example");
        // The account is created on the site with the same token before the app ever sees it.
        Network.apis().signUpWithGoogleToken(new SignUpPojo(token)).execute();
        LoginActivity login = login();
        assertEquals("Sign in with Google", ((Button) ((android.view.ViewGroup) login.findViewById(R.id.googleSignIn)).getChildAt(0)).getText().toString());

        // A result carrying no token extra shows no toast.
        signInWithGoogle(login, new Intent());
        assertNull(ShadowToast.getTextOfLatestToast());
        // An empty token gets the app's own message.
        signInWithGoogle(login, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, ""));
        assertEquals("Token is null/empty!", ShadowToast.getTextOfLatestToast());
        // A well-formed token for an address that never signed up gets the site's refusal.
        signInWithGoogle(login, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, googleToken("stranger@gmail.example")));
        await(() -> "- No account has signed up with this Google account.".equals(ShadowToast.getTextOfLatestToast()));

        signInWithGoogle(login, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token));
        Intent webView = awaitStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals(site.baseUrl(), webView.getStringExtra("url"));
    }

    @Test
    public void forgotPasswordOpensTheSitePageWithLoginButton() {
        click(login(), R.id.forgotPassword);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(site.baseUrl() + "login/retrieve_pswd", intent.getStringExtra("url"));
        WebViewActivity webView = (WebViewActivity) start(intent);
        assertEquals(Configurations.forgotPasswordUrl, shadowOf(webView.webView).getLastLoadedUrl());
        Button button = webView.findViewById(R.id.logout_btn);
        // Reached logged out, the page labels its logout button Login, and tapping it starts
        // LoginActivity.
        assertEquals("Login", button.getText().toString());
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
