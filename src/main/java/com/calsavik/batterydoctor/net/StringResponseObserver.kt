/*
 * Turns an RxJava observer of a ResponseBody into two callbacks. onNext passes the body text to
 * onSuccess, and onError passes -9999 and the exception message to onFailure and logs them. cancel
 * disposes the stored subscription.
 */
package com.calsavik.batterydoctor.net

import com.calsavik.batterydoctor.util.logError
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

abstract class StringResponseObserver : Observer<ResponseBody> {

    private val tag: String = StringResponseObserver::class.java.simpleName
    private var disposable: Disposable? = null

    fun cancel() {
        disposable?.dispose()
    }

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: ResponseBody) {
        // string() reads the whole body into memory and closes it.
        onSuccess(t.string())
    }

    override fun onError(e: Throwable) {
        onFailure(-9999, e.message.toString())
        logError("$tag--error-->", e.message.toString())
    }

    protected abstract fun onSuccess(retString: String)

    protected abstract fun onFailure(code: Int, msg: String)
}
