/*
 * Turns an adapter delete request into the system uninstall screen for that package, then drops
 * the package from the activity's list.
 */
package com.calsavik.batterydoctor.activity

import android.content.Intent
import android.net.Uri
import com.calsavik.batterydoctor.adapter.AppAdapter

/**
 * 软件删除的回调。
 */
class PackageDeleteListener(val activity: SoftwareManagerActivity) : AppAdapter.AppDeleteCallback {
    //删除某个APP的回调。
    override fun onDeleteRequested(pkgName: String) {
        // ACTION_DELETE identifies the app to remove through a package: URI built from its name.
        val packageUri = Uri.fromParts("package", pkgName, null)
        val uninstallIntent = Intent(Intent.ACTION_DELETE, packageUri)
        activity.startActivityForResult(uninstallIntent, activity.REQUEST_DELETE);
        // The entry is removed as soon as the uninstall screen is started.
        activity.removeAppFromList(pkgName);
    }
}
