/*
 * Lazily builds the batteryDoctor path under external storage on first read and creates the
 * directory if it is absent.
 */
package com.calsavik.batterydoctor.battery

import android.os.Environment
import java.io.File

/**
 * Holds the app's directory on external storage
 */
object AppDirectory {
    var directoryPath: String? = null
        get() {
            if (field == null) {
                // Assigning through the property's setter fills the backing field, so later reads
                // skip this block and return the cached path.
                directoryPath = Environment.getExternalStorageDirectory().absolutePath + "/batteryDoctor/"
                // 创建directory
                val root = File(directoryPath!!)
                if (!root.exists()) root.mkdirs()
            }
            return field
        }
}
