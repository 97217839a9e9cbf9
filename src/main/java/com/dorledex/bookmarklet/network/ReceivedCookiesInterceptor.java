/*
 * Copies the server's Set-Cookie headers into AppSession under "rememberMe" while the
 * "is_logged_in" flag is false, and passes the response on untouched.
 */
package com.dorledex.bookmarklet.network;

import android.util.Log;

import com.dorledex.bookmarklet.app.AppSession;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Stores the cookies sent by the server while the user is not logged in */
public class ReceivedCookiesInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Response originalResponse = chain.proceed(chain.request());

    if (!AppSession.getBoolean("is_logged_in") && !originalResponse.headers("Set-Cookie").isEmpty()) {
      // A set drops repeated values, so two identical "a=1" headers are stored once; null and
      // empty headers are skipped.
      HashSet<String> cookies = new HashSet<>();

      for (String header : originalResponse.headers("Set-Cookie")) {
        if (header != null && header.length() > 0) {
          cookies.add(header);
        }
      }

      // The stored set is replaced only when at least one cookie came back; otherwise the previous
      // value stays.
      if (cookies.size() > 0) {
        AppSession.put("rememberMe", cookies);
        Log.d("Cookie-App", "Cookie Updated");
      }
    }

    return originalResponse;
  }
}
