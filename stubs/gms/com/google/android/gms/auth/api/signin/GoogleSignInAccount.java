/*
 * Stand-in for Google Play services sign-in, which is not rebuilt here: only what LoginActivity
 * calls, enough to let the app's code run. Not the real library.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
