/*
 * Drives the home screen: it inflates one layout and keeps it across view recreation, fills a
 * non-scrolling three-column menu, and shows battery level with estimated times, weather and an
 * app-wall entry. onViewCreated starts the own-sale and weather loads, refills the parallel icon
 * and label lists, then calls initView, which reads those lists, so that order must hold. Loader
 * results come back through the contract callbacks: weather text is parsed into two labels, and
 * the own-sale list is handed to a BannerLoader posted through a Handler. Clicks open settings,
 * web pages or the one-key power-save screen, and a single shared CommonDialog asks for missing
 * permissions first.
 */
package com.calsavik.batterydoctor.fragment

import com.calsavik.batterydoctor.util.dipToPx
import com.calsavik.batterydoctor.util.getBatteryLevel
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.OneKeyPowerSaveActivity
import com.calsavik.batterydoctor.activity.PhoneQuickenActivity
import com.calsavik.batterydoctor.activity.SettingActivity
import com.calsavik.batterydoctor.activity.WebViewActivity
import com.calsavik.batterydoctor.adapter.HomeMenuAdapter
import com.calsavik.batterydoctor.ad.AppInfo
import com.calsavik.batterydoctor.battery.BatteryInfo
import com.calsavik.batterydoctor.callback.OwnSaleContract
import com.calsavik.batterydoctor.callback.WhitelistLoader
import com.calsavik.batterydoctor.callback.WeatherLoader
import com.calsavik.batterydoctor.battery.DeviceUtils
import weather.mvp.base.contract.WeatherContract
import com.calsavik.batterydoctor.data.WeatherData
import com.calsavik.batterydoctor.dialog.CommonDialog
import com.calsavik.batterydoctor.widget.DefaultItemDecoration
import com.calsavik.batterydoctor.widget.WaveView
import kotlin.jvm.internal.Ref

/**
 * Home screen fragment. It shows the battery level, a wave animation, weather, and a fixed
 * 3-column menu grid, and it receives the own-sale list from WhitelistLoader through
 * OwnSaleContract.View.
 */
class IndexFragment : Fragment(), View.OnClickListener,OwnSaleContract.View, WeatherContract.View {

    /**
     * Created anew on every initView call and set as the menu RecyclerView's adapter.
     */
    var homeMenuAdapter: HomeMenuAdapter? = null
    /**
     * One dialog is shared by the write-settings prompt in onClick and the phone-quicken prompt in
     * onRequestPermissionsResult, so each caller resets its texts and callback after show, since
     * the instance may still carry the other prompt's.
     */
    private var promptDialog:CommonDialog? = null
    /**
     * Inflated once and reused, so its child views and the RecyclerView's decorations persist
     * across onDestroyView and the next onCreateView.
     */
    private var mView:View? = null
    /**
     * Backing list handed to HomeMenuAdapter; initView clears and refills it from the two parallel
     * lists.
     */
    private var mDatas:MutableList<HomeMenuAdapter.HomeMenuItem> = mutableListOf()
    var storagePermissions = arrayOf(
            //写入存储卡
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            //读取手机的权限
            Manifest.permission.READ_PHONE_STATE)

    /**
     * The app-wall click reads only entry 0, using its md5 field as the page URL; while the list
     * is empty that click does nothing.
     */
    var dataList = ArrayList<AppInfo>()
    /**
     * Parallel with textIds: entry i is the icon of menu item i, so both lists must hold the same
     * number of entries before initView pairs them by index.
     */
    private val drawableResIds = ArrayList<Drawable>()
    private val textIds = ArrayList<String>()

    /**
     * Both loaders hold this fragment as their view and report back through the contract callbacks
     * below.
     */
    private val presenter = WhitelistLoader(this)
    private val weatherLoader = WeatherLoader(this)

    /**
     * The first three request codes can only be changed here, while oneKeyPowerSaveRequestCode has
     * a public setter, and a value of -1 there makes onClick launch without asking for a result.
     */
    companion object {
        var permissionRequestCode = 8193
            private set

        var phoneQuickenRequestCode = 8195
            private set

        var writeSettingsRequestCode = 8196
            private set

        var oneKeyPowerSaveRequestCode = 8197

        fun newInstance(): IndexFragment {
            return IndexFragment()
        }
    }

    /**
     * Needs the view attached and both menu lists filled, which is why it runs last in
     * onViewCreated.
     */
    private fun initView() {
        view!!.findViewById<WaveView>(R.id.waveView).startAnim()
        view!!.findViewById<ImageView>(R.id.setting).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.oneKeyPowerSave).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rl_toWeather).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.app_wall).setOnClickListener(this)

        // 更新剩余电池电量
        updatePowerLeftText(activity!!.getBatteryLevel())

        // The cached view comes back on view recreation: the menu is rebuilt, not appended to.
        mDatas.clear()
        (0 until drawableResIds.size).map { HomeMenuAdapter.HomeMenuItem(drawableResIds.get(it), textIds.get(it)) }.forEach { mDatas.add(it) }

        // Items are spaced with a 50dp decoration, added once to the cached list view.
        if (view!!.findViewById<RecyclerView>(R.id.menuList).itemDecorationCount == 0) {
            view!!.findViewById<RecyclerView>(R.id.menuList).addItemDecoration(DefaultItemDecoration(context!!.dipToPx(50f)))
        }
        // 菜单不随页面滚动
        val layoutManager = object : GridLayoutManager(context, 3) {
            // With vertical scrolling off, the grid never consumes vertical drags; its five items
            // sit in two rows of three columns.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        view!!.findViewById<RecyclerView>(R.id.menuList).layoutManager = layoutManager
        // A fresh adapter and click listener replace any earlier ones on the reused RecyclerView.
        homeMenuAdapter = HomeMenuAdapter(context!!, mDatas)
        view!!.findViewById<RecyclerView>(R.id.menuList).adapter = homeMenuAdapter
        homeMenuAdapter?.setOnItemClickListener(HomeMenuClickListener(this))
    }

    /**
     * Takes the text after the first full-width colon and before the degree sign: a date of
     * "Mon：25℃" gives temp "25". A date without that colon makes index [1] throw.
     */
    fun updateWeatherData(weatherData: WeatherData) {
        val temp = weatherData.date.split("：")[1].split("℃")[0]
        view!!.findViewById<TextView>(R.id.weather_value).text = "${weatherData.currentCity}:$temp℃"
        view!!.findViewById<TextView>(R.id.PM_value).text = "PM2.5:${weatherData.pm25}"
    }

    /**
     * Nothing is shown while loading, so the labels keep their previous text.
     */
    override fun onLoadStart() {
    }

    override fun onWeatherLoaded(data: WeatherData) {
        updateWeatherData(data)
    }

    /** A failed load leaves the last weather shown. */
    override fun onLoadFailed(code: Int, msg: String) {
    }

    /**
     * Posting with zero delay runs BannerLoader on a later turn of the calling thread's looper
     * rather than inside this callback.
     */
    override fun showOwnSaleList(data: ArrayList<AppInfo>) {
        Handler().postDelayed(BannerLoader(this, data), 0)
    }

    // 更新剩余电池电量
    fun updatePowerLeftText(level: Int) {
        // Each label is looked up with a null check, so a call before the view exists, or on a
        // layout lacking the label, does nothing.
        if (view?.findViewById<TextView>(R.id.power_left_text) != null) {
            view!!.findViewById<TextView>(R.id.power_left_text).text = level.toString()
        }

        if (view?.findViewById<TextView>(R.id.power_left_or_charge_time_text) != null) {
            // The format carries {hour} and {min} placeholders, replaced in turn: a format
            // "{hour}h{min}m" with values 5 and 30 gives "5h30m".
            var powerLeftTimeFormat: String = resources.getString(R.string.power_left_time)

            powerLeftTimeFormat = powerLeftTimeFormat.replace("{hour}",
                    BatteryInfo.getEstimatedScreenTime(activity!!).toString())

            view!!.findViewById<TextView>(R.id.power_left_or_charge_time_text).text = powerLeftTimeFormat.replace("{min}",
                    BatteryInfo.getScreenUsageMinutes(activity!!).toString())
        }
    }

    /**
     * The null-checked lookups make pause and resume do nothing when the fragment has no view.
     */
    fun pauseAnim() {
        val waveView = view?.findViewById<WaveView>(R.id.waveView)
        waveView?.pauseAnim()
    }

    fun resumeAnim() {
        val waveView = view?.findViewById<WaveView>(R.id.waveView)
        waveView?.resumeAnim()
    }

    /**
     * Only the phone-quicken code is acted on, and it opens PhoneQuickenActivity whatever
     * resultCode says; every other code falls through.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            phoneQuickenRequestCode -> {
                val intent = Intent(activity, PhoneQuickenActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                activity!!.startActivity(intent)
                activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            }
        }

    }

    /**
     * One intent and bundle are built per click and filled by whichever branch matches; an id not
     * listed leaves them unused.
     */
    override fun onClick(v: View?) {
        val intent = Intent()
        val bundle = Bundle()
        when (v!!.id) {
            // 跳转到应用墙对应的webview
            R.id.app_wall ->{
                if (dataList.size > 0) {
                    var ownSale: AppInfo? = dataList.get(0)
                    var appwallUrl = ownSale!!.md5
                    // An empty md5 means no app-wall page, so nothing opens.
                    if (appwallUrl != "") {
                        bundle.putString("url", appwallUrl)
                        activity?.let {
                            intent.setClass(it, WebViewActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                            intent.putExtras(bundle)
                            it.startActivity(intent)
                            activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                        }
                    }
                }
            }
            // 跳转到一键省电
            R.id.oneKeyPowerSave -> {
                // Below Android 6.0 allow stays true, because Settings.System.canWrite exists only
                // from that level on.
                var allow: Boolean = true
                // android 6.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(activity)) {
                        allow = false
                    }
                }

                if (!allow) {
                    // The dialog may have been built for the phone-quicken prompt, so its message
                    // is set again after show instead of relying on the constructor text.
                    if (promptDialog == null) {
                        promptDialog = CommonDialog(activity, true, resources.getString(R.string.needPermissionToOneKeyPowerSavePrompt))
                    }

                    promptDialog!!.show()

                    promptDialog!!.setMessageText(resources.getString(R.string.needPermissionToOneKeyPowerSavePrompt))
                    promptDialog!!.setCancelBtnText(resources.getString(R.string.close))
                    promptDialog!!.setConfirmBtnText(resources.getString(R.string.doGoto))

                    // Replacing the callback each time makes the buttons route to write-settings
                    // handling rather than to the storage-permission one.
                    promptDialog!!.setBtnClickCallback(WriteSettingsCallback(this@IndexFragment))
                } else {
                    activity!!.let {
                        intent.setClass(it, OneKeyPowerSaveActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                        // The launch goes through the activity, so a result arrives at the
                        // activity's onActivityResult, not this fragment's.
                        if (oneKeyPowerSaveRequestCode != -1) {
                            it.startActivityForResult(intent, oneKeyPowerSaveRequestCode)
                        } else {
                            it.startActivity(intent)
                        }
                        activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                    }
                }
            }
            // 设置
            R.id.setting -> {
                activity?.let {
                    intent.setClass(it, SettingActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    it.startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
            }
            // 跳转到天气页面
            R.id.rl_toWeather -> {
                // Opens a fixed weather page in the same WebViewActivity the app wall uses,
                // passing it under the url key.
                bundle.putString("url", "https://m.weather.example/weather/")
                activity?.let {
                    intent.setClass(it, WebViewActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    intent.putExtras(bundle)
                    it.startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
            }
        }
    }

    /**
     * Inflating with a null root skips layout params from a parent. The cached view is detached
     * from any previous parent, because a view that still has a parent cannot be added to a new
     * one.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (mView == null) {
            mView = inflater!!.inflate(R.layout.fragment_index, null)
        }

        (mView!!.parent as? ViewGroup)?.removeView(mView)

        return mView
    }

    /**
     * The cached mView outlives this call, so what initView set on it is still there next time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 手机加速权限请求结果
        if (requestCode == phoneQuickenRequestCode) {
            // True only when no entry is denied. An empty grantResults, as for an interrupted
            // request, counts as denied.
            val granted = grantResults.isNotEmpty() && !grantResults.any { it != PackageManager.PERMISSION_GRANTED }

            if (granted) {
                val intent = Intent(activity, PhoneQuickenActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                activity!!.startActivity(intent)
                activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            } else {
                // True if any requested permission should show a rationale, that is, it was denied
                // before without never-ask-again; the flag travels in a BooleanRef to
                // StoragePermissionCallback.
                val shouldProvideRationale = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity!!, it) }

                if (promptDialog == null) {
                    promptDialog = CommonDialog(activity,
                            true, resources.getString(R.string.needPermissionToPhoneQuickenPrompt))
                }

                promptDialog!!.show()

                promptDialog!!.setMessageText(resources.getString(R.string.needPermissionToPhoneQuickenPrompt))
                promptDialog!!.setCancelBtnText(resources.getString(R.string.close))
                promptDialog!!.setConfirmBtnText(resources.getString(R.string.doGoto))

                promptDialog!!.setBtnClickCallback(StoragePermissionCallback(this@IndexFragment, Ref.BooleanRef().also { it.element = shouldProvideRationale }))
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // load onesale list data
        presenter.load()

        // With no local IP address found, an empty string is passed and the loader decides what to
        // do with it.
        weatherLoader.loadByIp(DeviceUtils.getLocalIpAddress(context!!) ?: "")

        // Cleared first because onViewCreated runs again on every view recreation, while these
        // lists live as long as the fragment.
        drawableResIds.clear()
        textIds.clear()
        // From 5.0 the theme-aware getDrawable is called with no theme; older levels use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_software, null))
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_phone_quicken, null))
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_standby_time, null))
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_life_service, null))
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_sys_info, null))
        } else {
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_software))
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_phone_quicken))
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_standby_time))
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_life_service))
            drawableResIds.add(context!!.resources.getDrawable(R.drawable.icon_home_menu_sys_info))
        }

        // Labels in the same order as the icons above, five of each.
        textIds.add(context!!.resources.getString(R.string.software_manager))
        textIds.add(context!!.resources.getString(R.string.phone_quicken))
        textIds.add(context!!.resources.getString(R.string.standby_time))
        textIds.add(context!!.resources.getString(R.string.life_service))
        textIds.add(context!!.resources.getString(R.string.system_info))

        initView()
    }
}
