/*
 * Turns an RxJava stream of response bodies into text callbacks and, while the request runs,
 * samples device-wide traffic once a second to detect a slow network. onSubscribe stores the
 * disposable and starts a Timer that runs the inner task, which compares TrafficStats totals
 * between ticks. onNext passes the body text to onSuccess. onError reports -9999 and then runs
 * onComplete, which calls onNetworkBad if the latest tick flagged low speed and stops the timer.
 * cancelObserve stops everything without calling any callback.
 */
package com.calsavik.batterydoctor.net

import android.net.TrafficStats
import android.os.Handler
import com.calsavik.batterydoctor.util.logError
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

abstract class AdRequestObserver : Observer<ResponseBody> {
    private val mTag: String = AdRequestObserver::class.java.simpleName
    private var disposable: Disposable? = null
    private var timer: Timer? = null
    private var task: AdRequestTask? = null

    fun cancelObserve() {
        disposable?.dispose()
        // The traffic check stops with the observation.
        timer?.cancel()
        timer = null
    }

    override fun onComplete() {
        // lowSpeed is cleared at the start of every tick, so only the most recent tick's result
        // decides whether onNetworkBad runs.
        if (task?.lowSpeed!!) {
            onNetworkBad()
        }
        timer?.cancel()
        timer = null
        if (task != null) {
            task = null
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        if (task == null) {
            task = AdRequestTask()
        }
        if (timer == null) {
            timer = Timer()
            // The first sample runs at once and then every 1000 ms, so each byte difference is a
            // per-second rate.
            timer!!.scheduleAtFixedRate(task, 0L, 1000L)
        }
    }

    override fun onNext(t: ResponseBody) {
        onSuccess(t.string())
    }

    override fun onError(e: Throwable) {
        onError(-9999, e.message.toString())
        logError("$mTag--error-->", e.message.toString())
        onComplete()
    }

    protected abstract fun onSuccess(retString: String)

    protected abstract fun onError(state: Int, msg: String)

    protected abstract fun onNetworkBad()

    inner class AdRequestTask : TimerTask() {

        @JvmField
        val observer: AdRequestObserver = this@AdRequestObserver

        private val handler = Handler()
        private var lastTotalBytes = 0L
        var firstRun = true
        var lowSpeed = false
            private set
        private var lowSpeedCount = 0
        private var lastSpeed: Double = 1.0

        private val speedFormat: DecimalFormat = DecimalFormat("0.00")

        override fun run() {
            lowSpeed = false
            val currentTotalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()
            if (firstRun) {
                firstRun = false
                // The first tick uses its own reading as the baseline, so its difference is 0 and
                // counts as low.
                lastTotalBytes = currentTotalBytes
            }
            val totalByteDiff = currentTotalBytes - lastTotalBytes
            // Multiplying and dividing by 1000 cancels, so speed is the bytes since the previous
            // tick; 10240 bytes is 10 KiB, under the 20 KiB threshold.
            val speed = (1000L * totalByteDiff / 1000L).toDouble()
            lastTotalBytes = currentTotalBytes

            // 如果在一段时间（4秒）内 一直是 低速状态，说明网络状况不好
            if (speed / 1024 < 20 && lastSpeed / 1024 < 20) {
                lowSpeedCount++
            } else {
                lowSpeedCount = 0
            }

            lastSpeed = speed

            // Four low pairs in a row set the flag and restart the count, so another four are
            // needed to flag again.
            if (lowSpeedCount >= 4) {
                lowSpeed = true
                lowSpeedCount = 0
            }

            if (lowSpeed) {
                handler.post(
                        ErrorRunnable(this)
                )
            }
        }
    }
}
