/*
 * Keeps session values in one private SharedPreferences file opened through the application
 * context, so any class can use it without an activity. Each writer commits with apply(), which
 * updates the in-memory copy at once and writes to disk in the background, so a read right after a
 * put already sees the new value.
 */
package com.dorledex.bookmarklet.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored session: login state, cookies and pending values, kept in one SharedPreferences
 * file. Missing keys read as false, null or an empty set.
 */
public class AppSession {
    private static final String PREFERENCES = "app_session";

    private static SharedPreferences preferences() {
        return MainApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void put(String key, Set<String> value) {
        preferences().edit().putStringSet(key, value).apply();
    }

    public static String get(String key) {
        return preferences().getString(key, null);
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public static Set<String> getStringSet(String key) {
        // Each missing key gets a fresh empty set as its default.
        return preferences().getStringSet(key, new HashSet<>());
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    public static void clearSharedPref() {
        preferences().edit().clear().apply();
    }
}
