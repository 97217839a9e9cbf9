/*
 * Resolves the server base URL from a system-property override, else the development or production
 * constant chosen by DEV_MODE. It also labels the environment by matching the network client's
 * base URL against those constants. forgotPasswordUrl is built from getBaseUrl once, when the
 * class initializes.
 */
package com.dorledex.bookmarklet.app;

import com.dorledex.bookmarklet.network.Network;

public class Configurations {
    public static final boolean DEV_MODE = false;

    private static String IP_DEV = "http://dev.bookmarkhost.example/";
    private static String IP_PROD = "https://www.bookmarkhost.example/";

    public static String getBaseUrl() {
        // The "bookmarklet.baseUrl" system property, when set, points the app at another site.
        String setting = System.getProperty("bookmarklet.baseUrl");
        if (setting != null)
            return setting;
        if (DEV_MODE)
            return IP_DEV;
        return IP_PROD;
    }


    public static String getEnvName() {
        String baseUrl = Network.getNetworkClient().baseUrl().toString();
        String envName = "Unknown";
        // The checks use contains, so a base URL set through the override that matches neither
        // constant yields "Unknown".
        if (baseUrl.contains(IP_DEV)) {
            envName = "Development Env";
        } else if (baseUrl.contains(IP_PROD)) {
            envName = "Production";
        }
        return envName;
    }


    // Urls
    public static String forgotPasswordUrl = getBaseUrl()+"login/retrieve_pswd";


}
