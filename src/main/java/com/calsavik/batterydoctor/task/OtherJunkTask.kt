/*
 * Walks the whole external storage tree once, skipping every installed app's cache folder, and
 * reports each regular file that ends in .log or .tmp or that isApk accepts, as soon as it is met.
 * Cancelling stops the walk at the next file, but the items found so far are still sorted largest
 * first and handed to onJunkLoaded.
 */
package com.calsavik.batterydoctor.task

import android.os.AsyncTask
import android.os.Environment
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.CacheCleaner
import com.calsavik.batterydoctor.data.JunkInfo
import com.calsavik.batterydoctor.util.isApk
import java.util.Collections

/**
 * 扫描外部存储上的安装包(apk)、日志(log)和临时文件(tmp)，逐个回调，最后按大小倒序回调整个列表
 * All callbacks here run on the worker thread.
 */
class OtherJunkTask(private val callback: JunkScanCallback) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        callback.onBegin()

        val junkInfoList = ArrayList<JunkInfo>()
        // The apps' cache folders belong to CacheJunkTask's group.
        val cacheDirs = KingApp.instance.packageManager.getInstalledPackages(0).map { CacheCleaner.externalCacheDir(it.packageName) }

        // When onEnter returns false, the walk skips that folder and everything under it. Folders
        // are matched against the externalCacheDir results by File equality, which compares path
        // strings, so a differently spelled path to the same folder is not skipped.
        for (file in Environment.getExternalStorageDirectory().walkTopDown().onEnter { it !in cacheDirs }) {
            if (isCancelled) {
                break
            }
            if (!file.isFile || !(file.isApk() || file.name.endsWith(".log") || file.name.endsWith(".tmp"))) {
                continue
            }
            val junkInfo = JunkInfo()
            junkInfo.setMIsChild(false)
            junkInfo.setMIsVisible(true)
            junkInfo.setMPath(file.absolutePath)
            junkInfo.setMSize(file.length())
            junkInfo.setName(file.name)

            callback.onJunkFound(junkInfo)
            junkInfoList.add(junkInfo)
        }
        Collections.sort(junkInfoList)
        Collections.reverse(junkInfoList)
        callback.onJunkLoaded(junkInfoList)

        return null
    }
}
