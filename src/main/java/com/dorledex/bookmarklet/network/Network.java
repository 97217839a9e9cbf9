/*
 * Builds and holds, as a lazily created singleton, the Retrofit clients used for API calls. Both
 * clients share one set of OkHttp settings: 60-second connect, read and write timeouts, redirects
 * turned off, and interceptors for logging, adding cookies and storing received cookies. They
 * differ only in the response converter: Gson for apis() and a string converter for apisString().
 * parseErrorResponse reuses the Gson client to turn a failed response into a BaseResponse for
 * NetworkCall.
 */
package com.dorledex.bookmarklet.network;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorledex.bookmarklet.R;
import com.dorledex.bookmarklet.app.Configurations;
import com.dorledex.bookmarklet.app.MainApplication;
import com.dorledex.bookmarklet.network.serializers.BaseResponse;

import java.lang.annotation.Annotation;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Network {
  private static Network instance;
  private ApiServices services;
  private ApiServices servicesString;
  private Retrofit networkClient = null;
  private Retrofit networkClientString = null;

  private Network() {

    Gson gson = new GsonBuilder().create();
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.retryOnConnectionFailure(true);
    builder.connectTimeout(60, TimeUnit.SECONDS);
    builder.readTimeout(60, TimeUnit.SECONDS);
    builder.writeTimeout(60, TimeUnit.SECONDS);
    // With redirects off, a 3xx reply reaches the caller as it is, and NetworkCall then treats it
    // as a failure because it lies outside 200-299.
    builder.followRedirects(false);
    builder.followSslRedirects(false);
    // Application interceptors run in the order added, so the logger sees each request before the
    // interceptors after it have changed it.
    builder.addInterceptor(getLoggingIntercept());
    builder.addInterceptor(new AddCookiesInterceptor());
    builder.addInterceptor(new ReceivedCookiesInterceptor());

    // Both clients read the base URL once, here, so a changed Configurations value takes effect
    // only after clearInstance and the next getInstance.
    networkClient =
        new Retrofit.Builder()
            .baseUrl(Configurations.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(builder.build())
            .build();

    networkClientString =
        new Retrofit.Builder()
            .baseUrl(Configurations.getBaseUrl())
            .addConverterFactory(new ToStringConverterFactory())
            .client(builder.build())
            .build();

    services = networkClient.create(ApiServices.class);
    servicesString = networkClientString.create(ApiServices.class);
  }

  public static synchronized Network getInstance() {
    if (instance == null) instance = new Network();
    return instance;
  }

  /**
   * Drops the singleton; the next getInstance builds new clients and services from scratch.
   */
  public static void clearInstance() {
    instance = null;
  }

  public static ApiServices apis() {
    return getInstance().getApiServices();
  }

  public static ApiServices apisString() {
    return getInstance().getApiServicesString();
  }

  public ApiServices getApiServices() {
    return services;
  }

  /**
   * Gives parseErrorResponse the Gson client, so error bodies go through the same converter setup
   * as successful ones.
   */
  public static Retrofit getNetworkClient() {
    if (instance == null) getInstance();
    return getInstance().networkClient;
  }

  private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
    final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];

    return new TrustManager[] {
      new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType)
            throws CertificateException {
          originalTrustManager.checkClientTrusted(certs, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType)
            throws CertificateException {
          originalTrustManager.checkServerTrusted(certs, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return originalTrustManager.getAcceptedIssuers();
        }
      }
    };
  }

  /**
   * Tries the Gson converter on the error body first and stamps the HTTP code on the result. It
   * fills in a fixed retry message when the parsed message is missing or blank. If anything in
   * that path throws, a fresh BaseResponse carries the code and the raw error text instead, or the
   * exceptionInErrorResponse string when reading the text fails. A blank result is replaced by a
   * message built around app_name.
   */
  public static BaseResponse parseErrorResponse(Response response) {
    try {
      Network.getInstance();
      Converter<ResponseBody, BaseResponse> converter =
          getNetworkClient().responseBodyConverter(BaseResponse.class, new Annotation[0]);
      BaseResponse baseResponse = converter.convert(response.errorBody());
      baseResponse.setCode(response.code());
      if (baseResponse.getMessage() == null || baseResponse.getMessage().equalsIgnoreCase("")) {
        baseResponse.setMessage("Unable to communicate with acme server, please try again.");
      }
      return baseResponse;

    } catch (Exception e) {
      BaseResponse baseResponse = new BaseResponse();
      baseResponse.setCode(response.code());
      String output;
      try {
        output = response.errorBody().string();
      } catch (Exception ex) {
        output = MainApplication.getAppContext().getString(R.string.exceptionInErrorResponse);
      }
      baseResponse.setMessage(
          (output == null || output.trim().equalsIgnoreCase(""))
              ? "Unable to communicate with "
                  + MainApplication.getAppContext().getString(R.string.app_name)
                  + " server, try again."
              : output);

      return baseResponse;
    }
  }

  public Interceptor getLoggingIntercept() {
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(s -> Log.d("TAG", s));
    // A debuggable build writes full headers and bodies to logcat under "TAG"; a release build
    // writes nothing, as they carry passwords and session cookies.
    boolean debuggable =
        (MainApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    interceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    return interceptor;
  }

  public ApiServices getApiServicesString() {
    return servicesString;
  }
}
