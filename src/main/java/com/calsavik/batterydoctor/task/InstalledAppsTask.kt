/*
 * Builds a list of user-installed apps, excluding this app itself, and hands it to an
 * AppListCallback. Both callback calls are made from doInBackground, so they run on the AsyncTask
 * worker thread rather than the main thread.
 */
package com.calsavik.batterydoctor.task

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.AsyncTask
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.AppData

class InstalledAppsTask(private val callback: AppListCallback) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        callback.onBegin()

        val packageManager = KingApp.instance.packageManager
        val packageInfoList = packageManager.getInstalledPackages(0)
        val temp = mutableListOf<PackageInfo>()

        for (packageInfo in packageInfoList) {
            //如果是系统应用,过滤掉
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                continue
            }
            // Skips this app's own package by comparing it with the application instance's package
            // name.
            if (packageInfo.applicationInfo.packageName ==  KingApp.instance.packageName) {
                continue
            }
            temp.add(packageInfo)
        }
        val list = ArrayList<AppData>()

        // Labels and icons are loaded in a second pass, only for packages that passed the filters.
        for (appInfo in temp) {
            val appName = appInfo.applicationInfo.loadLabel(packageManager).toString()
            val appIcon = appInfo.applicationInfo.loadIcon(packageManager)
            list.add(AppData(appName, appInfo.packageName, appIcon))
        }
        // If no packages pass the filters, onAppsLoaded still gets called, with an empty list.
        callback.onAppsLoaded(list)
        return null
    }
}
