/*
 * Adds one scanned icon to the app grid and sets the progress bar to the share of icons shown so
 * far.
 */
package com.calsavik.batterydoctor.activity

import android.graphics.drawable.Drawable
import android.widget.ProgressBar
import com.calsavik.batterydoctor.R

class ProgressUpdateRunnable(
    private val holder: PowerSaveScanListener,
    val icon: Drawable,
    val total: Int,
) : Runnable {
    override fun run() {
        val adapter = holder.activity.appGridAdapter
        if (adapter != null) {
            adapter.addLastItem(icon)
            val currentSize = adapter.itemCount
            val progressBar = holder.activity.findViewById<ProgressBar>(R.id.progressBar)
            // For example, 3 items out of a total of 12 gives 300 / 12 = 25 percent.
            progressBar.progress = (currentSize * 100f / total).toInt()
        }
    }
}
