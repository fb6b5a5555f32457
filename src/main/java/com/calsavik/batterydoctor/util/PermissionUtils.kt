/*
 * Checks a set of runtime permissions and, unless told not to, requests the ones still missing.
 */
package com.calsavik.batterydoctor.util

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

fun Activity.checkAndRequestPermissions(permissions: Array<String>, requestCode: Int, request: Boolean = true): Boolean {
    val permissionsToRequest = ArrayList<String>()
    for (i in permissions.indices){
        if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(permissions[i])
        }
    }

    if (permissionsToRequest.isEmpty()) {
        return true
    } else {
        // With request set to false this only reports. The answer to a request arrives later in
        // onRequestPermissionsResult, carrying requestCode.
        if (request) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toTypedArray(), requestCode)
        }
        return false
    }
}
