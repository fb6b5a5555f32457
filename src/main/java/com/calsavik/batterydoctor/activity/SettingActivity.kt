/*
 * Settings screen that shows the installed version code, starts an update check when its row is
 * tapped, and opens the advice screen. It binds to DownloadService in onCreate and unbinds in
 * onDestroy, and the service reference is filled in later by the connection callback. When a check
 * reports a newer version, the apk URL is kept in apkUrl. The update dialog's confirm button then
 * starts the download, or on Android M and later first requests write-storage permission. The
 * permission result, or a return from the settings screen, restarts the download from the kept
 * URL, or reruns the check when no URL is stored.
 */
package com.calsavik.batterydoctor.activity

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.battery.AppDirectory
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.dialog.UpdateDialog
import com.calsavik.batterydoctor.callback.VersionContract
import com.calsavik.batterydoctor.callback.UpdateLoader
import com.calsavik.batterydoctor.receiver.DismissListener
import com.calsavik.batterydoctor.service.DownloadService
import com.calsavik.batterydoctor.util.checkAndRequestPermissions
import com.calsavik.batterydoctor.util.getVersionCode
import com.calsavik.batterydoctor.util.isNetworkAvailable
import com.calsavik.batterydoctor.util.showResToast
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(), VersionContract.View, View.OnClickListener {

    private var updateDialog: UpdateDialog? = null
    private var currentNewDialog: CommonDialog? = null
    private var needPermissionDialog: CommonDialog? = null
    // URL from the latest check result. It is kept so the download can resume after a permission
    // round trip, and it stays null until a result arrives.
    private var apkUrl: String? = null

    private val versionPresenter: UpdateLoader = UpdateLoader(this)
    // One request code for every storage permission request, so onRequestPermissionsResult can
    // tell its answer apart.
    val permissionRequestCode: Int = 0x1001
    // Matched in onActivityResult when the user comes back from the app's settings screen.
    val settingRequestCode: Int = 0x1002
    private val downloadServiceConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The cast expects the bound service to hand back a DownloadBinder. Until this
                // runs, downloadService stays null.
                downloadService =
                        (service as DownloadService.DownloadBinder).getService()
            }
        }
    private var downloadService: DownloadService?= null

    //检测更新
    private fun checkUpdate() {
        versionPresenter.load()
    }

    private fun bindDownloadService() {
        val intent: Intent = Intent(this, DownloadService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running, so it lives at least as long
        // as this binding.
        bindService(intent, downloadServiceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun initView() {
        currentVersionBox.findViewById<TextView>(R.id.key).text = resources.getString(R.string.currentVersion)
        // Shows the numeric version code, not a version name. Compound drawables are cleared on
        // this row only, since it has no click listener.
        currentVersionBox.findViewById<TextView>(R.id.value).text = getVersionCode(
            ).toString()
        currentVersionBox.findViewById<TextView>(R.id.value).setCompoundDrawables(null, null, null, null)

        checkUpdateBox.findViewById<TextView>(R.id.key).text = resources.getString(R.string.checkUpdate)

        adviseBox.findViewById<TextView>(R.id.key).text = resources.getString(R.string.advise)

        checkUpdateBox.setOnClickListener(this)
        adviseBox.setOnClickListener(this)
    }

    override fun onCheckStart() {

    }

    // Only a lost network connection produces a toast. Other failures are silent whatever state
    // and msg hold.
    override fun onCheckFailed(state: Int, msg: String) {
        if (!isNetworkAvailable()) {
            // 网络断开的提示
            showResToast(
                R.string.net_error_tip
            )
        }
    }

    override fun onCheckResult(forceUpdate: Boolean, versionName: String, apkUrl: String, content: String) {
        // The dialog is created once and reused. Its callback is replaced on every result, so it
        // captures this result's apkUrl.
        if (updateDialog == null) updateDialog = UpdateDialog(this)
        this.apkUrl = apkUrl
        // The cancel option is offered only when the update is not forced.
        updateDialog!!.showUpdateDialog(versionName, content, !forceUpdate)
        updateDialog!!.setBtnClickCallback(object : UpdateDialog.BtnClickCallback {
            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }

            // The update button reports onConfirm.
            override fun onConfirm(dialog: Dialog) {
                dialog.dismiss()
                // Below M, permissions are granted at install, so this check is skipped. If any
                // needed permission is missing, a request is made and the download waits for
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsNeeded.any {
                        ContextCompat.checkSelfPermission(this@SettingActivity, it) != PackageManager.PERMISSION_GRANTED
                    }) {
                    ActivityCompat.requestPermissions(
                        this@SettingActivity,
                        permissionsNeeded,
                        permissionRequestCode
                    )
                    return
                }
                // nanoTime gives each download its own file name under AppDirectory.directoryPath.
                val fileName: String = AppDirectory.directoryPath + System.nanoTime() + ".apk"
                downloadService!!.startDownload(apkUrl, fileName, SettingUpdateCallback(this@SettingActivity))
            }
        })
    }

    override fun currentIsNew() {
        // The dialog and its dismiss callback are built only on the first call. Button texts are
        // set after show() on every call.
        if (currentNewDialog == null) {
            currentNewDialog = CommonDialog(this, true, resources.getString(R.string.currentNewPrompt))
            currentNewDialog!!.setBtnClickCallback(DismissListener())
        }
        currentNewDialog!!.show()
        currentNewDialog!!.setCancelBtnText(resources.getString(R.string.close))
        currentNewDialog!!.setConfirmBtnText("Let's go")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the app's settings, the download starts only once storage is granted there.
        if (requestCode == settingRequestCode && checkAndRequestPermissions(permissionsNeeded, permissionRequestCode, false)) {
            val fileName: String = AppDirectory.directoryPath + System.nanoTime() + ".apk"
            downloadService!!.startDownload(apkUrl, fileName, SettingUpdateCallback(this))
        }
    }

    override fun onClick(p0: View?) {
        // Only the two rows registered in initView get this listener. Any other id is ignored.
        when (p0!!.id) {
            R.id.checkUpdateBox -> checkUpdate()
            R.id.adviseBox -> {
                val intent = Intent(this, AdviseActivity::class.java)
                // The advice screen opens with a slide-in transition applied right after
                // startActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                startActivity(intent)
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        initView()
        bindDownloadService()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending check is cancelled and the binding from onCreate is released, so the
        // connection is not leaked past the activity.
        versionPresenter.cancel()
        unbindService(downloadServiceConnection)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home arrow closes the screen, and the call still falls through to the superclass.
        if (item!!.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    //检测下载权限---------
    var permissionsNeeded = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            // An interrupted request, with no results, counts as denied.
            var isGranted = grantResults.isNotEmpty()
            // One denied entry is enough to treat the whole request as denied.
            for (i in grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false
                    break
                }
            }
            if (isGranted) {
                // If permission is granted but no URL is stored yet, the check is rerun instead of
                // downloading.
                if (apkUrl.isNullOrEmpty()) {
                    checkUpdate()
                } else {
                    val fileName: String = AppDirectory.directoryPath + System.nanoTime() + ".apk"
                    downloadService!!.startDownload(apkUrl, fileName, SettingUpdateCallback(this))
                }
            } else {
                // This becomes true if any permission in the request may still be asked for again.
                // It stays false once the user chose not to be asked again.
                var shouldShowRationale = false
                for (permission in permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        shouldShowRationale = true
                        break
                    }
                }
                // The dialog is reused, but its callback is replaced each time so it carries the
                // current rationale flag.
                if (needPermissionDialog == null) {
                    needPermissionDialog = CommonDialog(
                        this@SettingActivity, true, resources.getString(R.string.needPermissionToUpdatePrompt))
                }
                // The rationale flag is wrapped in a BooleanRef before being handed to the
                // listener.
                needPermissionDialog!!.setBtnClickCallback(StoragePermissionDialogListener(this, Ref.BooleanRef().also { it.element = shouldShowRationale }))
                needPermissionDialog!!.show()
                needPermissionDialog!!.setCancelBtnText(resources.getString(R.string.close))
                needPermissionDialog!!.setConfirmBtnText(resources.getString(R.string.doGoto))
            }
        }
    }

}
