/*
 * All the work happens in doInBackground. onBegin comes first. Then, for every installed package,
 * the task sums the files under the folder CacheCleaner.externalCacheDir names, reports each
 * non-empty folder as soon as it is measured and collects it. At the end the whole list is
 * delivered largest first through onJunkLoaded.
 */
package com.calsavik.batterydoctor.task

import android.os.AsyncTask
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.CacheCleaner
import com.calsavik.batterydoctor.data.JunkInfo
import java.util.Collections

/**
 * 扫描已安装应用在外部存储上的缓存目录，逐个回调，最后按大小倒序回调整个列表
 * All callbacks here run on the worker thread.
 */
class CacheJunkTask(private val callback: JunkScanCallback) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        callback.onBegin()

        val pm = KingApp.instance.packageManager
        val junkInfoList = ArrayList<JunkInfo>()

        for (packageInfo in pm.getInstalledPackages(0)) {
            val dir = CacheCleaner.externalCacheDir(packageInfo.packageName)
            // Only apps whose cache folder holds something are reported.
            val size = dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
            // A missing or empty folder sums to 0, since walkTopDown then yields no regular file,
            // so it is skipped.
            if (size <= 0) {
                continue
            }
            val junkInfo = JunkInfo()
            junkInfo.setMIsChild(false)
            junkInfo.setMIsVisible(true)
            junkInfo.setMPackageName(packageInfo.packageName)
            junkInfo.setMPath(dir.absolutePath)
            junkInfo.setMSize(size)
            junkInfo.setName(packageInfo.applicationInfo.loadLabel(pm).toString())

            callback.onJunkFound(junkInfo)
            junkInfoList.add(junkInfo)
        }
        // compareTo sorts ascending, so reversing gives largest first: sizes of 5, 20 and 8 bytes
        // end as 20, 8, 5.
        Collections.sort(junkInfoList)
        Collections.reverse(junkInfoList)
        callback.onJunkLoaded(junkInfoList)

        return null
    }
}
