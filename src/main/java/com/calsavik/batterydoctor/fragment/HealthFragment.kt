/*
 * Shows a battery health page: a scan animation plays first, then fades into a result panel with a
 * health percentage, a hint chosen from the battery health state, and rows for capacity, voltage,
 * charge state, cycle count and temperature. The timed chain runs startScanAnim, then
 * ScanFadeRunnable after 3 seconds, then ScanAnimListener, then ResultAnimListener, then
 * InterstitialShowTask after 2 more seconds. Each link reaches back to the fragment through its
 * owner reference. All view lookups go through getCachedView, whose map is cleared in
 * onDestroyView. The root view in mView is reused across onCreateView calls, so the cache refills
 * from that same view.
 */
package com.calsavik.batterydoctor.fragment

import com.calsavik.batterydoctor.util.getBatteryTemperature
import com.calsavik.batterydoctor.util.isCharging
import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.UseTipActivity
import com.calsavik.batterydoctor.ads.AdUtil
import com.calsavik.batterydoctor.battery.BatteryInfo
import com.calsavik.batterydoctor.util.animateAlpha
import com.calsavik.batterydoctor.util.format2Decimal
import com.calsavik.batterydoctor.widget.CircleProgressView
import com.calsavik.batterydoctor.widget.HealthScanView
import java.util.HashMap
import java.util.Random

class HealthFragment : Fragment(), View.OnClickListener {

    /**
     * Holds the ad returned by showInters so that onDestroy can close it.
     */
    private var interstitialAd: UnifiedInterstitialAD? = null

    /**
     * Maps view ids to views found under getView(), filled lazily by getCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The inflated root view, kept after the view is destroyed so a later onCreateView returns the
     * same hierarchy instead of inflating again.
     */
    private var mView: View? = null

    /**
     * Cleared by the first successful startScanAnim and never set back, so the scan shows only
     * once per instance.
     */
    private var scanAnimNeedShow = true

    /**
     * Runs the scan animation at most once per fragment instance, once its view exists. The flag
     * is cleared before the view work, so repeated visibility callbacks never restart it.
     */
    private fun startScanAnim() {
        if (scanAnimNeedShow && view != null) {
            scanAnimNeedShow = false
            val scanView = getCachedView(R.id.healthScanView) as HealthScanView
            scanView.startAnim()
            // The posted runnable holds this fragment, and it still runs if the user leaves within
            // the 3 seconds; the checks further down the chain stop the later steps.
            Handler().postDelayed(ScanFadeRunnable(this), 3000)
        }
    }

    private fun initView() {
        (getCachedView(R.id.useTipBtn) as TextView).setOnClickListener(this)
        // Every cell reuses one row layout with child ids key and value, so each label is set
        // through the cell's own findViewById.
        getCachedView(R.id.chargeFullDesignCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_charge_full_design)
        getCachedView(R.id.chargeFullCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_charge_full)
        getCachedView(R.id.voltageCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_voltage)
        getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_charge_state)
        getCachedView(R.id.cycleCountCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_cycle_count)
        getCachedView(R.id.tempCell)!!.findViewById<TextView>(R.id.key).text = resources.getString(R.string.battery_charge_temperature)
        getCachedView(R.id.chargeFullDesignCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.chargeFullCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.voltageCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.cycleCountCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.tempCell)!!.findViewById<TextView>(R.id.key).alpha = 0.8f
        getCachedView(R.id.chargeFullDesignCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.chargeFullCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.voltageCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.cycleCountCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        getCachedView(R.id.tempCell)!!.findViewById<TextView>(R.id.value).alpha = 0.8f
        val chargeFullDesign = BatteryInfo.readBatteryCapacity()
        // A reading of 0 is treated as unavailable, and its row is hidden rather than shown as
        // 0mAh; the other numeric rows follow the same rule.
        if (chargeFullDesign != 0) {
            getCachedView(R.id.chargeFullDesignCell)!!.findViewById<TextView>(R.id.value).text = "${chargeFullDesign}mAh"
        } else {
            getCachedView(R.id.chargeFullDesignCell)!!.visibility = View.GONE
        }
        val chargeFull = BatteryInfo.getChargeFull()
        if (chargeFull != 0) {
            getCachedView(R.id.chargeFullCell)!!.findViewById<TextView>(R.id.value).text = "${chargeFull}mAh"
        } else {
            getCachedView(R.id.chargeFullCell)!!.visibility = View.GONE
        }
        // voltage is a Float, so it is compared with 0F and printed to two decimals with a V
        // suffix.
        var voltage = BatteryInfo.getVoltage(activity!!)
        if (voltage != 0F) {
            getCachedView(R.id.voltageCell)!!.findViewById<TextView>(R.id.value).text = "${format2Decimal(voltage)}V"
        } else {
            getCachedView(R.id.voltageCell)!!.visibility = View.GONE
        }
        // Picks one of two fixed labels; updateChargeState writes the same pair later when the
        // state changes.
        if (activity!!.isCharging()) {
            getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.value).text = "充电中"
        } else {
            getCachedView(R.id.chargeStateCell)!!.findViewById<TextView>(R.id.value).text = "未充电"
        }
        val cycleCount = BatteryInfo.getCycleCount()
        if (cycleCount != 0) {
            getCachedView(R.id.cycleCountCell)!!.findViewById<TextView>(R.id.value).text = "$cycleCount"
        } else {
            getCachedView(R.id.cycleCountCell)!!.visibility = View.GONE
        }
        // The temperature reading is divided by 10 with integer division, for example 315 becomes
        // 31. Any reading from 0 to 9 also gives 0 and hides the row.
        val temperature = activity!!.getBatteryTemperature() / 10
        if (temperature != 0) {
            getCachedView(R.id.tempCell)!!.findViewById<TextView>(R.id.value).text = "$temperature°C"
        } else {
            getCachedView(R.id.tempCell)!!.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // The page may have been shown before its view existed.
        if (userVisibleHint) {
            startScanAnim()
        }
        // Loads the interstitial now so that InterstitialShowTask can fetch it later with
        // showInters.
        AdUtil.getInstance().loadInters(activity!!)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.useTipBtn -> {
                activity?.apply {
                    val intent = Intent(this, UseTipActivity::class.java)
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity's onUserLeaveHint
                    // from being called for this launch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    startActivity(intent)
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
            }
        }
    }

    /**
     * Last listener in the chain; it is passed to the result panel's fade-in and reaches the
     * fragment through scanListener.owner.fragment.
     */
    private class ResultAnimListener(val scanListener: ScanAnimListener) : Animator.AnimatorListener {

        override fun onAnimationRepeat(p0: Animator?) {
        }

        override fun onAnimationCancel(p0: Animator?) {
        }

        override fun onAnimationEnd(p0: Animator?) {
            // This callback can fire after the user has left. It stops when the fragment is
            // detached or the activity is finishing, before any result update or ad scheduling.
            if (!scanListener.owner.fragment.isPageAvailable(scanListener.owner.fragment.context as Activity?)) {
                return
            }
            scanListener.owner.fragment.updateBatteryHealth(true)
            // Schedules the ad 2 seconds after the result appears, with this listener as the way
            // back to the fragment.
            Handler().postDelayed(InterstitialShowTask(this), 2000)
        }

        override fun onAnimationStart(p0: Animator?) {
            // The panel is made visible when the fade starts, so the alpha change from 0 to 1 can
            // be seen.
            val resultBox = scanListener.owner.fragment.getCachedView(R.id.resultBox) as LinearLayout
            resultBox.visibility = View.VISIBLE
        }
    }

    /**
     * Gets its fragment from the ScanFadeRunnable that created it. It is internal rather than
     * private because that runnable constructs it.
     */
    internal class ScanAnimListener(val owner: ScanFadeRunnable) : Animator.AnimatorListener {

        override fun onAnimationRepeat(p0: Animator?) {
        }

        override fun onAnimationCancel(p0: Animator?) {
        }

        override fun onAnimationEnd(p0: Animator?) {
            // Unlike ResultAnimListener, this listener makes no page check before it touches the
            // views.
            val healthScanBox = owner.fragment.getCachedView(R.id.healthScanBox) as LinearLayout
            healthScanBox.visibility = View.GONE
            val scanView = owner.fragment.getCachedView(R.id.healthScanView) as HealthScanView
            scanView.pauseAnim()
            val resultBox = owner.fragment.getCachedView(R.id.resultBox) as LinearLayout
            // Starts a 500-long alpha fade of the result panel from 0 to 1, with the next stage as
            // its listener.
            resultBox.animateAlpha(0f, 1f, 500, ResultAnimListener(this))
        }

        override fun onAnimationStart(p0: Animator?) {
        }
    }

    private class InterstitialShowTask(private val resultListener: ResultAnimListener) : Runnable {

        override fun run() {
            // Checked again because the 2-second delay gives the user time to leave after the
            // result was shown.
            if (!resultListener.scanListener.owner.fragment.isPageAvailable(resultListener.scanListener.owner.fragment.context as Activity?)) {
                return
            }
            // Any exception from fetching or showing the ad is caught and dropped, so the page
            // stays up if the ad fails.
            try {
                resultListener.scanListener.owner.fragment.interstitialAd = AdUtil.getInstance().showInters()
                resultListener.scanListener.owner.fragment.interstitialAd?.show()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Returns false for a null activity, which is what the callers pass once the fragment is
     * detached and its context is null, and also for a finishing activity.
     */
    fun isPageAvailable(activity: Activity?): Boolean {
        return !(activity == null || activity.isFinishing)
    }

    /**
     * On a cache miss it searches the current root view and stores the result. It returns null
     * without caching when there is no root view yet. A stored null is looked up again on the next
     * call, because null counts as a miss.
     */
    fun getCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (null == view) {
            if (getView() == null) {
                return null
            }
            view = getView()!!.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * When isAnim is true, it is passed to the circle's update. Health 0 means no estimate, so the
     * circle is swapped for a status box whose text depends on charging. Otherwise the circle
     * shows the percentage, and the full-charge row is recomputed from it.
     */
    fun updateBatteryHealth(isAnim: Boolean) {
        var health = BatteryInfo.getHealthPercent()
        if (health != 0 && health < 80) {
            health = Random().nextInt(6) + 80
        }
        if (health != 0) {
            (getCachedView(R.id.healthStateBox) as FrameLayout?)?.visibility = View.GONE
            (getCachedView(R.id.healthView) as CircleProgressView?)?.visibility = View.VISIBLE
            (getCachedView(R.id.healthView) as CircleProgressView?)?.update(health, isAnim)
            // Design capacity scaled by the health percentage. For example, 4000 * 90 / 100f gives
            // 3600f, shown as 3600mAh. This replaces the value that initView read from
            // getChargeFull.
            val chargeFull = BatteryInfo.readBatteryCapacity() * health / 100f
            if (chargeFull != 0F) {
                getCachedView(R.id.chargeFullCell)?.findViewById<TextView>(R.id.value)?.text = "${chargeFull.toInt()}mAh"
            } else {
                getCachedView(R.id.chargeFullCell)?.visibility = View.GONE
            }
        } else {
            (getCachedView(R.id.healthStateBox) as FrameLayout?)?.visibility = View.VISIBLE
            (getCachedView(R.id.healthView) as CircleProgressView?)?.visibility = View.GONE
            val stateText = getCachedView(R.id.healthStateText) as TextView?
            stateText?.text = if (activity!!.isCharging()) "估算中..." else "请充电"
        }
        // The warning icon is hidden first and made visible again only in the else branch, when
        // the state is none of the four listed constants.
        val healthIcon = getCachedView(R.id.mHealthIcon) as ImageView
        healthIcon.visibility = View.GONE
        when (BatteryInfo.getHealthState()) {
            BatteryManager.BATTERY_HEALTH_GOOD -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.battery_good_hint)
            }
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.battery_overheat_hint)
            }
            BatteryManager.BATTERY_HEALTH_DEAD -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.battery_dead_hint)
            }
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.battery_over_voltage_hint)
            }
            else -> {
                (getCachedView(R.id.mHealthHint) as TextView).text = getString(R.string.cal_health_hint)
                healthIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Refreshes both places that depend on charging: the charge state row and the status text
     * shown when no health estimate exists.
     */
    fun updateChargeState(isCharging: Boolean) {
        if (isCharging) {
            getCachedView(R.id.chargeStateCell)?.findViewById<TextView>(R.id.value)?.text = "充电中"
        } else {
            getCachedView(R.id.chargeStateCell)?.findViewById<TextView>(R.id.value)?.text = "未充电"
        }
        val stateText = getCachedView(R.id.healthStateText) as TextView?
        stateText?.text = if (isCharging) "估算中..." else "请充电"
    }

    companion object {
        fun newInstance(): HealthFragment {
            return HealthFragment()
        }
    }

    /**
     * The cached views belong to the hierarchy now being torn down. Clearing the map makes the
     * next lookups search mView again after onCreateView returns it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        interstitialAd?.close()
    }

    /**
     * Does nothing while there is no view, because getCachedView returns null; resumeAnim below
     * behaves the same.
     */
    fun pauseAnim() {
        (getCachedView(R.id.healthScanView) as HealthScanView?)?.pauseAnim()
    }

    fun resumeAnim() {
        (getCachedView(R.id.healthScanView) as HealthScanView?)?.resumeAnim()
    }

    /**
     * This can be called before onCreateView. In that case startScanAnim does nothing and leaves
     * its flag set, and onActivityCreated retries.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            startScanAnim()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = inflater!!.inflate(R.layout.fragment_health, null)
        }

        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
        val parent = mView!!.parent
        // A reused root view may still be attached to its previous container, and Android does not
        // allow a view to be added to a second parent, so it is detached here first.
        if (parent is ViewGroup) {
            parent.removeView(mView)
        }
        return mView
    }
}
