/*
 * Retrofit interface that declares the app's HTTP GET calls, each returning an RxJava Observable,
 * so no request is sent until it is subscribed. Absolute URLs in the annotations bypass the base
 * URL, while relative paths are resolved against the Retrofit instance's base URL. The no-cache
 * header asks that the network be used rather than a stored response.
 */
package com.calsavik.batterydoctor.api;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.Response;

public interface ApiService {
    @Headers("Cache-Control: no-cache")
    @GET("http://app.update-service.example/updateapp/get/{versionCode}/{appUpdateKey}/{channelName}")
    @NotNull
    Observable<ResponseBody> getAppUpdate(@Path("versionCode") int versionCode,
                      @Path("appUpdateKey") @NotNull String appUpdateKey, @Path("channelName") @NotNull String channelName);

    @Headers("Cache-Control: no-cache")
    @GET("http://api.push-service.example/v3/pushmsg/CLIENT_ID/dl?clientid=CLIENT_ID")
    @NotNull
    Observable<ResponseBody> getPushMessage(@Query("v") @NotNull String version);

    @GET
    @NotNull
    @Streaming
    Observable<Response<ResponseBody>> downloadFile(@Header("Range") @NotNull String range,
                         @retrofit2.http.Url @NotNull String url);

    @Headers("Cache-Control: no-cache")
    @GET("AndroidApp/ConfigParam.html")
    @NotNull
    Observable<ResponseBody> getConfigParam(@Query("package") @NotNull String packageName,
                        @Query("v") @NotNull String version, @Query("qid") @NotNull String channel);

    @GET("weather/newindex.html")
    @NotNull
    Observable<ResponseBody> getWeather(@Query("location") @NotNull String location,
                    @Query("package") @NotNull String packageName, @Query("v") @NotNull String version, @Query("qid") @NotNull String channel);

    @GET("http://api.app-vendor.example/section/adlist/CLIENT_ID.html")
    @NotNull
    Observable<ResponseBody> getAdList(@Query("v") @NotNull String version);

    @GET("v3/parameters/APP_ID/info?")
    @NotNull
    Observable<ResponseBody> getParameters(@Query("clientid") @NotNull String clientId,
                       @Query("v") @NotNull String version);

    /**
     * Same endpoint as getWeather, but the location is taken from an ip query parameter instead of
     * a location parameter.
     */
    @GET("weather/newindex.html")
    @NotNull
    Observable<ResponseBody> getWeatherByIp(@Query("ip") @NotNull String ip,
                        @Query("package") @NotNull String packageName, @Query("v") @NotNull String version, @Query("qid") @NotNull String channel);
}
