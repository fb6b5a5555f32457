package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.net.FileProgress
import com.calsavik.batterydoctor.util.DensityUtils
import com.calsavik.batterydoctor.util.FileUtils
import java.io.File

class UpdateFileCallback(private val activity: MainActivity) : FileProgress.FileCallback {

    override fun onStart() {
        // No-op
    }

    override fun onComplete(file: File) {
        // A file rejected by isValidApk ends silently here; only onError reports anything.
        if (FileUtils.isValidApk(file)) {
            FileUtils.installApk(file, activity)
        }
    }

    override fun onError() {
        val resources = activity.resources
        // The updating string is shown with this callback passed as the first argument.
        DensityUtils.showToast(this, resources.getString(R.string.updating))
    }

}
