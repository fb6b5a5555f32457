/*
 * Base class for the app's activities. Every instance joins a shared static list in onCreate and
 * leaves it in onDestroy, so exitAllActivity can finish whatever is still open. Each instance
 * registers two broadcast receivers in onCreate and unregisters them in onDestroy. It reports
 * pause and resume to MobclickAgent and caches view lookups by id. selectAdSource turns weights
 * read from PreferenceStore into a pick, and for Gdt shows a splash ad in splash_container_main,
 * which SplashAdCallback hides again.
 */
package com.calsavik.batterydoctor.activity.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.qq.e.ads.splash.SplashAD
import com.umeng.analytics.MobclickAgent
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ads.WeightedRandomPicker
import com.calsavik.batterydoctor.battery.PreferenceStore
import com.calsavik.batterydoctor.receiver.BatteryReceiver

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Key under which the support library saves fragment state; onCreate stores null here so
     * super.onCreate finds no fragment state to restore.
     */
    private val fragmentsStateKey = "android:support:fragments"

    /**
     * Created on first use by findCachedView and emptied by clearViewCache; maps a view id to the
     * view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null
    private var batteryReceiver: BatteryReceiver? = null
    private var homeReceiver: KeyHomeReceiver? = null

    companion object {
        // Every open activity of the app, so that exitAllActivity reaches them all.
        private val activityList = ArrayList<AppCompatActivity>()
    }

    /**
     * Subclasses that keep their own map in findCachedView override this as well, so each clears
     * the map it actually uses.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }


    /**
     * The layout must contain splash_container_main. Old views are removed first so the new ad is
     * the container's only child, and SplashAdCallback sets the container back to GONE when the ad
     * ends or fails.
     */
    fun showSplashAd() {
        val splashCallback = SplashAdCallback(this)
        (findCachedView(R.id.splash_container_main) as FrameLayout).removeAllViews()
        findCachedView(R.id.splash_container_main)!!.visibility = View.VISIBLE
        SplashAD(this, findCachedView(R.id.splash_container_main) as FrameLayout, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", splashCallback)
    }

    /**
     * Only calls finish; each activity removes itself from the list later, in its own onDestroy.
     */
    fun exitAllActivity() {
        for (activity in activityList) {
            activity.finish()
        }
    }

    /**
     * A lookup that finds nothing stores null, which reads back as a miss, so a missing view is
     * searched for again on every call.
     */
    open fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            cachedView = findViewById(viewId)
            viewCache!![viewId] = cachedView
        }
        return cachedView
    }

    // Picks an ad network by the configured weights; only Gdt shows a splash ad.
    fun selectAdSource() {
        // A weight of zero leaves that network out of the pick entirely. For example, weights Gdt
        // 3, Baidu 0 and admob 1 put only the Gdt and admob entries in chooseList.
        var weightGdt = PreferenceStore.getInt("weightGdt")
        var weightBaidu = PreferenceStore.getInt("weightBaidu")
        var weightAdmob = PreferenceStore.getInt("weightAdmob")

        var chooseList = ArrayList<HashMap<String, Any>>()
        if (weightGdt != 0) {
            chooseList.add(HashMap<String, Any>().apply {
                put("ChoiName", "Gdt")
                put("Weight", weightGdt)
            })
        }
        if (weightBaidu != 0) {
            chooseList.add(HashMap<String, Any>().apply {
                put("ChoiName", "Baidu")
                put("Weight", weightBaidu)
            })
        }
        if (weightAdmob != 0) {
            chooseList.add(HashMap<String, Any>().apply {
                put("ChoiName", "admob")
                put("Weight", weightAdmob)
            })
        }
        // The picker is given the list of name and weight maps and returns one "ChoiName" value,
        // which the when block below matches.
        var ramdomPicker = WeightedRandomPicker()
        var pickName = ramdomPicker.pick(chooseList)
        when (pickName) {
            "admob" -> {


            }
            "Gdt" -> {
                showSplashAd()

            }
            "Baidu" -> {

            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate, because that is where saved fragments would be restored.
        savedInstanceState?.putParcelable(fragmentsStateKey, null)
        super.onCreate(savedInstanceState)
        activityList.add(this)

        val filter = IntentFilter()
        filter.addAction("com.calsavik.batterydoctor.temIsHigh")//电池温度高
        filter.addAction("com.calsavik.batterydoctor.batteryWillFull")//电池电量正满
        filter.addAction("com.calsavik.batterydoctor.batteryIslow")//电池电量低
        filter.addAction("com.calsavik.batterydoctor.batteryFull")//电池电量满
        batteryReceiver = BatteryReceiver()
        // Each open activity registers its own receiver instance, so each one receives these app
        // broadcasts.
        registerReceiver(batteryReceiver, filter)
        val homeFilter = IntentFilter()
        // The system sends this action when dialogs should close, and KeyHomeReceiver acts only
        // when its reason extra is the home key.
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        homeReceiver = KeyHomeReceiver()
        registerReceiver(homeReceiver, homeFilter)
    }


    override fun onDestroy() {
        super.onDestroy()
        activityList.remove(this)
        // Clearing the field after unregistering means a receiver is unregistered only once.
        batteryReceiver?.let {
            unregisterReceiver(batteryReceiver)
            batteryReceiver = null
        }

        homeReceiver?.let {
            unregisterReceiver(homeReceiver)
            homeReceiver = null
        }
    }

    // Clears the "splash shown" flag when the home key is pressed.
    class KeyHomeReceiver : BroadcastReceiver() {
        /**
         * Extra name and value carried by the close-system-dialogs broadcast when the home key was
         * pressed.
         */
        private val SYSTEM_REASON = "reason"
        private val SYSTEM_HOME_KEY = "homekey"

        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                val reason = intent.getStringExtra(SYSTEM_REASON)
                if (TextUtils.equals(SYSTEM_HOME_KEY, reason)) {
                    PreferenceStore.putBoolean("isShowedKaiPing", false)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with MobclickAgent.onResume in onResume, so that each visible period of the
        // activity is reported.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}
