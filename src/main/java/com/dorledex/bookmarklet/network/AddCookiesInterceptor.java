package com.dorledex.bookmarklet.network;

import com.dorledex.bookmarklet.app.AppSession;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the cookies that ReceivedCookiesInterceptor stored with every request */
public class AddCookiesInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request.Builder builder = chain.request().newBuilder();
    for (String cookie : AppSession.getStringSet("rememberMe")) {
      builder.addHeader("Cookie", cookie);
    }
    return chain.proceed(builder.build());
  }
}
