/*
 * Receives the outcome of a file download for MainActivity: a finished file that passes isApk is
 * handed to the installer, and a failure shows a toast.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.net.progress.FileCallback
import com.calsavik.batterydoctor.util.installApk
import com.calsavik.batterydoctor.util.isApk
import com.calsavik.batterydoctor.util.showToast
import java.io.File

class UpdateFileCallback(private val activity: MainActivity) : FileCallback {

    override fun onStart() {
        // No-op
    }

    override fun onComplete(file: File) {
        // A file rejected by isApk ends silently here; only onError reports anything.
        if (file.isApk()) {
            file.installApk(activity)
        }
    }

    override fun onError() {
        // The toast text comes from R.string.updating; no error detail reaches this method.
        val resources = activity.resources
        showToast(resources.getString(R.string.updating))
    }

}
