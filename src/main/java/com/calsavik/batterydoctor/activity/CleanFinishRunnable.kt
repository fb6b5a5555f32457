/*
 * Runs when a cleanup finishes: it stores the current time as the last quicken time, sets the scan
 * label to a completion message, hides the clean box, shows the success box and starts its
 * animation. It changes views, so it has to run on the UI thread.
 */
package com.calsavik.batterydoctor.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.battery.AppSettings
import com.calsavik.batterydoctor.widget.SuccessView

class CleanFinishRunnable(private val activity: PhoneQuickenActivity) : Runnable {
    override fun run() {
        AppSettings.lastQuickenTime = System.currentTimeMillis()
        val scanText = activity.findViewById<TextView>(R.id.scanText)
        scanText.text = "清理完成"
        val cleanBox = activity.findViewById<LinearLayout>(R.id.cleanBox)
        cleanBox.visibility = View.GONE
        val successBox = activity.findViewById<LinearLayout>(R.id.successBox)
        successBox.visibility = View.VISIBLE
        val successView = activity.findViewById<SuccessView>(R.id.successView)
        successView.startAnim()
    }
}
