/*
 * A lazily built single instance offers three jobs. cleanPackage kills one app's background
 * processes on the caller's thread; cleanAll empties every installed app's external cache folder
 * and, before Android 6, also asks the system to free storage; cleanList deletes given paths.
 * cleanList reports to its listener directly, and cleanAll reports through a CacheClearObserver
 * wrapping it.
 */
package com.calsavik.batterydoctor.battery

import android.app.ActivityManager
import android.content.Context
import android.content.pm.IPackageDataObserver
import android.os.Build
import android.os.Environment
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.JunkInfo
import java.io.File

/**
 * Frees memory, cache and junk files. cleanAll and cleanList work on a thread of their own and
 * report to their listener from there.
 */
class CacheCleaner private constructor() {

    companion object {
        /**
         * by lazy is synchronized by default, so all threads share one instance built on first
         * use.
         */
        val instance: CacheCleaner by lazy { CacheCleaner() }

        /** An app's cache folder on external storage, the one Context.getExternalCacheDir gives it. */
        fun externalCacheDir(packageName: String): File =
                File(Environment.getExternalStorageDirectory(), "Android/data/$packageName/cache")
    }

    interface OnCleanFinishedListener {
        fun onCleanFinished()
    }

    // 杀掉某个应用的后台进程
    fun cleanPackage(packageName: String) {
        val am = KingApp.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Runs on the caller's thread and affects only that package's background processes.
        am.killBackgroundProcesses(packageName)
    }

    /**
     * Empties the external cache folder of every installed app. Before Android 6 the app may also
     * ask the system to free the internal caches (freeStorageAndNotify, CLEAR_APP_CACHE), and the
     * system then reports through the observer; from Android 6 on that call is kept for system
     * apps, so the observer is told here once the folders are emptied.
     */
    fun cleanAll(listener: OnCleanFinishedListener) {
        // Built before the thread starts, so both branches below report through the same object.
        val observer = CacheClearObserver(listener)
        Thread {
            val pm = KingApp.instance.packageManager
            var succeeded = true
            for (info in pm.getInstalledPackages(0)) {
                val dir = externalCacheDir(info.packageName)
                // listFiles gives null for a missing folder, so apps without one are skipped, and
                // the folder itself stays while only its contents go; the delete is written before
                // succeeded, so one failure does not stop later deletes.
                dir.listFiles()?.forEach { succeeded = it.deleteRecursively() && succeeded }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    // The method is looked up by reflection and invoked with Long.MAX_VALUE as the
                    // amount of storage to free.
                    pm.javaClass.getMethod("freeStorageAndNotify", Long::class.javaPrimitiveType, IPackageDataObserver::class.java)
                            .invoke(pm, Long.MAX_VALUE, observer)
                    // On success the system reports later through the observer, so the direct
                    // report below is skipped.
                    return@Thread
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed reflective call counts as a failed clean and falls through to the
                    // direct report.
                    succeeded = false
                }
            }
            // Reached on Android 6 and later or after a failed reflective call; null stands where
            // a package name would go.
            observer.onRemoveCompleted(null, succeeded)
        }.start()
    }

    // 删除给定的垃圾文件
    fun cleanList(list: List<JunkInfo>, listener: OnCleanFinishedListener) {
        Thread {
            for (junk in list) {
                // Entries with a null path are skipped, and delete results are ignored, so the
                // listener is told in every case once the loop ends.
                junk.mPath?.let { File(it).deleteRecursively() }
            }
            listener.onCleanFinished()
        }.start()
    }
}
