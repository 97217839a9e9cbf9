package com.dorledex.bookmarklet.app;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

public class MainApplication extends Application implements Thread.UncaughtExceptionHandler {
    private static MainApplication INSTANCE = null;


    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this assignment runs.
        INSTANCE = this;

        if (Build.VERSION.SDK_INT >= 24) {
            // An empty VmPolicy replaces any earlier one, leaving no VM-level StrictMode checks
            // active.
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

    public static void resetApplication() {


    }
}
