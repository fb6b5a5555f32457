/*
 * Hosts the app's three main pages in a ViewPager kept in step with a bottom navigation bar, and
 * posts an ongoing notification showing battery level, temperature and estimated time. onCreate
 * registers the battery and rating receivers, builds the pages and notification (initView), binds
 * the download and battery services and starts an update check (initData); onDestroy undoes those
 * registrations and bindings. An update result stores the APK URL in mUpdateUrl, which the
 * storage-permission handlers later read to start a download through the bound DownloadService.
 * mFragmentList is indexed by pager position, so tab, page and animation handling all rely on its
 * fixed order.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.util.checkAndRequestPermissions
import com.calsavik.batterydoctor.util.dipToPx
import com.calsavik.batterydoctor.util.getBatteryLevel
import com.calsavik.batterydoctor.util.getBatteryTemperature
import com.calsavik.batterydoctor.util.isCharging
import com.calsavik.batterydoctor.util.logInfo
import com.calsavik.batterydoctor.util.showResToast
import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.view.ViewPager
import android.widget.RemoteViews
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.adapter.base.CommonFragmentPagerAdapter
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.battery.AppDirectory
import com.calsavik.batterydoctor.battery.BatteryInfo
import com.calsavik.batterydoctor.battery.PreferenceStore
import com.calsavik.batterydoctor.callback.UpdateLoader
import com.calsavik.batterydoctor.callback.VersionContract
import com.calsavik.batterydoctor.constant.Constants
import com.calsavik.batterydoctor.data.DataFlowBean
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.dialog.UpdateDialog
import com.calsavik.batterydoctor.fragment.ChargeFragment
import com.calsavik.batterydoctor.fragment.HealthFragment
import com.calsavik.batterydoctor.fragment.IndexFragment
import com.calsavik.batterydoctor.net.GsonHolder
import com.calsavik.batterydoctor.receiver.BatteryInfoReceiver
import com.calsavik.batterydoctor.receiver.ShowGradeReceiver
import com.calsavik.batterydoctor.service.DownloadService
import com.calsavik.batterydoctor.service.KingBatteryService
import com.calsavik.batterydoctor.ads.AdUtil
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The activity passes itself as the listener for update results, tab clicks, rating broadcasts and
 * page changes, so each interface's callbacks land in this class.
 */
class MainActivity : BaseActivity(),VersionContract.View,
        BottomNavigationBar.OnTabSelectedListener, ShowGradeReceiver.Message, ViewPager.OnPageChangeListener {

    /**
     * Rating dialog built on the first showGrade call and reused on every later one.
     */
    private var mCommonDialog: CommonDialog? = null

    /**
     * Read by checkQuit to choose between arming the quit toast and going home; it is public, so
     * code outside the class can also change it.
     */
    var mIsReadyQuitApp = false

    /**
     * Dereferenced with !! on both download paths, so it must be assigned before either permission
     * handler starts a download.
     */
    var mDownloadService: DownloadService? = null

    var mBatteryService: KingBatteryService? = null

    /**
     * Built on the first update result and reused for later ones.
     */
    private var mNewVersionDialog: UpdateDialog? = null

    /**
     * Replaced with a new builder on each creatNotification call.
     */
    private var builder: NotificationCompat.Builder? = null

    /**
     * Built on the first storage denial; later denials reuse it with a new listener.
     */
    private var mNeedPermissionDialog: CommonDialog? = null

    private var mNotificationDialog: CommonDialog? = null

    /**
     * APK URL from the latest onCheckResult; it stays null until a result arrives, and the
     * permission-grant path treats null or empty as a reason to check again.
     */
    private var mUpdateUrl: String? = null
    /**
     * Registered in onCreate for the one action string handled by getMsg and unregistered in
     * onDestroy.
     */
    private var receiver: ShowGradeReceiver? = null
    private var mBatteryInfoReceiver: BatteryInfoReceiver? = null



    /**
     * Order matters: index 0 is IndexFragment, 1 ChargeFragment, 2 HealthFragment, matching pager
     * and tab positions; the animation and result handlers index it directly, so initView must
     * fill it first.
     */
    var mFragmentList = mutableListOf<Fragment>()

    /**
     * load() reports back through this activity's VersionContract.View methods.
     */
    private val mVersionPresenter = UpdateLoader(this)

    /**
     *  需要动态申请的权限：存储权限
     */
    var mNeedsPermissions =
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Request code passed when asking for storage and matched in onRequestPermissionsResult; it is
     * distinct from PERMISSION_SETTING and REQ_TOSETTING, so the handlers never mix them up.
     */
    val PERMISSIONS_NEEDED = 0x1001
    /**
     * 从权限设置返回
     */
    val PERMISSION_SETTING = 0x1002

    /**去应用详情设置界面**/
    private val REQ_TOSETTING = 0x1003

    /**
     * Starting an update check needs no UI change.
     */
    override fun onCheckStart() {

    }

    /**
     * Creates a silent channel on API 26+ and then posts one custom-layout ongoing notification
     * with id 1; each later call replaces that same notification with fresh readings.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun creatNotification() {
        val notificationManager = this
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH

            val mChannel = NotificationChannel(Constants.notificationChannelId, Constants.notificationChannelName, importance)

            // Passing null as the sound, with vibration and lights off, keeps the high-importance
            // channel silent.
            mChannel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT)
            mChannel.vibrationPattern = null
            mChannel.enableVibration(false)
            mChannel.enableLights(false)
            notificationManager.createNotificationChannel(mChannel)
        }

        // The builder's channel id must match the channel created above, or the notification has
        // no channel to post to on API 26+.
        builder = NotificationCompat.Builder(this, Constants.notificationChannelId)
        builder!!.setSmallIcon(R.mipmap.logo)
                .setContentText("")
                .setContentTitle("")
                .setOngoing(true)


                .priority = Notification.PRIORITY_MAX
        // The custom RemoteViews carries every visible value; the empty title and text set above
        // do not show.
        val contentView = RemoteViews(packageName, R.layout.view_notify_small)
        builder!!.setContent(contentView)
        //点击通知栏
        var intent = Intent(this, OneKeyPowerSaveActivity::class.java)
        // Both PendingIntents use request code 0, but they target different activities, so they
        // stay two separate intents rather than one overwriting the other.
        val contentIntent = PendingIntent.getActivity(this, 0, intent, 0)
        contentView.setOnClickPendingIntent(R.id.rl_save_power, contentIntent)
        //点击UI
        intent = Intent(this, MainActivity::class.java)
        val logoContentIntent = PendingIntent.getActivity(this, 0, intent, 0)
        contentView.setOnClickPendingIntent(R.id.ll_data_show, logoContentIntent)
        //电量
        contentView.setTextViewText(R.id.notification_power, getBatteryLevel().toString() + "%")
        //温度
        contentView.setTextViewText(R.id.notification_tem, (getBatteryTemperature() / 10).toString() + "℃")


        //时间
        contentView.setTextViewText(
                R.id.leftHour,
                BatteryInfo
                        .getEstimatedScreenTime(this).toString() + ""
        )

        //时间
        contentView.setTextViewText(
                R.id.leftMinute,
                BatteryInfo
                        .getScreenUsageMinutes(this).toString() + ""
        )


        //电量icon
        when (getBatteryLevel()) {
            in 0..20 -> {
                // Level bands choose the icon: 35 falls in 21..50 and shows icon_battery_2; a
                // value outside 0..100 matches no band and leaves the layout's default image.
                contentView.setImageViewResource(R.id.img_power, R.drawable.icon_battery_1)
            }
            in 21..50 -> {
                contentView.setImageViewResource(R.id.img_power, R.drawable.icon_battery_2)
            }
            in 51..80 -> {
                contentView.setImageViewResource(R.id.img_power, R.drawable.icon_battery)
            }
            in 81..100 -> {
                contentView.setImageViewResource(R.id.img_power, R.drawable.icon_battery_4)
            }
        }

        //温度心icon
        if (getBatteryTemperature() / 10 < 45) {
            // The reading divided by 10 is compared to 45: a reading of 452 gives 45 or more and
            // shows icon_tem_red, while 449 stays below 45 and shows icon_tem.
            contentView.setImageViewResource(
                    R.id.img_tem,
                    R.drawable.icon_tem
            )
        } else {
            contentView.setImageViewResource(
                    R.id.img_tem,
                    R.drawable.icon_tem_red
            )
        }
        builder!!.setSound(null)
        builder!!.setVibrate(null)
        val notification = builder!!.build()
        // Assigning rather than or-ing replaces every flag build() set with FLAG_ONGOING_EVENT
        // alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        // The fixed id 1 makes each repost update the existing notification instead of adding
        // another.
        notificationManager.notify(1, notification)
    }


    /**
     * Only a message equal to this action string shows the rating dialog; any other message is
     * ignored.
     */
    override fun getMsg(msg: String) {
        when (msg) {
            "com.calsavik.batterydoctor.activity.OneKeyPowerSaveActivity" -> {
                showGrade()
            }
        }
    }

    /**
     * Keeps the URL for the permission handlers, then shows the single update dialog with the
     * inverse of forceUpdate and gives it a new listener carrying this result's URL.
     */
    override fun onCheckResult(forceUpdate:Boolean, versionName: String, apkUrl: String, content: String) {
        mUpdateUrl = apkUrl
        (mNewVersionDialog ?: UpdateDialog(this).also { mNewVersionDialog = it }).run {
            showUpdateDialog(versionName, content, !forceUpdate)
            setBtnClickCallback(ApkDownloadDialogListener(this@MainActivity, apkUrl))
        }
    }

    /**
     * A failed check is ignored without any message to the user.
     */
    override fun onCheckFailed(state: Int, msg: String) {

    }

    override fun currentIsNew() {

    }

    /**
     * These connection objects are created once with the activity, so onDestroy unbinds the same
     * instances that initData bound.
     */
    private val mDownloadServiceConn = DownloadServiceConnection(this)
    private val mBatteryServiceConn = KingBatteryServiceConnection(this)



    /**
     * bindService connects asynchronously, so the update check can return before mDownloadService
     * is assigned.
     */
    private fun initData() {

        bindService(Intent(this, DownloadService::class.java), mDownloadServiceConn, Context.BIND_AUTO_CREATE)
        checkUpdate()
        bindService(Intent(this, KingBatteryService::class.java), mBatteryServiceConn, Context.BIND_AUTO_CREATE)
    }

    /**
     * Fills mFragmentList, wires pager and tabs to each other, opens on the charge page when
     * charging, then posts the notification.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun initView() {
        mFragmentList.add(IndexFragment.newInstance())
        mFragmentList.add(ChargeFragment.newInstance())
        mFragmentList.add(HealthFragment.newInstance())
        viewPager.pageMargin = dipToPx(5F)
        // With three pages, a limit of 2 keeps every page in memory whichever page is current.
        viewPager.offscreenPageLimit = 2
        val naviAdapter = CommonFragmentPagerAdapter(supportFragmentManager, mFragmentList)
        viewPager.adapter = naviAdapter
        // The two listeners keep pager and tabs in step both ways: onPageSelected selects the tab
        // and onTabSelected moves the pager.
        viewPager.addOnPageChangeListener(this)
        bottom_navigation_bar.setMode(BottomNavigationBar.MODE_FIXED)
        bottom_navigation_bar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
        bottom_navigation_bar.setBarBackgroundColor(R.color.bottom_bar_bg_color)
        bottom_navigation_bar.setActiveColor(R.color.main_color)
        bottom_navigation_bar.setInActiveColor(R.color.bottom_bar_inActive_color)
        bottom_navigation_bar
                .addItem(BottomNavigationItem(R.drawable.icon_navi_index_active, getString(R.string.index_page)).setInactiveIconResource(R.drawable.icon_navi_index))
                .addItem(BottomNavigationItem(R.drawable.icon_navi_charge_active, getString(R.string.charge)).setInactiveIconResource(R.drawable.icon_navi_charge))
                .addItem(BottomNavigationItem(R.drawable.icon_navi_health_active, getString(R.string.health)).setInactiveIconResource(R.drawable.icon_navi_health))
                .initialise()
        bottom_navigation_bar.setTabSelectedListener(this)
        // Charging state is recorded once at startup and chooses the first page shown.
        KingApp.wasCharging = isCharging()

        if (KingApp.wasCharging) {
            viewPager.currentItem = 1
        }

        creatNotification()

    }
    override fun onTabSelected(position: Int) {
        viewPager.currentItem = position
    }

    /**
     * Pauses all three pages; each as? cast yields null and skips the call if an entry has another
     * type.
     */
    private fun pausePageAnim() {
        (mFragmentList[0] as? IndexFragment)?.pauseAnim()
        (mFragmentList[1] as? ChargeFragment)?.pauseAnim()
        (mFragmentList[2] as? HealthFragment)?.pauseAnim()
    }

    /**
     * Only the visible page resumes its animation, so the pages off screen stay paused.
     */
    private fun resumePageAnim() {
        if (viewPager.currentItem == 0) {
            (mFragmentList[0] as? IndexFragment)?.resumeAnim()
        } else if (viewPager.currentItem == 1) {
            (mFragmentList[1] as? ChargeFragment)?.resumeAnim()
        } else if (viewPager.currentItem == 2) {
            (mFragmentList[2] as? HealthFragment)?.resumeAnim()
        }
    }

    /**
     * Nothing happens when no stored data exists or needShow is false. The message is fixed when
     * the dialog is first built, so later calls refresh only the title and button texts.
     */
    private fun showGrade() {
        val app = PreferenceStore.getCommentData()
        if (app != null) {
            if (app.needShow) {
                (mCommonDialog ?: CommonDialog(this, true, app.message).also {
                    mCommonDialog = it
                    it.setBtnClickCallback(GradeDialogListener(this@MainActivity))
                }).run {
                    show()
                    setTitleText(app.title)
                    setCancelBtnText(app.negativeButtonText)
                    setConfirmBtnText(app.positiveButtonText)
                }
            }
        }
    }
    /**
     * API 9 and above open the app-details screen for this package; the else branch covers API 8
     * and below, so every version sets an action. The result comes back as REQ_TOSETTING.
     */
    fun toSetting() {
        // 进入设置
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val currentapiVersion = Build.VERSION.SDK_INT
        if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
        } else if (currentapiVersion <= Build.VERSION_CODES.FROYO) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
        startActivityForResult(intent, REQ_TOSETTING)
    }

    override fun onTabUnselected(position: Int) {

    }

    override fun onTabReselected(position: Int) {

    }

    /**
     * Clears the isShowedKaiPing flag each time the activity finishes, if it was set.
     */
    override fun finish() {
        super.finish()
        if (PreferenceStore.getBoolean("isShowedKaiPing")){
            PreferenceStore.putBoolean("isShowedKaiPing",false)
        }
    }

    //检测流量优化
    fun checkDataFlow(){
        // The stored JSON limits how often the prompt shows: with count 3 and curCount 0, the
        // first three calls each show it and raise curCount, and later calls skip it. Blank data,
        // a null parse or a blank url returns before curCount changes; any exception is only
        // logged.
        try{
            var str = PreferenceStore.getDataFlow()
            if (str.isNullOrBlank()){
                return
            }
            var jsonStr = JSONObject(str)
            var bean = DataFlowBean.parseJson(jsonStr) ?: return
            if (bean.curCount < bean.count){
                //show
                if (bean.url.isNullOrBlank()){
                    return
                }
                 // This local dialog hides the mCommonDialog field, so the rating dialog is not
                 // affected.
                 var mCommonDialog = CommonDialog(this)
                 mCommonDialog.show()

                 mCommonDialog.setTitleText(bean.title)
                 mCommonDialog.setMessageText(bean.content)
                 mCommonDialog.setCancelBtnText(bean.cancel)
                 mCommonDialog.setConfirmBtnText(bean.confirm)
                mCommonDialog.setCanceledOnTouchOutside(false)
                 mCommonDialog.setBtnClickCallback(DataFlowDialogListener(this,bean))
                 // The count rises when the dialog appears, whatever the user then chooses.
                 bean.curCount+=1
                // If Gson is unavailable or gives blank text, the higher count is not saved, and
                // the prompt counts the same showing again next time.
                var jsonStrNew =  GsonHolder.INSTANCE.gson?.toJson(bean)
                if (!jsonStrNew.isNullOrBlank()){
                    PreferenceStore.saveDataFlow(jsonStrNew)
                }
            }


        }catch (e:Exception){
            logInfo("dataflow","data flow  exception   "+e)
        }

    }

    /************************ 电量信息广播处理开始 ***********************/
    fun registerBatteryInfoReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the latest battery
        // state as soon as it is registered.
        mBatteryInfoReceiver = BatteryInfoReceiver()
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(mBatteryInfoReceiver, filter)
    }

    /**
     * Position 2 is the health page in mFragmentList.
     */
    fun toBatteryHealth(){
        viewPager.currentItem = 2
    }

    /**
     * Called from onDestroy to match the registration made in onCreate.
     */
    fun unregisterBatteryInfoRecyiver() {
        unregisterReceiver(mBatteryInfoReceiver)
        mBatteryInfoReceiver = null
    }
    /************************ 电量信息广播处理结束 ***********************/

    /**
     * 从设置从返回
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the app's settings, the download starts only once storage is granted there.
        if (requestCode == PERMISSION_SETTING) {
            if (!checkAndRequestPermissions(mNeedsPermissions, PERMISSIONS_NEEDED, false)) return
            // The nanoTime suffix gives each download attempt a new file name.
            val path = AppDirectory.directoryPath + System.nanoTime() + ".apk"
            mDownloadService!!.startDownload(mUpdateUrl,path , UpdateFileListener(this))
        }else if (requestCode == REQ_TOSETTING){
            // Returning from the app-details screen reposts the notification with current
            // readings.
            creatNotification()
        }


        else if (requestCode == IndexFragment.oneKeyPowerSaveRequestCode) {
            (mFragmentList[0] as? IndexFragment)?.onActivityResult(requestCode, resultCode, data)
        }
        else if (requestCode == IndexFragment.permissionRequestCode) {
            (mFragmentList[0] as? IndexFragment)?.updatePowerLeftText(getBatteryLevel())
            (mFragmentList[1] as? ChargeFragment)?.updateChargeState(
                    getBatteryLevel(),
                    isCharging()
            )
            (mFragmentList[2] as? HealthFragment)?.updateChargeState(isCharging())
        }
    }

    /**
     * Replaces the default finish on back with the two-press check in checkQuit.
     */
    override fun onBackPressed() {
        checkQuit()
    }

    /**
     * Receivers are registered before the pages are built, and checkDataFlow runs last, so its
     * dialog opens over the finished layout.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.TRANSLUCENT)

        setContentView(R.layout.activity_main)
        registerBatteryInfoReceiver()
        initView()
        initData()
        BatteryInfo.logPowerProfile()

        receiver = ShowGradeReceiver()
        receiver!!.setMessageCallback(this)
        val filter = IntentFilter("com.calsavik.batterydoctor.activity.OneKeyPowerSaveActivity")
        registerReceiver(receiver, filter)
        AdUtil.getInstance().loadSmallNative(this)

        checkDataFlow()

    }

    /**
     * Unregisters both receivers registered in onCreate and unbinds both services bound there.
     */
    override fun onDestroy() {
        // Also clears the isShowAd preference before releasing receivers and services.
        super.onDestroy()
        PreferenceStore.putBoolean("isShowAd",false)
        unregisterReceiver(receiver)
        unregisterBatteryInfoRecyiver()
        unbindService(mDownloadServiceConn)
        unbindService(mBatteryServiceConn)
    }

    /**
     * Animations pause while a page is dragged or settling and resume on the current page once
     * scrolling is idle.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            resumePageAnim()
        } else {
            pausePageAnim()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Keeps the tab bar in step, then offers the rating prompt when the user leaves the default
     * page: while charging any page but 1, otherwise any page but 0.
     */
    override fun onPageSelected(position: Int) {
        bottom_navigation_bar.selectTab(position)
        if (isCharging() && position != 1) {
            showGrade()
        }
        if (!isCharging() && position != 0) {
            showGrade()
        }

    }

    override fun onPause() {
        super.onPause()
        pausePageAnim()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_NEEDED) {
            // A cancelled request with empty arrays counts as denied.
            val allGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (!allGranted) {
                // The dialog is built once; each denial hands it a listener with this denial's
                // rationale flag.
                val showRequestPermission = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) } // 是否显示权限申请
                // 给弹窗，表示此功能需要WRITE_EXTERNAL_STORAGE权限
                (mNeedPermissionDialog
                        ?: CommonDialog(this, true, resources.getString(R.string.needPermissionToUpdatePrompt))
                                .also {
                                    mNeedPermissionDialog = it
                                })
                        .run {
                            // The rationale flag is wrapped in a BooleanRef so the listener
                            // receives this denial's value.
                            setBtnClickCallback(PermissionSettingsDialogListener(this@MainActivity, Ref.BooleanRef().also { r -> r.element = showRequestPermission }))
                            show()
                            setCancelBtnText(resources.getString(R.string.close))
                            setConfirmBtnText(resources.getString(R.string.doGoto))
                        }
            } else {
                // A grant before any update result runs the check again; a grant with a stored URL
                // starts the download at once.
                if (mUpdateUrl == null || mUpdateUrl!!.isEmpty()) {
                    checkUpdate()
                } else {
                    val path = AppDirectory.directoryPath + System.nanoTime() + ".apk"
                    mDownloadService!!.startDownload(mUpdateUrl,path , UpdateFileCallback(this))
                }
            }
        }else if (requestCode == IndexFragment.phoneQuickenRequestCode) {
            (mFragmentList[0] as? IndexFragment)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }


        // When notifications are off, the one notification dialog shows on each permission result.
        if (!NotificationManagerCompat.from(KingApp.instance).areNotificationsEnabled()){
            // The dialog is built once, and the listener is replaced each time it is shown.
            var mCommonDialog = mNotificationDialog ?: CommonDialog(this,true,"检测到您没有打开通知栏权限").also { mNotificationDialog = it }

            mCommonDialog.setBtnClickCallback(NotificationSettingDialogListener(this))
            mCommonDialog.show()

            mCommonDialog.setCanceledOnTouchOutside(false)
            mCommonDialog.setCancelBtnText("关闭")
            mCommonDialog.setConfirmBtnText("打开")

        }
    }


    /**
     * Only the current page resumes, mirroring the pause in onPause.
     */
    override fun onResume() {
        super.onResume()
        resumePageAnim()
        logInfo("-----------",taskId.toString())
    }

    /**
     * The first back press sets mIsReadyQuitApp, shows a toast and posts QuitFlagResetTask for 1500
     * ms. A press while the flag is set sends the user home rather than finishing, so the activity
     * stays alive.
     */
    private fun checkQuit() {
        if (mIsReadyQuitApp) {
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)

        } else {
            mIsReadyQuitApp = true
            showResToast(R.string.clickAgainToQuit)
            // The Handler binds to this thread's looper, so the reset task runs on the UI thread
            // 1500 ms after the first press.
            Handler().postDelayed(QuitFlagResetTask(this), 1500)
        }
    }

    /**
     * 检查升级
     */
    private fun checkUpdate() {
        // Results arrive through onCheckResult, onCheckFailed or currentIsNew.
        mVersionPresenter.load()
    }
}
