/*
 * Performs the one-key clean for the ticked groups: process entries are cleaned right away,
 * package by package, while cache and other junk are cleaned through CacheCleaner with listeners
 * that receive this runnable. For each unticked group the matching done flag is set here and
 * checkCleanFinished is called directly.
 */
package com.calsavik.batterydoctor.activity

import android.widget.CheckBox
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.battery.CacheCleaner
import com.calsavik.batterydoctor.data.JunkGroup
import com.calsavik.batterydoctor.data.JunkInfo

class OneKeyCleanRunnable(val activity: PhoneQuickenActivity) : Runnable {
    override fun run() {
        val memoryCheckBox = activity.findViewById<CheckBox>(R.id.memoryJunkCheckBox)
        if (memoryCheckBox.isChecked) {
            // The junk map must already hold the process group, or the !! throws.
            val group = activity.junkGroupMap[JunkGroup.GROUP_PROCESS]!!
            val children = group.mChildren
            for (i in children) {
                val packageName = i.mPackageName
                CacheCleaner.instance.cleanPackage(packageName)
            }
        }
        // Set before any checkCleanFinished call below, so those calls already see the process
        // part as done.
        activity.isProcessCleaned = true

        val cacheCheckBox = activity.findViewById<CheckBox>(R.id.cacheJunkCheckBox)
        if (cacheCheckBox.isChecked) {
            CacheCleaner.instance.cleanAll(CacheCleanFinishedListener(this))
        } else {
            activity.isCacheCleaned = true
            activity.checkCleanFinished()
        }

        val otherCheckBox = activity.findViewById<CheckBox>(R.id.otherJunkCheckBox)
        if (otherCheckBox.isChecked) {
            val cleanList = ArrayList<JunkInfo>()
            // Apk, log and tmp entries are merged into one list so they go through a single
            // cleanList call and one finish listener.
            var group = activity.junkGroupMap[JunkGroup.GROUP_APK]!!
            cleanList.addAll(group.mChildren)
            group = activity.junkGroupMap[JunkGroup.GROUP_LOG]!!
            cleanList.addAll(group.mChildren)
            group = activity.junkGroupMap[JunkGroup.GROUP_TMP]!!
            cleanList.addAll(group.mChildren)
            CacheCleaner.instance.cleanList(cleanList, OtherCleanFinishedListener(this))
        } else {
            activity.isOtherCleaned = true
            activity.checkCleanFinished()
        }
    }
}
