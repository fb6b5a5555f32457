/*
 * Collects package info for running app processes and removes duplicates by package name. If fewer
 * than five remain, it pads the list with installed packages. It then reports each icon one at a
 * time, and finally the whole list, to a PackageIconCallback. All calls run on the worker thread
 * in this order: onBegin, then onIconLoaded once per package, then onPackagesLoaded.
 */
package com.calsavik.batterydoctor.task

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import com.calsavik.batterydoctor.app.KingApp
import com.jaredrummler.android.processes.AndroidProcesses
import java.util.Random

class ProcessIconTask(private val callback: PackageIconCallback) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg param: Void?): Void? {

        callback.onBegin()

        val pm = KingApp.instance.packageManager
        val processes = AndroidProcesses.getRunningAppProcesses()
        val tmpPackageInfo = ArrayList<PackageInfo>()

        //下面这种方式获取进程，进程会出现大量重复
        for (process in processes) {
            try {
                // A process whose package cannot be resolved is logged and skipped, and the scan
                // goes on.
                val processInfo = process.getPackageInfo(KingApp.instance, 0);
                tmpPackageInfo.add(processInfo)
            }catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        val packageInfo = ArrayList<PackageInfo>()

        //去重
        packageInfo.addAll(tmpPackageInfo.distinctBy { it.packageName })
        //如果获取到的前台程序少于5个，就用已安装的APP补足到10到15个
        if (packageInfo.size < 5) {
            val rand = Random()
            // nextInt(6) yields 0 to 5, so the target becomes 10 to 15; a draw of 3 gives 13.
            var randNumber = rand.nextInt(6)
            randNumber += 10 //10到15个图标
            val list = pm.getInstalledPackages(0)
            for (packageInfo2 in list) {
                // The target includes packages already found. With 4 running packages and a target
                // of 13, up to 9 installed packages are added, minus any already present.
                if (packageInfo.size >= randNumber) {
                    break
                }
                if (packageInfo.any { it.packageName == packageInfo2.packageName })
                    continue
                packageInfo.add(packageInfo2)
            }
        }

        for (info in packageInfo) {
            // Each icon follows a 150 ms pause, and each call passes the final total alongside the
            // icon.
            Thread.sleep(150)
            callback.onIconLoaded(packageInfo.size, info.applicationInfo.loadIcon(pm))
        }

        callback.onPackagesLoaded(packageInfo)

        return null
    }

}
