/*
 * Positive-button handler of the location dialog built in
 * BaseLocationActivity.onRequestPermissionsResult; it fetches that class's private request codes
 * through the companion accessors.
 */
package com.calsavik.batterydoctor.activity.base

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.calsavik.batterydoctor.util.checkAndRequestPermissions
import kotlin.jvm.internal.Ref

// Asks for the permission again if a rationale may be shown, else opens the app's settings page.
internal class LocationPermissionListener(private val locationActivity:BaseLocationActivity, private val shouldShowRationale: Ref.BooleanRef):DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        if (shouldShowRationale.element) {
            locationActivity.checkAndRequestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    BaseLocationActivity.getPermissionLocateCode(locationActivity))
        } else {
            // Opened with SETTING_LOCATE so that, on return, BaseLocationActivity.onActivityResult
            // checks the permission again.
            val  intent =  Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package",locationActivity.getPackageName(), null));
            locationActivity.startActivityForResult(intent, BaseLocationActivity.getSettingLocateCode(locationActivity));
        }
    }
}
