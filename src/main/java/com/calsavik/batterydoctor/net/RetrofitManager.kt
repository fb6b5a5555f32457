/*
 * Builds Retrofit instances on top of the OkHttp3Util clients, with RxJava2 call adapters so that
 * service methods return observables. The ad and download getters store their first instance and
 * on later calls derive a new one with the given base URL and a fresh client, leaving the stored
 * instance as it is. The API getter builds one instance with Gson conversion and returns that same
 * instance from then on.
 */
package com.calsavik.batterydoctor.net

import com.calsavik.batterydoctor.net.progress.ProgressCallback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {

    private var apiRetrofit: Retrofit? = null

    /**
     * 广告请求retrofit
     */
    private var mAdRequestRetrofit: Retrofit? = null
    /**
     * No converter is added, so ad service methods must use Retrofit's built-in types such as
     * ResponseBody.
     */
    fun getAdRequestRetrofit(url: String): Retrofit {
        if (mAdRequestRetrofit == null) {
            mAdRequestRetrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttp3Util.getAdRequestOkHttpClient())
                    .build()
            return mAdRequestRetrofit!!
        }
        // 基于已有实例新建 retrofit，不替换保存的实例
        return mAdRequestRetrofit!!.newBuilder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttp3Util.getAdRequestOkHttpClient())
                .build()
    }


    /**
     * 下载retrofit
     */
    private var mDownloadRetrofit: Retrofit? = null
    /**
     * Each call gets a client carrying this listener, so progress is reported to the listener
     * passed in that call.
     */
    fun getDownloadRetrofit(url: String, listener: ProgressCallback): Retrofit {
        if (mDownloadRetrofit == null) {
            mDownloadRetrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttp3Util.getDownloadOkHttpClient(listener))
                    .build()
            return mDownloadRetrofit!!
        }
        // 基于已有实例新建 retrofit，不替换保存的实例
        return mDownloadRetrofit!!.newBuilder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttp3Util.getDownloadOkHttpClient(listener))
                .build()
    }

    /**
     * The url is used only on the first call; later calls return the stored instance and ignore
     * it.
     */
    fun getApiRetrofit(url: String): Retrofit {

        if (apiRetrofit == null) {

            apiRetrofit = Retrofit.Builder()
                .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GsonHolder.INSTANCE.gson))
                    .client(OkHttp3Util.getMOkHttpClient())
                    .build()
        }
        return apiRetrofit!!
    }
}
