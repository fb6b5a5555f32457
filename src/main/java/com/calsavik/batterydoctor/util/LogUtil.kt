/*
 * Logs at error or info level through android.util.Log, callable from any object.
 */
package com.calsavik.batterydoctor.util

import android.util.Log

fun Any.logError(tag:String, message: String) {
    Log.e(tag, message)
}

fun Any.logInfo(tag: String, message: String) {
    Log.i(tag, message)
}
