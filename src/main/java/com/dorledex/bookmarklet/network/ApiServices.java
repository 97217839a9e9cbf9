/*
 * Declares the server endpoints as a Retrofit interface. Network builds two implementations of it:
 * one parses bodies through Gson, the other through a string converter. Each method only builds a
 * Call that still has to be enqueued, as NetworkCall does, and paths resolve against the
 * configured base URL.
 */
package com.dorledex.bookmarklet.network;

import com.dorledex.bookmarklet.network.serializers.GoogleSigInResponse;
import com.dorledex.bookmarklet.network.serializers.LoginResponse;
import com.dorledex.bookmarklet.network.serializers.TokenResponse;
import com.dorledex.bookmarklet.network.serializers.requestbody.LoginPojo;
import com.dorledex.bookmarklet.network.serializers.requestbody.SignUpPojo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiServices {
  /**
   * Sends ws as a form field, while logout sends the same name as a query parameter.
   */
  @FormUrlEncoded
  @POST("login/get_token")
  Call<TokenResponse> getToken(@Field("ws") String urlPath);

  @Headers("Content-Type: application/json")
  @POST("login/login")
  Call<LoginResponse> login(@Body LoginPojo loginBody);

  @Headers("Content-Type: application/json")
  @POST("login/signup")
  Call<LoginResponse> signUp(@Body SignUpPojo signUpPojo);

  /**
   * Same endpoint as login, with the reply parsed as GoogleSigInResponse instead of LoginResponse;
   * signUpWithGoogleToken pairs with signUp the same way.
   */
  @Headers("Content-Type: application/json")
  @POST("login/login")
  Call<GoogleSigInResponse> loginWithGoogleToken(@Body LoginPojo loginBody);

  @Headers("Content-Type: application/json")
  @POST("login/signup")
  Call<GoogleSigInResponse> signUpWithGoogleToken(@Body SignUpPojo signUpPojo);

  @Multipart
  @POST("media/upload")
  public Call<String> upload(
      @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);

  @GET("login/logout")
  Call<Void> logout(@Query("ws") String ws);

  @GET
  Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
