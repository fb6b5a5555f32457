/*
 * Saves an HTTP response body to disk and hands a downloaded APK to the system installer.
 * writeToFile reports whether the copy worked; installApk does nothing for a missing or non-APK
 * file.
 */
package com.calsavik.batterydoctor.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File
import okhttp3.ResponseBody
import okio.buffer
import okio.sink

fun ResponseBody.writeToFile(path: String): Boolean {
    return try {
        val file = File(path)
        // The sink closes whether or not the body is read to its end.
        file.sink().buffer().use { sink -> sink.writeAll(source()) }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

fun File.isApk(): Boolean {
    if (!exists()) return false
    // The suffix test is case-sensitive, so app.APK is not treated as an APK.
    if (absolutePath.endsWith(".apk"))
        return true
    return false
}

fun File.installApk(context: Context) {
    if (!exists() || !isApk()) return
    val filePath = absolutePath
    val i = Intent(Intent.ACTION_VIEW)
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val uri: Uri
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", this)
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        uri = Uri.parse("file://$filePath")
    }
    i.setDataAndType(uri, "application/vnd.android.package-archive")
    context.startActivity(i)
}
