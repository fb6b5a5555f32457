package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.net.FileProgress
import com.calsavik.batterydoctor.util.DensityUtils
import com.calsavik.batterydoctor.util.FileUtils
import java.io.File

class UpdateFileListener(private val activity: MainActivity) : FileProgress.FileCallback {

    override fun onStart() {
        // No-op
    }

    override fun onComplete(file: File) {
        // A file failing isValidApk is dropped without a toast; only onError shows one.
        if (FileUtils.isValidApk(file)) {
            FileUtils.installApk(file, activity)
        }
    }

    override fun onError() {
        val resources = activity.resources
        // This listener is passed as the toast's first argument, along with the updating string.
        DensityUtils.showToast(this, resources.getString(R.string.updating))
    }

}
