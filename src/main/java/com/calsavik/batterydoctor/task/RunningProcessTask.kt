/*
 * Turns running app processes into JunkInfo entries that hold the resident memory size and the app
 * label. Each complete entry is reported immediately through onJunkFound, and the full list goes
 * to onJunkLoaded at the end. All calls happen on the AsyncTask worker thread.
 */
package com.calsavik.batterydoctor.task

import android.content.pm.PackageManager
import android.os.AsyncTask
import com.calsavik.batterydoctor.app.KingApp
import com.jaredrummler.android.processes.AndroidProcesses
import com.calsavik.batterydoctor.data.JunkInfo
import java.io.IOException
import java.util.Collections

/**
 * 扫描正在运行的进程，逐个回调，最后按排序结果倒序回调整个列表
 */
class RunningProcessTask(private val callback: JunkScanCallback) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        callback.onBegin()

        val processes = AndroidProcesses.getRunningAppProcesses()
        val junkInfoList = ArrayList<JunkInfo>()

        for (process in processes) {
            val junkInfo = JunkInfo()
            // Every entry is a visible top-level item, not a child.
            junkInfo.setMIsChild(false)
            junkInfo.setMIsVisible(true)
            junkInfo.setMPackageName(process.packageName)
            try {
                // If reading statm throws an IOException, the process is skipped and never
                // reported.
                val statm = process.statm()
                junkInfo.setMSize(statm.residentSetSize)
            }catch (e: IOException) {
                e.printStackTrace()
                continue
            }

            try {
                val pm = KingApp.instance.packageManager
                // A process whose package cannot be resolved is also skipped, so onJunkFound only
                // sees entries that have both a size and a name.
                val applicationName = process.getPackageInfo(KingApp.instance, 0).applicationInfo.loadLabel(pm).toString()
                junkInfo.setName(applicationName)
            }catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                continue
            }

            callback.onJunkFound(junkInfo)
            junkInfoList.add(junkInfo)
        }
        // The sort follows JunkInfo's natural ordering, and the reverse puts that ordering's
        // greatest elements first.
        Collections.sort(junkInfoList)
        Collections.reverse(junkInfoList)
        callback.onJunkLoaded(junkInfoList)

        return null
    }
}
