/*
 * Receives the scan of loose files. Each found item updates the scanning text. The finished list
 * is split by path suffix into apk, log and everything else, and those three groups replace the
 * placeholders in the activity's map before the scan-finished check is posted to the UI thread.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.data.JunkGroup
import com.calsavik.batterydoctor.data.JunkInfo
import com.calsavik.batterydoctor.task.JunkScanCallback

/**
 * apk / log / tmp files from OtherJunkTask, sorted into their three groups by suffix; called on
 * its worker thread.
 */
class OtherJunkScanCallback(val activity: PhoneQuickenActivity) : JunkScanCallback {
    override fun onBegin() {
        // The groups are set up before the scans start; nothing to prepare here.
    }

    override fun onJunkFound(junk: JunkInfo) {
        activity.showScanning(junk)
    }

    override fun onJunkLoaded(junks: ArrayList<JunkInfo>) {
        val apk = JunkGroup()
        val log = JunkGroup()
        val tmp = JunkGroup()
        for (junk in junks) {
            // The suffix test is case-sensitive, so x.APK lands in tmp, as does any path ending in
            // neither .apk nor .log.
            when {
                junk.mPath.endsWith(".apk") -> apk.mChildren.add(junk)
                junk.mPath.endsWith(".log") -> log.mChildren.add(junk)
                else -> tmp.mChildren.add(junk)
            }
        }
        // All three groups are stored before the post, so checkScanFinished sees them together.
        activity.junkGroupMap[JunkGroup.GROUP_APK] = apk
        activity.junkGroupMap[JunkGroup.GROUP_LOG] = log
        activity.junkGroupMap[JunkGroup.GROUP_TMP] = tmp
        activity.runOnUiThread(OtherScanFinishedTask(this))
    }
}
