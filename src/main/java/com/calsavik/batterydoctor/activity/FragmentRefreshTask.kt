/*
 * Pushes the current battery level and charging state to the main activity's index, charge and
 * health pages, then rebuilds the notification. It reaches MainActivity through
 * holder.owner.activity and changes views, so it belongs on the UI thread.
 */
package com.calsavik.batterydoctor.activity

import com.calsavik.batterydoctor.util.getBatteryLevel
import com.calsavik.batterydoctor.util.isCharging
import android.support.v4.view.ViewPager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.fragment.ChargeFragment
import com.calsavik.batterydoctor.fragment.HealthFragment
import com.calsavik.batterydoctor.fragment.IndexFragment

class FragmentRefreshTask(private val holder: KingBatteryStatusListener) : Runnable {

    override fun run() {
        // The fragment list must hold at least three entries; a page of an unexpected type at a
        // slot is skipped by the safe cast.
        val indexFragment: IndexFragment? = holder.owner.activity.mFragmentList[0] as? IndexFragment
        indexFragment?.updatePowerLeftText(holder.owner.activity.getBatteryLevel())

        val chargeFragment: ChargeFragment? = holder.owner.activity.mFragmentList[1] as? ChargeFragment
        chargeFragment?.updateChargeState(
            holder.owner.activity.getBatteryLevel(),
            holder.owner.activity.isCharging()
        )

        val healthFragment: HealthFragment? = holder.owner.activity.mFragmentList[2] as? HealthFragment
        healthFragment?.updateChargeState(holder.owner.activity.isCharging())

        // Switches to the charge page only on the change from not charging to charging, so the
        // user can still swipe away while charging; wasCharging is stored afterwards for the next
        // comparison.
        if (!KingApp.wasCharging && holder.owner.activity.isCharging()) {
            val viewPager: ViewPager = holder.owner.activity.findViewById(R.id.viewPager)
            viewPager.currentItem = 1
        }
        KingApp.wasCharging = holder.owner.activity.isCharging()

        holder.owner.activity.creatNotification()
    }
}
