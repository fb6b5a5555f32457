/*
 * Runs on the UI thread after loading to put the loaded list into the adapter and show the
 * softwareList view again.
 */
package com.calsavik.batterydoctor.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.data.AppData

internal class ShowListRunnable(protected val owner: DelayedListTask) : Runnable {

    override fun run() {
        // If getAdapter returns null, both adapter calls are skipped, but the list is still made
        // visible.
        owner.owner.activity!!.getAdapter()?.clear()
        owner.owner.activity!!.getAdapter()?.addMoreDatas(owner.list as List<AppData>)

        val list = owner.owner.activity!!.findViewById(R.id.softwareList) as RecyclerView
        list.visibility = View.VISIBLE

    }
}
