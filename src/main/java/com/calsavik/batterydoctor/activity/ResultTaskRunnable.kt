/*
 * Runs one step of the power-save result phase on the UI thread. While the app grid still has
 * items, it cleans the package of the last item, removes that item and posts the
 * ResultPostRunnable again after 150 ms, so the grid empties one item at a time. Once it is empty,
 * it shows a small native ad if one is available, reports how many apps were optimized, hides the
 * progress box, halves the screen brightness and fills in the estimated remaining time.
 */
package com.calsavik.batterydoctor.activity

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ads.AdUtil
import com.calsavik.batterydoctor.battery.BatteryInfo
import com.calsavik.batterydoctor.battery.CacheCleaner
import kotlin.jvm.internal.Ref

class ResultTaskRunnable(private val holder: ResultPostRunnable) : Runnable {

    override fun run() {
        val outerClass = holder.holder.holder.activity
        val adapter = outerClass.appGridAdapter
        if (adapter != null) {
            val hasItems = adapter.mDatas!!.isNotEmpty()
            if (hasItems) {
                // The grid index picks the package, so this needs the grid items to be in the same
                // order as packageInfoList.
                val lastIndex = adapter.itemCount - 1
                val packageName = (holder.holder.packageInfoList[lastIndex]).packageName
                CacheCleaner.instance.cleanPackage(packageName)
                adapter.removeItem(adapter.itemCount - 1)
                val handlerRef: Ref.ObjectRef<Any> = holder.handlerRef
                (handlerRef.element as Handler).postDelayed(holder, 150)
            } else {
                val adView = AdUtil.getInstance().showSmallNative()
                if (adView != null) {
                    holder.holder.holder.activity.findViewById<FrameLayout>(R.id.resultNativeTwo).addView(adView)
                    adView.render()
                }
                val tipTextView = holder.holder.holder.activity.findViewById<TextView>(R.id.leftTimeTip)
                tipTextView.text = "优化" + holder.holder.packageInfoList.size + "个应用"
                val progressBox = holder.holder.holder.activity.findViewById<LinearLayout>(R.id.progressBarBox)
                progressBox.visibility = View.GONE

                BatteryInfo.resetBrightnessMode(holder.holder.holder.activity)

                val batteryInfo = BatteryInfo
                // Halves the current brightness and truncates the result, e.g. 201 becomes 100.
                val brightness = (batteryInfo.getScreenBrightness(holder.holder.holder.activity) * 0.5f).toInt()
                batteryInfo.setBrightness(holder.holder.holder.activity, brightness)

                val hourTextView = holder.holder.holder.activity.findViewById<TextView>(R.id.leftHour)
                hourTextView.text = batteryInfo.getEstimatedScreenTime(holder.holder.holder.activity).toString()
                val minuteTextView = holder.holder.holder.activity.findViewById<TextView>(R.id.leftMinute)
                minuteTextView.text = batteryInfo.getScreenUsageMinutes(holder.holder.holder.activity).toString()
                // Removes any pending post of the loop runnable from the shared handler, which
                // ends the chain.
                val handlerRef: Ref.ObjectRef<Any> = holder.handlerRef
                (handlerRef.element as Handler).removeCallbacks(holder)
            }
        }
    }
}
