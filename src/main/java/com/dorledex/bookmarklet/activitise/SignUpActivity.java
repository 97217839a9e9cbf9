/*
 * Runs the credential sign-up form. callSignUpAPI validates the fields in order, and when every
 * check passes requestSignUpViaCredentials posts them with the two notification choices through
 * NetworkCall. The reply comes back to onSuccess or onFailure. A SUCCESS verdict sets the
 * is_logged_in session flag and replaces this screen with WebViewActivity, while any other verdict
 * or a failure shows the server's message. The toolbar's login menu item returns to LoginActivity.
 */
package com.dorledex.bookmarklet.activitise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorledex.bookmarklet.R;
import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.app.Configurations;
import com.dorledex.bookmarklet.network.Network;
import com.dorledex.bookmarklet.network.NetworkCall;
import com.dorledex.bookmarklet.network.OnNetworkResponse;
import com.dorledex.bookmarklet.network.serializers.BaseResponse;
import com.dorledex.bookmarklet.network.serializers.LoginResponse;
import com.dorledex.bookmarklet.network.serializers.requestbody.SignUpPojo;
import com.dorledex.bookmarklet.utils.Internet;
import com.dorledex.bookmarklet.utils.Loading;
import com.dorledex.bookmarklet.utils.Notify;

import retrofit2.Call;
import retrofit2.Response;

public class SignUpActivity extends BaseActivity implements OnNetworkResponse {
    Button btnSignUp;
    EditText userName, email, retypeEmail, password, retypePassword;
    CheckBox chkChangeNotification, chkCommentNotification;
    /**
     * The only tag this activity sets, checked in onSuccess.
     */
    private static final int RC_SIGN_UP_VIA_USER_DETAILS = 1;
    private static final String TAG = "SIGN_UP_ACTIVITY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // false leaves out the Up button, so the way back to login is the menu item.
        setUpToolbar("Sign Up", false);
        btnSignUp = findViewById(R.id.btnSignup);
        userName = findViewById(R.id.txtUsername);
        email = findViewById(R.id.txtEmail);
        retypeEmail = findViewById(R.id.txtRetypeEmail);
        password = findViewById(R.id.txtPassword);
        retypePassword = findViewById(R.id.txtRetypePassword);
        chkChangeNotification = findViewById(R.id.chkChangeNotification);
        chkCommentNotification = findViewById(R.id.chkCommentNotification);
        btnSignUp.setOnClickListener(v -> {
            callSignUpAPI();
        });
    }

    private void callSignUpAPI() {
        // Stops at the first failing check in this order: connectivity, empty username, email,
        // password, then email and password confirmation. Values are compared trimmed, so an email
        // typed with surrounding spaces matches the same email without them. A blank retype field
        // fails only through the mismatch check.
        if (!Internet.isConnected(this)) {
            Notify.Toast(getString(R.string.Internet_connection_error));
        } else if (userName.getText().toString().trim().equals("")) {
            Notify.Toast("Please enter username");
        } else if (email.getText().toString().trim().equals("")) {
            Notify.Toast("Please enter email");
        } else if (password.getText().toString().trim().equals("")) {
            Notify.Toast("Please enter password");
        } else if (!email.getText().toString().trim().equals(retypeEmail.getText().toString().trim())) {
            Notify.Toast("Emails mismatch");
        } else if (!password.getText().toString().trim().equals(retypePassword.getText().toString().trim())) {
            Notify.Toast("Password mismatch");
        } else {
            requestSignUpViaCredentials();
        }

    }

    private void requestSignUpViaCredentials() {
        // Values are sent trimmed, as they were validated, and the two checkbox states are passed
        // as the last two arguments.
        Loading loading = Loading.make(this).setCancelable(false).setMessage("Creating account...").show();
        NetworkCall.make().setTag(RC_SIGN_UP_VIA_USER_DETAILS).autoLoadigCancel(loading).setCallback(this)
                .enque(Network.apis().signUp(new SignUpPojo(userName.getText().toString().trim(),
                        password.getText().toString().trim(), email.getText().toString().trim(), chkChangeNotification.isChecked(), chkCommentNotification.isChecked()
                )))
                .execute();
    }

    private void moveToMainScreen() {
        // The saved flag lets SplashActivity and LoginActivity skip login on the next launch, and
        // finish takes the form off the back stack.
        AppSession.put("is_logged_in", true);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", Configurations.getBaseUrl());
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(Call call, Response response, Object tag) {
        int actionTag = (int) tag;
        // A non-SUCCESS verdict, compared ignoring case, falls to the else branch and shows the
        // server's message while the form stays open for correction.
        if (actionTag == RC_SIGN_UP_VIA_USER_DETAILS && ((LoginResponse) response.body()).getVerdict().equalsIgnoreCase("SUCCESS")) {
            moveToMainScreen();
        } else {
            Notify.Toast(((LoginResponse) response.body()).getMessage());
        }
    }

    @Override
    public void onFailure(Call call, BaseResponse response, Object tag) {
        Notify.Toast(response.getMessage());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.sign_up_menu, menu);
        // Each title is wrapped again in a white ForegroundColorSpan, so the menu text is white
        // whatever the theme's text colour.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            item.setTitle(s);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only actionLogin is handled: it opens a new LoginActivity and finishes this one. The
        // method returns true for every item.
        switch (item.getItemId()) {
            case R.id.actionLogin:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }

        return true;
    }
}
