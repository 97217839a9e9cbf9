package com.dorledex.bookmarklet.network;

import com.dorledex.bookmarklet.app.AppSession;
import com.dorledex.bookmarklet.app.Configurations;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the cookies that ReceivedCookiesInterceptor stored with every request to the site's host */
public class AddCookiesInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request.Builder builder = chain.request().newBuilder();
    // A download may name any host: the session cookies go to the site's own host alone.
    if (chain.request().url().host().equals(HttpUrl.get(Configurations.getBaseUrl()).host())) {
      for (String cookie : AppSession.getStringSet("rememberMe")) {
        builder.addHeader("Cookie", cookie);
      }
    }
    return chain.proceed(builder.build());
  }
}
