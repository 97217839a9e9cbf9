/*
 * Stand-in for Google Play services sign-in, which is not rebuilt here: only what LoginActivity
 * calls, enough to let the app's code run. Not the real library.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The action of the intent that asks for an account. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
