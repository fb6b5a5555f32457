package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.net.progress.FileCallback
import com.calsavik.batterydoctor.util.DensityUtils
import com.calsavik.batterydoctor.util.FileUtils
import java.io.File

class ApkDownloadListener(private val owner: ApkDownloadDialogListener) : FileCallback {
    override fun onStart() {

    }

    override fun onComplete(file: File) {
        if (FileUtils.isApkValid(file)) {
            FileUtils.installApk(file, owner.activity)
        }
    }

    override fun onError() {
        val s = owner.activity.resources.getString(R.string.updating)
        DensityUtils.notifyCallbackError(this, s)
    }
}
