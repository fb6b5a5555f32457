/*
 * Builds ApiService clients from RetrofitManager and subscribes response streams on RxJava
 * schedulers. The three factories differ only in which RetrofitManager builder they call, and the
 * download one also takes a progress callback. All three share one base URL.
 */
package com.calsavik.batterydoctor.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calsavik.batterydoctor.api.ApiService
import com.calsavik.batterydoctor.api2.ApiClient
import com.calsavik.batterydoctor.net.RetrofitManager
import com.calsavik.batterydoctor.net.progress.ProgressCallback
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

fun ApiClient.getApi(): ApiService {
    return RetrofitManager.getApiRetrofit("https://api.service.example/").create(ApiService::class.java)
}

fun ApiClient.getDownloadApi(listener: ProgressCallback): ApiService {
    return RetrofitManager.getDownloadRetrofit("https://api.service.example/",listener).create(ApiService::class.java)
}

fun ApiClient.getAdApi(): ApiService {
    return RetrofitManager.getAdRequestRetrofit("https://api.service.example/").create(ApiService::class.java)
}

fun Observable<ResponseBody>.subscribeOnIoObserveMain(observer:Observer<ResponseBody>) {
    // Work runs on the IO pool and the observer's callbacks run on the main thread, so the
    // observer may update views.
    this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
}

fun Observable<Response<ResponseBody>>.subscribeOnIo(observer:Observer<Response<ResponseBody>>) {
    // Callbacks also stay on the IO pool, so the observer must not touch views directly.
    this.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer)
}

/**
 * The answer's JSON object: text around its outermost braces (padding, a byte-order mark, a
 * callback wrapper) is cut off; text without braces comes back trimmed.
 */
fun trimResponse(response: String): String {
    // For cb({"a":1}); the first brace is at index 3 and the last at index 9, so substring(3, 10)
    // keeps {"a":1}.
    val start = response.indexOf('{')
    val end = response.lastIndexOf('}')
    return if (start >= 0 && end > start) response.substring(start, end + 1) else response.trim()
}

/**
 * Opens url in the browser the system picks.
 */
fun Context.openBrowser(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
