/*
 * Passes the end of a package data removal on to a CacheCleaner listener.
 */
package com.calsavik.batterydoctor.battery

import android.content.pm.IPackageDataObserver

class CacheClearObserver internal constructor(private val listener: CacheCleaner.OnCleanFinishedListener): IPackageDataObserver.Stub() {
    // 缓存清理完成后通知监听者
    override fun onRemoveCompleted(packageName: String?, succeeded: Boolean) {
        // packageName and succeeded are ignored, so the listener fires even when removal failed.
        listener.onCleanFinished()
    }
}
