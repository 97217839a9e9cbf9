/*
 * Keeps a static reference to the running Application, set in onCreate, so static code can reach a
 * Context. getAppContext returns null until onCreate has run.
 */
package com.dorledex.bookmarklet.app;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.dorledex.bookmarklet.activitise.LoginActivity;

public class MainApplication extends Application implements Thread.UncaughtExceptionHandler {
    private static MainApplication INSTANCE = null;


    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, this installs a VM policy with no checks enabled, replacing any
            // earlier one.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }


    }


    public static MainApplication getAppContext() {
        return INSTANCE;
    }




    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d("", "");
    }

    /** Drops the session and goes back to the login screen. */
    public static void resetApplication() {
        AppSession.clearSharedPref();
        // NEW_TASK is required when starting an activity from the Application context. CLEAR_TASK
        // removes the existing activities, so Back cannot return past login.
        INSTANCE.startActivity(new Intent(INSTANCE, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
