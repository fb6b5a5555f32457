/*
 * Receives the running-process scan. Each found item updates the scanning text; the finished list
 * becomes the process group of the activity's junk map, and then the scan-finished check is posted
 * to the UI thread.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.data.JunkGroup
import com.calsavik.batterydoctor.data.JunkInfo
import com.calsavik.batterydoctor.task.JunkScanCallback

/**
 * Running processes from RunningProcessTask; called on its worker thread.
 */
class ProcessJunkScanCallback(val activity: PhoneQuickenActivity) : JunkScanCallback {
    override fun onBegin() {
        // The groups are set up before the scans start; nothing to prepare here.
    }

    override fun onJunkFound(junk: JunkInfo) {
        activity.showScanning(junk)
    }

    override fun onJunkLoaded(junks: ArrayList<JunkInfo>) {
        // Replaces the placeholder group from onCreate, and is stored before the post so
        // checkScanFinished reads the new size.
        activity.junkGroupMap[JunkGroup.GROUP_PROCESS] = JunkGroup().apply { mChildren = junks }
        activity.runOnUiThread(ProcessScanFinishedTask(this))
    }
}
