/*
 * Runs one Retrofit call asynchronously and reports its outcome through the OnNetworkResponse
 * callback. A caller chains make(), enque and setCallback, optionally setTag and autoLoadigCancel,
 * and then execute; request and callback must be set before execute. In every outcome the optional
 * Loading is closed first. The tag is passed back unchanged, so one handler can tell several calls
 * apart.
 */
package com.dorledex.bookmarklet.network;

import com.google.gson.stream.MalformedJsonException;
import com.dorledex.bookmarklet.R;
import com.dorledex.bookmarklet.app.MainApplication;
import com.dorledex.bookmarklet.network.serializers.BaseResponse;
import com.dorledex.bookmarklet.utils.Loading;
import com.dorledex.bookmarklet.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkCall {
  private Loading loading;
  private Call request;
  private OnNetworkResponse callback;
  private Object taggedObject;

  private NetworkCall() {}

  public NetworkCall setCallback(OnNetworkResponse callback) {
    this.callback = callback;
    return this;
  }

  public NetworkCall enque(Call request) {
    this.request = request;
    return this;
  }

  public NetworkCall setTag(Object taggedObject) {
    this.taggedObject = taggedObject;
    return this;
  }

  public NetworkCall autoLoadigCancel(Loading loading) {
    this.loading = loading;
    return this;
  }

  /**
   * Retrofit on Android delivers both methods below on the main thread, so the loading view and
   * the callbacks may touch the UI.
   */
  public NetworkCall execute() {

    request.enqueue(
        new Callback() {

          @Override
          public void onResponse(Call call, Response response) {
            cancelLoading();

            // Codes 200-299 go to onSuccess with the raw Response; the body is left for the caller
            // to read.
            if (ResponseCode.isBetweenSuccessRange(response.code())) {
              callback.onSuccess(call, response, taggedObject);
            } else if (response.code() == ResponseCode.FORBIDDEN) {
              // A 403 resets the application and calls neither callback method, so the caller
              // never hears back about this request.
              MainApplication.resetApplication();
            } else {

              try {
                // If building the error itself throws, the generic exceptionInErrorResponse text
                // is sent instead, so onFailure still runs once.
                callback.onFailure(call, Network.parseErrorResponse(response), taggedObject);
              } catch (Exception ex) {
                callback.onFailure(
                    call,
                    new BaseResponse(
                        MainApplication.getAppContext()
                            .getString(R.string.exceptionInErrorResponse)),
                    taggedObject);
              }
            }
          }

          @Override
          public void onFailure(Call call, Throwable throwable) {

            cancelLoading();

            BaseResponse response;
            if (throwable != null) {

              // The first matching check wins, in this order: timeout, refused connection,
              // malformed JSON, then SSL. The SSL check looks at the throwable itself rather than
              // going through Utils.isCause.
              if (Utils.isCause(SocketTimeoutException.class, throwable))
                response =
                    new BaseResponse(
                        MainApplication.getAppContext().getString(R.string.timeout));
              else if (Utils.isCause(ConnectException.class, throwable))
                response =
                    new BaseResponse(
                        MainApplication.getAppContext().getString(R.string.connectException));
              else if (Utils.isCause(MalformedJsonException.class, throwable))
                response =
                    new BaseResponse(
                        MainApplication.getAppContext().getString(R.string.invalid_data));
              else if (throwable instanceof SSLHandshakeException
                  || throwable instanceof SSLException) {
                response =
                    new BaseResponse(MainApplication.getAppContext().getString(R.string.ssl));
              } else {
                response =
                    new BaseResponse(
                        MainApplication.getAppContext().getString(R.string.somethingwentwrong));
              }

              callback.onFailure(call, response, taggedObject);
            } else {
              response =
                  new BaseResponse(
                      MainApplication.getAppContext().getString(R.string.somethingwentwrong));
              callback.onFailure(call, response, taggedObject);
            }
          }
        });
    return this;
  }

  /**
   * Only cancels a Loading that is still visible, leaving alone one that is already closed.
   */
  private void cancelLoading() {
    if (loading != null && loading.isVisible()) {
      loading.cancel();
    }
  }

  /**
   * Each call returns a new builder, so no state is shared between requests.
   */
  public static synchronized NetworkCall make() {
    return new NetworkCall();
  }
}
