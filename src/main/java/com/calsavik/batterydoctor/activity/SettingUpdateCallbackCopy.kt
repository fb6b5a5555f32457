package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.net.progress.FileCallback
import com.calsavik.batterydoctor.util.installApk
import com.calsavik.batterydoctor.util.isApk
import com.calsavik.batterydoctor.util.showToast
import java.io.File

/**
 * 下载升级app回调
 */
internal class SettingUpdateCallbackCopy(private val activity: SettingActivity) : FileCallback {

    override fun onStart() {}

    override fun onComplete(file: File) {
        if (file.isApk()) {
            file.installApk(activity)
        }
    }

    override fun onError() {
        showToast(activity.resources.getString(R.string.updating))
    }
}
