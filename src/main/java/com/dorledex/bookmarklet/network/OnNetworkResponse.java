/*
 * Receives the outcome of a NetworkCall: onSuccess gets the raw 2xx Response, and onFailure gets a
 * BaseResponse built from the error, each with the tag given to setTag.
 */
package com.dorledex.bookmarklet.network;

import com.dorledex.bookmarklet.network.serializers.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public interface OnNetworkResponse {

  void onSuccess(Call call, Response response, Object tag);

  void onFailure(Call call, BaseResponse response, Object tag);
}
