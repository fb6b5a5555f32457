/*
 * Receives the download callbacks for an update file: a finished file is handed to installApk only
 * when isApk accepts it, and onError shows a toast built from a string resource.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.net.progress.FileCallback
import com.calsavik.batterydoctor.util.installApk
import com.calsavik.batterydoctor.util.isApk
import com.calsavik.batterydoctor.util.showToast
import java.io.File

class ApkDownloadListener(private val owner: ApkDownloadDialogListener) : FileCallback {
    override fun onStart() {

    }

    override fun onComplete(file: File) {
        // Files that isApk rejects are left alone, with no message.
        if (file.isApk()) {
            file.installApk(owner.activity)
        }
    }

    override fun onError() {
        val s = owner.activity.resources.getString(R.string.updating)
        showToast(s)
    }
}
