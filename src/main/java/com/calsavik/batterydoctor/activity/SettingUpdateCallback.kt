package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.net.progress.FileCallback
import com.calsavik.batterydoctor.util.DensityUtils
import com.calsavik.batterydoctor.util.FileUtils
import java.io.File

/**
 * 下载升级app回调
 */
internal class SettingUpdateCallback(private val activity: SettingActivity) : FileCallback {

    override fun onStart() {}

    override fun onComplete(file: File) {
        if (FileUtils.isApkFile(file)) {
            FileUtils.installApk(file, activity)
        }
    }

    override fun onError() {
        DensityUtils.showToast(this, activity.resources.getString(R.string.updating))
    }
}
