/*
 * Hides the softwareList RecyclerView; SoftwareLoadListener posts it to the UI thread when loading
 * begins, and ShowListRunnable makes the list visible again.
 */
package com.calsavik.batterydoctor.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import com.calsavik.batterydoctor.R

internal class HideListRunnable(protected val owner: SoftwareLoadListener) : Runnable {

    override fun run() {
        val list = owner.activity!!.findViewById(R.id.softwareList) as RecyclerView
        list.visibility = View.GONE
    }
}
