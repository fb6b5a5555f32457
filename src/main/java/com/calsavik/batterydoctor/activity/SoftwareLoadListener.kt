/*
 * Passes AppListCallback events to the activity as runnables posted to the UI thread: onBegin
 * hides the list, and onAppsLoaded posts a DelayedListTask that carries the loaded apps.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.data.AppData
import com.calsavik.batterydoctor.task.AppListCallback

class SoftwareLoadListener(internal var activity: SoftwareManagerActivity) : AppListCallback {

    //载入完毕后，在UI线程刷新列表。
    override fun onAppsLoaded(appDataList: List<AppData>) {
        activity!!.runOnUiThread(DelayedListTask(this,appDataList))
    }
    //这个就是刚刚开始读取。
    override fun onBegin() {
        //在这里隐藏面板。
        activity!!.runOnUiThread(HideListRunnable(this))
    }

}
