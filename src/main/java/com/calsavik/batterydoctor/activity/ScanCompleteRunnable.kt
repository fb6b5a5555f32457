/*
 * Starts the result phase once the scan ends: it swaps the scan view for the success view, plays
 * its animation and, after 300 ms, begins the cleaning loop.
 */
package com.calsavik.batterydoctor.activity

import android.content.pm.PackageInfo
import android.os.Handler
import android.view.View
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.widget.PowerSaveScanView
import com.calsavik.batterydoctor.widget.SuccessView
import kotlin.jvm.internal.Ref

class ScanCompleteRunnable(val holder: PowerSaveScanListener, val packageInfoList: List<PackageInfo>) : Runnable {
    override fun run() {
        val scanView = holder.activity.findViewById<PowerSaveScanView>(R.id.scanView)
        scanView?.visibility = View.GONE
        val successView = holder.activity.findViewById<SuccessView>(R.id.successView)
        successView?.visibility = View.VISIBLE
        holder.activity.findViewById<SuccessView>(R.id.successView)?.startAnim()
        // Handler() binds to the current thread's Looper, which is the UI thread here because this
        // runs through runOnUiThread; the Ref wrapper lets every loop step post to, and finally
        // clear, the same handler.
        val handlerRef = Ref.ObjectRef<Any>()
        handlerRef.element = Handler()
        val postTask: Runnable = ResultPostRunnable(this, handlerRef)
        (handlerRef.element as Handler).postDelayed(postTask, 300)
    }
}
