/*
 * Shows the splash layout, makes sure the required permissions are granted, and then, after a 2000
 * ms delay, opens either the web view at the base URL or the login screen, depending on the
 * is_logged_in session flag. Permission requests here use request code 2, which
 * onRequestPermissionsResult checks before it acts.
 */
package com.dorledex.bookmarklet.activitise;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dorledex.bookmarklet.R;
import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.app.Configurations;
import com.dorledex.bookmarklet.utils.Alert;
import com.dorledex.bookmarklet.utils.Constants;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When permissions are missing, nothing is scheduled here, and the next screen opens only
        // from onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, Constants.REQUIRED_PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, "The app required some permission to function properly.", 2, Constants.REQUIRED_PERMISSIONS);
        } else {
            // The delay is posted on the root view, so openNextView runs on the main thread.
            findViewById(R.id.parent).postDelayed(() -> openNextView(), 2000);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once granted, the next screen opens after 2000 ms. Otherwise the dialog appears: Allow
        // asks again with the same code, so this runs again, and Cancel closes the splash.
        if (requestCode == 2 && EasyPermissions.hasPermissions(this, Constants.REQUIRED_PERMISSIONS)) {
            findViewById(R.id.parent).postDelayed(() -> openNextView(), 2000);
        } else if (requestCode == 2) {
            Alert.make(this).setTitle("Permission Denied").setDescription("Dorledex requires some permissions to function properly please allow the permissions and enjoy our service.").addButton("Allow", dialog -> {
                dialog.dismiss();
                EasyPermissions.requestPermissions(this, "Dorledex requires some permission to function properly.", 2, Constants.REQUIRED_PERMISSIONS);
            }).addButton("Cancel", dialog -> {
                dialog.dismiss();
                finish();
            }).setButtonOrientation(LinearLayout.HORIZONTAL).show();
        }
    }

    private void openNextView() {
        // The is_logged_in flag, set by a successful login or sign-up, sends the user straight to
        // WebViewActivity with the base URL; otherwise LoginActivity opens.
        if (AppSession.getBoolean("is_logged_in")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Configurations.getBaseUrl());
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finished, so Back from the next screen does not return to a blank splash.
        finish();
    }
}
