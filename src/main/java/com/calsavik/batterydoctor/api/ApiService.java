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
    Observable<ResponseBody> getAppUpdate(@Path("versionCode") int p1,
                      @Path("appUpdateKey") @NotNull String p2, @Path("channelName") @NotNull String p3);

    @Headers("Cache-Control: no-cache")
    @GET("http://api.push-service.example/v3/pushmsg/CLIENT_ID/dl?clientid=CLIENT_ID")
    @NotNull
    Observable<ResponseBody> getPushMessage(@Query("v") @NotNull String p1);

    @GET
    @NotNull
    @Streaming
    Observable<Response<ResponseBody>> downloadFile(@Header("Range") @NotNull String p1,
                         @retrofit2.http.Url @NotNull String p2);

    @Headers("Cache-Control: no-cache")
    @GET("AndroidApp/ConfigParam.html")
    @NotNull
    Observable<ResponseBody> getConfigParam(@Query("package") @NotNull String p1,
                        @Query("v") @NotNull String p2, @Query("qid") @NotNull String p3);

    @GET("weather/newindex.html")
    @NotNull
    Observable<ResponseBody> getWeather(@Query("location") @NotNull String p1,
                    @Query("package") @NotNull String p2, @Query("v") @NotNull String p3, @Query("qid") @NotNull String p4);

    @GET("http://api.app-vendor.example/section/adlist/CLIENT_ID.html")
    @NotNull
    Observable<ResponseBody> getAdList(@Query("v") @NotNull String p1);

    @GET("v3/parameters/APP_ID/info?")
    @NotNull
    Observable<ResponseBody> getParameters(@Query("clientid") @NotNull String p1,
                       @Query("v") @NotNull String p2);

    @GET("weather/newindex.html")
    @NotNull
    Observable<ResponseBody> getWeatherByIp(@Query("ip") @NotNull String p1,
                        @Query("package") @NotNull String p2, @Query("v") @NotNull String p3, @Query("qid") @NotNull String p4);
}
