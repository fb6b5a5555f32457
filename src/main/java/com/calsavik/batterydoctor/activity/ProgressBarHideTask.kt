/*
 * Hides the web page's progress bar; it changes a view, so it must run on the UI thread.
 */
package com.calsavik.batterydoctor.activity

import android.view.View
import android.widget.ProgressBar
import com.calsavik.batterydoctor.R

class ProgressBarHideTask(private val activity: WebViewActivity) : Runnable {

    override fun run() {
        val progressBar: ProgressBar = activity.findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

}
