/*
 * Drives the two sign-up paths in Robolectric against the local site: the choice dialog behind the
 * sign-up text, a Google sign-up whose name is taken and is retried through a second dialog, and
 * the form's offline check, field checks and the site's refusal. Dialogs are found through
 * ShadowDialog.getLatestDialog(), so each check reads the one shown most recently.
 */
package com.dorledex.bookmarklet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.dorledex.bookmarklet.activitise.LoginActivity;
import com.dorledex.bookmarklet.activitise.SignUpActivity;
import com.dorledex.bookmarklet.activitise.WebViewActivity;
import com.dorledex.bookmarklet.app.AppSession;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bookmarksite.BookmarkSite;

public class SignUpTest extends AppHarness {

    /**
     * Permissions are granted before the build so the screen starts as if the user had allowed
     * them.
     */
    private LoginActivity login() {
        grantPermissions();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static Dialog openSignUpChoice(LoginActivity login) {
        click(login, R.id.signUp);
        // The choice is whatever dialog was shown last, which must be on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void signUpTextOffersGoogleEmailAndCancel() {
        LoginActivity login = login();
        Dialog choice = openSignUpChoice(login);
        choice.findViewById(R.id.btn_cancel).performClick();
        assertFalse(choice.isShowing());
        choice = openSignUpChoice(login);
        // Choosing e-mail closes the dialog, starts SignUpActivity and finishes the login screen.
        choice.findViewById(R.id.sign_up_with_email).performClick();
        assertFalse(choice.isShowing());
        assertEquals(SignUpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void googleSignUpWithTakenNameRetriesWithTheSameTokenAndAnotherName() throws Exception {
        String name = unique("reader");
        // Takes the name on the site with a password account, then signs in with a Google token
        // whose address starts with that same name.
        signUpOnSite(name, "secret");
        LoginActivity login = login();
        waitOutClickDelay();
        openSignUpChoice(login).findViewById(R.id.sign_up_with_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Request code 2 marks the Google sign-in started from the sign-up dialog.
        assertEquals(2, signIn.requestCode);
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, googleToken(name + "@gmail.example")));

        // The retry dialog appears only after the site's answer, so the test waits for a dialog
        // with a username field.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.user_name) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        EditText userName = retry.findViewById(R.id.user_name);
        userName.setText("no spaces");
        // The field refuses the whole text because of the space, so it stays empty.
        assertEquals("", userName.getText().toString());
        retry.findViewById(R.id.btn_success).performClick();
        assertEquals("Please enter user name! ", ShadowToast.getTextOfLatestToast());
        // An empty name gets a toast and the dialog stays open for another try.
        assertTrue(retry.isShowing());

        // Dots and underscores are accepted in the new name.
        String other = unique("other.name_");
        userName.setText(other);
        retry.findViewById(R.id.btn_success).performClick();
        assertFalse(retry.isShowing());
        Intent webView = awaitStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertTrue(AppSession.getBoolean("is_logged_in"));
        // After the retry succeeds the update_user_name value is gone and the session is logged
        // in.
        assertNull(AppSession.get("update_user_name"));
    }

    @Test
    public void signUpFormChecksInOrderThenShowsTheSitesMessage() throws Exception {
        String name = unique("reader");
        signUpOnSite(name, "secret");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network the form stops at the connection check before looking at any
        // field.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(signUp, R.id.btnSignup);
        assertEquals(app.getString(R.string.Internet_connection_error), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(connected);

        int[] fields = {R.id.txtUsername, R.id.txtEmail, R.id.txtPassword, R.id.txtRetypeEmail, R.id.txtRetypePassword};
        String[] values = {name, name + "@example.com", "secret", name + "@example.com", "secret"};
        String[] messages = {"Please enter username", "Please enter email", "Please enter password",
                "Emails mismatch", "Password mismatch"};
        // Each click reports the first field still empty or mismatched, in the order of the
        // arrays, and then fills it; empty retype fields count as mismatches.
        for (int i = 0; i < fields.length; i++) {
            click(signUp, R.id.btnSignup);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            fill(signUp, fields[i], values[i]);
        }
        click(signUp, R.id.btnSignup);
        // The username was taken above, so the site refuses and its message is shown.
        await(() -> BookmarkSite.NAME_TAKEN.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppSession.getBoolean("is_logged_in"));

        Toolbar toolbar = signUp.findViewById(R.id.toolbar);
        assertEquals("Login", toolbar.getMenu().findItem(R.id.actionLogin).getTitle().toString());
        // The toolbar's Login item starts LoginActivity and finishes the form.
        shadowOf(signUp).clickMenuItem(R.id.actionLogin);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }
}
