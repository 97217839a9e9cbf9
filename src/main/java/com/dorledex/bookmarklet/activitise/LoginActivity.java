/*
 * Runs the login screen: a muted looping background video, username and password sign-in, Google
 * sign-in and Google sign-up, and links to the sign-up and forgot-password screens. Each server
 * request goes through NetworkCall tagged with one of the RC_ constants, and every reply lands in
 * onSuccess or onFailure, where the tag picks the branch. The Google flows open an account picker
 * with startActivityForResult, and onActivityResult turns the chosen account's ID token into a
 * sign-in or sign-up request. A SUCCESS verdict sets the is_logged_in session flag and replaces
 * this screen with WebViewActivity at the base URL, and a user already flagged goes straight there
 * from onCreate.
 */
package com.dorledex.bookmarklet.activitise;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dorledex.bookmarklet.R;
import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.app.Configurations;
import com.dorledex.bookmarklet.custom.RetryUserNameDialog;
import com.dorledex.bookmarklet.custom.SignUpDialog;
import com.dorledex.bookmarklet.network.Network;
import com.dorledex.bookmarklet.network.NetworkCall;
import com.dorledex.bookmarklet.network.OnNetworkResponse;
import com.dorledex.bookmarklet.network.serializers.BaseResponse;
import com.dorledex.bookmarklet.network.serializers.GoogleSigInResponse;
import com.dorledex.bookmarklet.network.serializers.LoginResponse;
import com.dorledex.bookmarklet.network.serializers.requestbody.LoginPojo;
import com.dorledex.bookmarklet.network.serializers.requestbody.SignUpPojo;
import com.dorledex.bookmarklet.utils.Constants;
import com.dorledex.bookmarklet.utils.Internet;
import com.dorledex.bookmarklet.utils.Loading;
import com.dorledex.bookmarklet.utils.Notify;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements OnNetworkResponse {

    private Button login;
    private TextView tvSignUp, forgotPassword;
    private VideoView videoView;
    private EditText userName, password;
    /**
     * Static, so the one-second click guard is shared by every LoginActivity instance for as long
     * as the process lives; it holds a SystemClock.elapsedRealtime() value.
     */
    private static long mLastClickTime;
    private SignInButton btnGoogleSignIn;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Holds the token from the last Google sign-up so a username retry can resend it; it stays
     * empty until handleSignUpResult stores one.
     */
    private String tokenFromGoogle = "";
    /**
     * Codes 1 and 2 identify the picker result in onActivityResult, while 3 to 5 are network-call
     * tags matched in onSuccess.
     */
    private static final int RC_SIGN_IN_GOOGLE_ACTION = 1;
    private static final int RC_SIGN_UP_GOOGLE_ACTION = 2;
    private static final int RC_SIGN_IN_VIA_USER_DETAILS = 3;
    private static final int RC_SIGN_UP_VIA_GOOGLE_TOKEN_LOCAL_NETWORK_CALL = 4;
    private static final int RC_SIGN_IN_VIA_GOOGLE_TOKEN_LOCAL_NETWORK_CALL = 5;
    private static final String TAG = "LOGIN_ACTIVITY";

    /**
     * Compared case-insensitively with the whole server message to detect a taken username during
     * Google sign-up; any other wording falls through to a plain toast.
     */
    private final String userNameErrorString = "- Name has been taken. Please try another username.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, because Android rejects feature requests
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        login = findViewById(R.id.btnLogin);
        tvSignUp = findViewById(R.id.signUp);
        videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background));
        videoView.setOnPreparedListener(mp -> start(mp));
        userName = findViewById(R.id.username);
        password = findViewById(R.id.password);
        forgotPassword = findViewById(R.id.forgotPassword);
        btnGoogleSignIn = findViewById(R.id.googleSignIn);
        setSignUpText();
        setGoogleSignInText();
        setUpGoogleSign();
        forgotPassword.setTextColor(Color.BLUE);
        tvSignUp.setOnClickListener(view -> showSignUpSelectionDialogue());
        login.setOnClickListener(view -> login());
        forgotPassword.setOnClickListener(view -> gotoForgotPasswordScreen());
        // Permissions are requested only from users who are not logged in. A logged-in user goes
        // straight to the web view, and finish keeps Back from returning here. A user who already
        // has the permissions but is not logged in stays on this screen.
        if (!EasyPermissions.hasPermissions(this, Constants.REQUIRED_PERMISSIONS) && !AppSession.getBoolean("is_logged_in")) {
            EasyPermissions.requestPermissions(this, "The app required some permission to function properly.", 11, Constants.REQUIRED_PERMISSIONS);
        } else if (AppSession.getBoolean("is_logged_in")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Configurations.getBaseUrl());
            startActivity(intent);
            finish();
        }
    }

    private void setUpGoogleSign() {
        // requestIdToken with the web client ID makes the returned account carry the ID token that
        // the handlers below send to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        btnGoogleSignIn.setOnClickListener(v -> {
            performGoogleSignInAction();
        });

    }


    /**
     * Set text to google sign in button
     */
    private void setGoogleSignInText() {
        // Assumes the SignInButton's first child is a TextView; if it is not, the cast or null
        // error is caught and the default label stays.
        try {
            ((TextView) btnGoogleSignIn.getChildAt(0)).setText(R.string.text_sign_in_google);
        } catch (ClassCastException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void performGoogleSignInAction() {
        // Ignores taps within one second of the last accepted one, so a double tap opens only one
        // picker.
        if (!setDelayBetweenClicks()) {
            return;
        }
        if (Internet.isConnected(this)) {
            // Signing out first clears the client's current account, so the user picks an account
            // again instead of reusing the last one.
            mGoogleSignInClient.signOut();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN_GOOGLE_ACTION);
        } else {
            Notify.Toast(getString(R.string.Internet_connection_error));
        }
    }

    /**
     * Differs from performGoogleSignInAction only in the request code, which makes
     * onActivityResult send the chosen account to handleSignUpResult.
     */
    private void performGoogleSignUpAction() {
        if (!setDelayBetweenClicks()) {
            return;
        }
        if (Internet.isConnected(this)) {
            mGoogleSignInClient.signOut();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_UP_GOOGLE_ACTION);
        } else {
            Notify.Toast("Please check internet connection!");
        }
    }

    private void setSignUpText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString plainText = new SpannableString(getString(R.string.dontHaveAnAccount));
        // The blue span runs from character 26 to the end of the dontHaveAnAccount string, so that
        // string must be at least 26 characters long or setSpan throws.
        int startIndexSignUpWord = 26;
        plainText.setSpan(new ForegroundColorSpan(Color.BLUE), startIndexSignUpWord, plainText.length(), 0);
        ssb.append(plainText);
        tvSignUp.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private void start(MediaPlayer mp) {
        // Muted and looped so the clip plays as a silent, endless background.
        mp.setVolume(0, 0);
        mp.setLooping(true);
        mp.start();
    }


    private void login() {
        // The checks use trimmed text, so whitespace-only input counts as empty;
        // requestLoginViaUserName sends the text untrimmed.
        if (userName.getText().toString().trim().equals("")) {
            Notify.Toast("Username can't be empty");
        } else if (password.getText().toString().trim().equals("")) {
            Notify.Toast("Password can't be empty");
        } else {
            requestLoginViaUserName();
        }
    }

    private void requestLoginViaUserName() {
        // The user cannot cancel the dialog. It is handed to autoLoadigCancel with the call, and
        // the tag routes the reply to the user-details branch of onSuccess.
        Loading loading = Loading.make(this).setCancelable(false).setMessage("Please wait...").show();
        NetworkCall.make().setTag(RC_SIGN_IN_VIA_USER_DETAILS).setCallback(this).autoLoadigCancel(loading)
                .enque(Network.apis().login(
                        new LoginPojo(userName.getText().toString(), password.getText().toString()))
                )
                .execute();
    }

    private void requestLoginViaGoogleToken(String tokenFromGoogle) {
        Loading loading = Loading.make(this).setCancelable(false).setMessage("Please wait...").show();
        // The tag routes the reply to the Google sign-in branch, which reads it as
        // GoogleSigInResponse.
        NetworkCall.make().setTag(RC_SIGN_IN_VIA_GOOGLE_TOKEN_LOCAL_NETWORK_CALL).setCallback(this).autoLoadigCancel(loading)
                .enque(Network.apis().loginWithGoogleToken(new LoginPojo(tokenFromGoogle)))
                .execute();
    }

    private void showSignUpSelectionDialogue() {
        // The dialog's first listener starts the Google sign-up picker and the second opens the
        // credential sign-up form.
        SignUpDialog.init(this, view -> performGoogleSignUpAction(), view -> gotoSignUpScreen());
    }

    private void gotoSignUpScreen() {
        // Finishing lets the sign-up screen replace login; SignUpActivity's login menu item starts
        // a new LoginActivity to come back.
        startActivity(new Intent(this, SignUpActivity.class));
        finish();
    }

    private void gotoForgotPasswordScreen() {
        // Not finished, so Back from the web page returns to this screen.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", Configurations.forgotPasswordUrl);
        startActivity(intent);
    }

    private void moveToMainScreen() {
        // Saving the flag makes onCreate here and SplashActivity skip login on later launches.
        AppSession.put("is_logged_in", true);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", Configurations.getBaseUrl());
        startActivity(intent);
        finish();
    }

    private boolean setDelayBetweenClicks() {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onSuccess(Call call, Response response, Object tag) {
        // Every tag this activity sets is an int constant passed to setTag, so the unboxing cast
        // holds.
        int actionTag = (int) tag;

        // A user-details reply whose verdict is not SUCCESS (compared ignoring case) skips this
        // branch and the next two and reaches the final else.
        if (actionTag == RC_SIGN_IN_VIA_USER_DETAILS && ((LoginResponse) response.body()).getVerdict()
                .equalsIgnoreCase("SUCCESS")) {
            moveToMainScreen();
        } else if (actionTag == RC_SIGN_IN_VIA_GOOGLE_TOKEN_LOCAL_NETWORK_CALL) {
            // Google token calls reply with GoogleSigInResponse rather than LoginResponse, so each
            // cast must match its endpoint's response type.
            GoogleSigInResponse gResponse = (GoogleSigInResponse) response.body();
            if (gResponse.getVerdict().equalsIgnoreCase("SUCCESS")) {
                moveToMainScreen();
            } else {
                Notify.Toast(gResponse.getMessage());
            }
        } else if (actionTag == RC_SIGN_UP_VIA_GOOGLE_TOKEN_LOCAL_NETWORK_CALL) {
            GoogleSigInResponse gResponse = (GoogleSigInResponse) response.body();
            if (gResponse.getVerdict().equalsIgnoreCase("SUCCESS")) {
                // The stored retry username is cleared once sign-up succeeds.
                AppSession.remove("update_user_name");
                moveToMainScreen();
            } else if (gResponse.getMessage().toLowerCase().contentEquals(userNameErrorString.toLowerCase())) {
                // Offers a retry that resends the saved Google token together with the username
                // read from the update_user_name session key.
                RetryUserNameDialog.init(this, view -> requestSignUpViaGoogleToken(new SignUpPojo(tokenFromGoogle,
                        AppSession.get("update_user_name"))));
            } else
                Notify.Toast(gResponse.getMessage());
        } else {
            // Reached only by a user-details login with a non-SUCCESS verdict, because the other
            // two tags have their own branches.
            Notify.Toast(((LoginResponse) response.body()).getMessage());
        }
    }


    @Override
    public void onFailure(Call call, BaseResponse response, Object tag) {
        // Failures from all three tags show the same toast, with no handling per tag.
        Notify.Toast(response.getMessage());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A cancelled or failed picker still yields a task whose
        // getResult throws ApiException, and the handlers below catch it.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN_GOOGLE_ACTION) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == RC_SIGN_UP_GOOGLE_ACTION) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignUpResult(task);
        }
    }

    /**
     * handle sign up result from google sign in
     */
    private void handleSignUpResult(Task<GoogleSignInAccount> completeTask) {
        // A missing or empty ID token ends here with a toast. Otherwise the token is saved in
        // tokenFromGoogle for a later username retry, and a sign-up request without a username is
        // sent.
        try {
            GoogleSignInAccount signedInAccount = completeTask.getResult(ApiException.class);
            if (signedInAccount.getIdToken() == null || signedInAccount.getIdToken().isEmpty()) {
                Notify.Toast("Token is null/empty!");
            } else {
                tokenFromGoogle = signedInAccount.getIdToken();
                requestSignUpViaGoogleToken(new SignUpPojo(tokenFromGoogle));
            }
        } catch (ApiException e) {
            // A failed or cancelled picker is only logged with its status code, and the user sees
            // no message.
            Log.w(TAG, "signUpResult:failed code=" + e.getStatusCode());
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completeTask) {
        // Unlike sign-up, the token goes straight into the request and is not kept in
        // tokenFromGoogle.
        try {
            GoogleSignInAccount signedInAccount = completeTask.getResult(ApiException.class);
            if (signedInAccount.getIdToken() == null || signedInAccount.getIdToken().isEmpty()) {
                Notify.Toast("Token is null/empty!");
            } else {
                requestLoginViaGoogleToken(signedInAccount.getIdToken());
            }
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void requestSignUpViaGoogleToken(SignUpPojo signUpPojo) {
        // Used by both the first Google sign-up and the username retry, and both replies return
        // under the sign-up tag.
        Loading loading = Loading.make(this).setCancelable(false).setMessage("Please wait...").show();
        NetworkCall.make().setTag(RC_SIGN_UP_VIA_GOOGLE_TOKEN_LOCAL_NETWORK_CALL).setCallback(this).autoLoadigCancel(loading)
                .enque(Network.apis().signUpWithGoogleToken(signUpPojo))
                .execute();
    }
}
