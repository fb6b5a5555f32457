/*
 * Builds and keeps the OkHttp clients used for API, ad and download requests. The API client is
 * built once with a 200 MB disk cache in the app cache directory and with CacheInterceptor as both
 * application and network interceptor, and it can be swapped through setMOkHttpClient. The ad and
 * download getters keep a base client and return new clients derived from it with the same
 * timeouts. These derived clients share the base client's connection pool and dispatcher.
 */
package com.calsavik.batterydoctor.net

import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.net.progress.ProgressCallback
import com.calsavik.batterydoctor.net.progress.ProgressResponseBody
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import com.calsavik.batterydoctor.util.isNetworkAvailable
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Get OkHttpClient instance.
 */
object OkHttp3Util {

    /**
     * Stays null until the first getMOkHttpClient call or an explicit set; setting null makes the
     * next get build a fresh cached client.
     */
    private var mOkHttpClient: OkHttpClient? = null
    /**
     * 下载okhttpclient
     */
    private var mDownloadOkHttpClient: OkHttpClient? = null
    /**
     * The first call builds and stores a client without listener. Every call derives a new client
     * from it with this listener's DownloadInterceptor only.
     */
    fun getDownloadOkHttpClient(listener: ProgressCallback): OkHttpClient {
        if (mDownloadOkHttpClient == null) {
            mDownloadOkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
        }
        // 基于已有实例新建 client，不替换保存的实例
        return mDownloadOkHttpClient!!.newBuilder()
                .addInterceptor(DownloadInterceptor(listener))
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
    }

    /**
     * 广告请求okhttpclient
     */
    private var AdRequestOkHttpClient: OkHttpClient? = null
    fun getAdRequestOkHttpClient(): OkHttpClient {
        if (AdRequestOkHttpClient == null) {
            AdRequestOkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
            // Only the first call returns the stored client itself; every later call returns a new
            // client derived from it.
            return AdRequestOkHttpClient!!
        }
        // 基于已有实例新建 client，不替换保存的实例
        return AdRequestOkHttpClient!!.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
    }

    fun setMOkHttpClient(client: OkHttpClient?) {
        mOkHttpClient = client
    }

    fun getMOkHttpClient(): OkHttpClient? {

        if (mOkHttpClient == null) {
            //setup cache，200M
            val cacheDirectory = File(KingApp.instance.cacheDir, "batteryCache")
            // 200 * 1024 * 1024 = 209715200 bytes, which still fits in an Int before toLong.
            val cacheSize = (200 * 1024 * 1024).toLong()
            val cache = Cache(cacheDirectory, cacheSize)
            mOkHttpClient = OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(CacheInterceptor())
                    .addNetworkInterceptor(CacheInterceptor())
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()

            // Allows at most 64 concurrent requests in total and 10 per host on this client's
            // dispatcher.
            mOkHttpClient?.dispatcher()!!.maxRequests = 64
            mOkHttpClient?.dispatcher()!!.maxRequestsPerHost = 10
        }
        return mOkHttpClient
    }

    class CacheInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain?): Response {
            var request = chain!!.request()

            val isNet = KingApp.instance.isNetworkAvailable()

            if (!isNet) {
                //无网络下强制使用缓存
                request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
            }

            val response = chain.proceed(request)
            var responseBuilder: Response.Builder
            var cacheControl: String

            //如果有网络，根据接口策略返回缓存或者网络数据
            if (isNet) {
                cacheControl = response.header("Cache-Control") ?: "no-cache"
                responseBuilder = response.newBuilder()
            } else {
                // 60 * 60 * 24 * 28 = 2419200 seconds.
                val maxStale = 60 * 60 * 24 * 28 // 四周
                responseBuilder = response.newBuilder()
                cacheControl = "public, only-if-cached, max-stale=$maxStale"
            }
            return responseBuilder
                .header("Cache-Control", cacheControl)
                .removeHeader("Pragma")
                    .build()
        }

    }

    /**
     * Replaces each response body with a ProgressResponseBody built from it and the listener;
     * status and headers are kept unchanged.
     */
    class DownloadInterceptor(private val listener: ProgressCallback) : Interceptor {
        override fun intercept(chain: Interceptor.Chain?): Response {
            val response = chain!!.proceed(chain.request())
            val body = response.body()!!
            return response.newBuilder().body(ProgressResponseBody(body, listener)).build()
        }
    }

}
