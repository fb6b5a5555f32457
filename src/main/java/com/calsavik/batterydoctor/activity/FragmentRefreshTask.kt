package com.calsavik.batterydoctor.activity

import android.support.v4.view.ViewPager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.fragment.ChargeFragment
import com.calsavik.batterydoctor.fragment.HealthFragment
import com.calsavik.batterydoctor.fragment.IndexFragment
import com.calsavik.batterydoctor.util.BatteryUtils

class FragmentRefreshTask(private val holder: KingBatteryStatusListener) : Runnable {

    override fun run() {
        // Pager slots are fixed: 0 index, 1 charge, 2 health. The safe cast skips any slot holding
        // another type.
        val indexFragment: IndexFragment? = holder.connection.activity.fragmentList[0] as? IndexFragment
        indexFragment?.updatePowerLeftText(BatteryUtils.batteryLevel(holder.connection.activity))

        val chargeFragment: ChargeFragment? = holder.connection.activity.fragmentList[1] as? ChargeFragment
        chargeFragment?.updateChargeState(
            BatteryUtils.batteryLevel(holder.connection.activity),
            BatteryUtils.isCharging(holder.connection.activity)
        )

        val healthFragment: HealthFragment? = holder.connection.activity.fragmentList[2] as? HealthFragment
        healthFragment?.updateChargeState(BatteryUtils.isCharging(holder.connection.activity))

        if (!KingApp.isSplashShown && BatteryUtils.isCharging(holder.connection.activity)) {
            val viewPager: ViewPager = holder.connection.activity.findViewById(R.id.viewPager)
            viewPager.currentItem = 1
        }
        KingApp.isSplashShown = BatteryUtils.isCharging(holder.connection.activity)

        holder.connection.activity.invokeCreatNotification()
    }
}
