package com.calsavik.batterydoctor.api;

import d.b.a.d_2;

import io.reactivex.x;

import okhttp3.V;

import retrofit2.b.f;
import retrofit2.b.i;
import retrofit2.b.k;
import retrofit2.b.s;
import retrofit2.b.t;
import retrofit2.b.w;
import retrofit2.u;

public interface ApiService {
    @k("Cache-Control: no-cache")
    @f("http://app.update-service.example/updateapp/get/{versionCode}/{appUpdateKey}/{channelName}")
    @d_2
    x<V> getAppUpdate(@s("versionCode") int p1,
                      @s("appUpdateKey") @d_2 String p2, @s("channelName") @d_2 String p3);

    @k("Cache-Control: no-cache")
    @f("http://api.push-service.example/v3/pushmsg/CLIENT_ID/dl?clientid=CLIENT_ID")
    @d_2
    x<V> getPushMessage(@t("v") @d_2 String p1);

    @f
    @d_2
    @w
    x<u<V>> downloadFile(@i("Range") @d_2 String p1,
                         @retrofit2.b.x @d_2 String p2);

    @k("Cache-Control: no-cache")
    @f("AndroidApp/ConfigParam.html")
    @d_2
    x<V> getConfigParam(@t("package") @d_2 String p1,
                        @t("v") @d_2 String p2, @t("qid") @d_2 String p3);

    @f("weather/newindex.html")
    @d_2
    x<V> getWeather(@t("location") @d_2 String p1,
                    @t("package") @d_2 String p2, @t("v") @d_2 String p3, @t("qid") @d_2 String p4);

    @f("http://api.app-vendor.example/section/adlist/CLIENT_ID.html")
    @d_2
    x<V> getAdList(@t("v") @d_2 String p1);

    @f("v3/parameters/APP_ID/info?")
    @d_2
    x<V> getParameters(@t("clientid") @d_2 String p1,
                       @t("v") @d_2 String p2);

    @f("weather/newindex.html")
    @d_2
    x<V> getWeatherByIp(@t("ip") @d_2 String p1,
                        @t("package") @d_2 String p2, @t("v") @d_2 String p3, @t("qid") @d_2 String p4);
}
