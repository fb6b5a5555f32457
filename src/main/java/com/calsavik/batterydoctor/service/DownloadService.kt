/*
 * A client binds, takes the service from DownloadBinder and calls startDownload with a URL, a
 * target path and a FileCallback. A null or empty URL fails at once. Otherwise onStart fires on
 * the caller's thread, ApiClient fetches into the path and DownloadProgress waits for the final
 * event. Results from the download side are posted to the main looper, so onComplete and any later
 * onError run on the main thread.
 */
package com.calsavik.batterydoctor.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.calsavik.batterydoctor.api2.ApiClient
import com.calsavik.batterydoctor.net.progress.FileCallback
import com.calsavik.batterydoctor.net.progress.ProgressCallback
import java.io.File

/**
 * Bound service that downloads a file (the update APK) to a path through ApiClient and reports the
 * saved file, or the failure, to a FileCallback on the main thread.
 */
class DownloadService : Service() {

    private val binder = DownloadBinder()
    /**
     * Bound to the main looper, so results raised on the download thread reach the callback on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    inner class DownloadBinder : Binder() {
        fun getService(): DownloadService = this@DownloadService
    }

    override fun onBind(intent: Intent?): IBinder = binder

    fun startDownload(url: String?, path: String, callback: FileCallback) {
        if (url.isNullOrEmpty()) {
            callback.onError()
            return
        }
        callback.onStart()
        ApiClient().startDownload(System.currentTimeMillis(), url, path, DownloadProgress(File(path), callback))
    }

    /**
     * Progress arrives on the download thread. The end of the body means the file is complete; an
     * answer that was not saved (an error status) leaves no file. onConnectionLost comes only from a
     * connection lost while reading.
     */
    private inner class DownloadProgress(private val file: File, private val callback: FileCallback) : ProgressCallback {
        override fun onConnectionLost() {
            handler.post { callback.onError() }
        }

        override fun onProgress(current: Long, total: Long, done: Boolean) {
            // Only the final event leads to a result, and the file's existence is checked on the
            // main thread just before onComplete.
            if (done) {
                handler.post { if (file.exists()) callback.onComplete(file) else callback.onError() }
            }
        }
    }
}
