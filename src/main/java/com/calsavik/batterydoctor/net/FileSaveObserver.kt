package com.calsavik.batterydoctor.net

import com.calsavik.batterydoctor.util.FileUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import retrofit2.Response

class FileSaveObserver(private var path: String) : Observer<Response<ResponseBody>> {

    private val tag: String = FileSaveObserver::class.java.simpleName
    private var disposable: Disposable? = null

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    /**
     * Only successful responses with a body are written to path. Failed statuses and errors
     * produce no result.
     */
    override fun onNext(t: Response<ResponseBody>) {
        if (t.isSuccessful) {
            t.body()?.let { FileUtils.saveToFile(it, path) }
        }
    }

    override fun onError(e: Throwable) {
    }
}
