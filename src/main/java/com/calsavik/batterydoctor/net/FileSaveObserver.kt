package com.calsavik.batterydoctor.net

import com.calsavik.batterydoctor.util.writeToFile
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import okio.appendingSink
import okio.buffer
import retrofit2.Response
import java.io.File
import java.net.HttpURLConnection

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
     * produce no result. A 206 answers the request's Range, which starts at the bytes already in
     * path, so it is appended; a full answer replaces the file.
     */
    override fun onNext(t: Response<ResponseBody>) {
        if (t.isSuccessful) {
            t.body()?.let {
                if (t.code() == HttpURLConnection.HTTP_PARTIAL) File(path).appendingSink().buffer().use { sink -> sink.writeAll(it.source()) }
                else it.writeToFile(path)
            }
        }
    }

    override fun onError(e: Throwable) {
    }
}
