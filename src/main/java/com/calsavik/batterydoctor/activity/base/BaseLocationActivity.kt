/*
 * Adds a coarse-location permission flow on top of BaseActivity. requestLocation asks through
 * checkAndRequestPermissions with PERMISSION_LOCATE. When every result is granted,
 * onRequestPermissionsResult calls requestLocation again; otherwise it shows a dialog whose
 * positive button either repeats the request or opens the app's settings with SETTING_LOCATE.
 * Returning from settings lands in onActivityResult, which rechecks and either requests again or
 * reports onLocated(null). Subclasses receive the outcome through onLocated.
 */
package com.calsavik.batterydoctor.activity.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.view.View
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.util.checkAndRequestPermissions
import kotlin.jvm.internal.Ref

abstract class BaseLocationActivity : BaseActivity() {

    /**
     * Replaces BaseActivity's view cache; findCachedView and clearViewCache are both overridden to
     * use this map.
     */
    private var locationViewCache: HashMap<Int, View>?=null
    /**
     * Both request codes are private, so the companion functions below expose them to
     * LocationPermissionListener.
     */
    private val PERMISSION_LOCATE = 0x3001;
    private val SETTING_LOCATE = 0x4001;
    abstract fun onLocated(location: String?);

    companion object {
        fun getPermissionLocateCode(activity: BaseLocationActivity): Int = activity.PERMISSION_LOCATE

        fun getSettingLocateCode(activity: BaseLocationActivity): Int = activity.SETTING_LOCATE
    }

    override fun clearViewCache() {
        locationViewCache?.clear()
    }

    override fun findCachedView(viewId: Int): View? {

        if(locationViewCache==null){
            locationViewCache=HashMap()
        }

        var cachedView = locationViewCache!! [viewId]
        if (cachedView == null) {
            cachedView = findViewById(viewId)
            locationViewCache!![viewId] = cachedView
        }
        return cachedView

    }


    protected fun requestLocation() {
        checkAndRequestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                PERMISSION_LOCATE);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SETTING_LOCATE) {
            // If the recheck reports the permission as held, the request starts again; otherwise
            // subclasses are told there is no location through a null argument.
            if (checkAndRequestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                            PERMISSION_LOCATE, false)) {
                requestLocation();
            } else {
                onLocated(null);
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_LOCATE) {
            // One non-granted result counts as a refusal, while an empty grantResults array leaves
            // allAgree true.
            var allAgree = true;
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allAgree = false;
                    break;
                }
            }
            if (allAgree) {
                requestLocation();
            } else {
                // A mutable holder passed to the positive-button listener, which reads element
                // only when clicked.
                val shouldShow = Ref.BooleanRef()
                shouldShow.element = false
                for (permissionName in permissions) {
                    // If no permission may show a rationale, the system will not ask again, so the
                    // listener sends the user to settings instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                        shouldShow.element = true
                        break;
                    }
                }
                val dialog = AlertDialog.Builder(this);
                // Not cancelable, so the dialog ends only through one of its two buttons.
                dialog.setCancelable(false)
                dialog.setMessage(resources.getString(R.string.permission_locate_explain));
                dialog.setNegativeButton(resources.getString(R.string.next_time), LocationDialogClickListener(this));
                dialog.setPositiveButton(resources.getString(R.string.open_right_now), LocationPermissionListener(this,shouldShow));
                dialog.show()
            }

        }
    }

}
