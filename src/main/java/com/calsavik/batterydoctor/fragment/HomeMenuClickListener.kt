/*
 * Maps a long press on a home menu item to an activity launch. Position 0 opens the software
 * manager, 1 phone quicken, 2 standby time, 3 a web page with the life service URL, 4 system info,
 * and 5 the web page from entry 1's md5 in the fragment's dataList. A short tap does nothing. Each
 * launch uses FLAG_ACTIVITY_NO_USER_ACTION and a right-in, left-out transition. Any other
 * position, or a missing activity, returns with no launch.
 */
package com.calsavik.batterydoctor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.PhoneQuickenActivity
import com.calsavik.batterydoctor.activity.SoftwareManagerActivity
import com.calsavik.batterydoctor.activity.StandByTimeActivity
import com.calsavik.batterydoctor.activity.SysInfoActivity
import com.calsavik.batterydoctor.activity.WebViewActivity
import com.calsavik.batterydoctor.adapter.HomeMenuAdapter
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter
import com.calsavik.batterydoctor.battery.AppSettings
import com.calsavik.batterydoctor.util.checkAndRequestPermissions

class HomeMenuClickListener internal constructor(private val fragment: IndexFragment) :
    CommonRecyclerAdapter.OnItemClickListener<HomeMenuAdapter.HomeMenuItem> {
    /**
     * Left empty, so only long presses trigger actions.
     */
    override fun onItemClick(
        position: Int,
        data: HomeMenuAdapter.HomeMenuItem
    ) {
    }

    override fun onItemLongClick(
        position: Int,
        data: HomeMenuAdapter.HomeMenuItem
    ) {
        // Holds the activity that started the intent, so the shared transition call at the end can
        // use it.
        var activity: Activity? = null
        when (position) {
            0 -> {
                // 应用`软件管家`
                activity = fragment.activity as? MainActivity
                if (activity == null) {
                    return
                }
                val intent = Intent(activity, SoftwareManagerActivity::class.java)
                // NO_USER_ACTION keeps the current activity from receiving onUserLeaveHint for
                // this switch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                activity.startActivity(intent)
            }
            1 -> {
                // 手机加速
                val permissionGranted1 = fragment.requireActivity().checkAndRequestPermissions(
                    fragment.storagePermissions, IndexFragment.phoneQuickenRequestCode,
                    false
                )
                if (!permissionGranted1) {
                    fragment.requireActivity().checkAndRequestPermissions(fragment.storagePermissions, IndexFragment.phoneQuickenRequestCode)
                    return
                }
                activity = fragment.requireActivity()
                val intent = Intent(activity, PhoneQuickenActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                activity.startActivity(intent)
            }
            2 -> {
                // 应用`待机时间`
                activity = fragment.activity
                if (activity == null) {
                    return
                }
                val intent = Intent(activity, StandByTimeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                activity.startActivity(intent)
            }
            3 -> {
                // 应用`生活服务`
                val bundle = Bundle()
                // lifeServiceUrl falls back to the built-in URL when no value is stored.
                bundle.putString("url", AppSettings.lifeServiceUrl)
                activity = fragment.activity
                if (activity == null) {
                    return
                }
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                intent.putExtras(bundle)
                activity.startActivity(intent)
                // This branch applies the transition itself and returns, so the shared call at the
                // end is not reached.
                activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                return
            }
            4 -> {
                // 应用`系统信息`
                activity = fragment.activity
                if (activity == null) {
                    return
                }
                val intent = Intent(activity, SysInfoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                activity.startActivity(intent)
            }
            5 -> {
                // 应用插入的广告按钮，打开指定url的网页
                if (fragment.dataList.size > 1 && fragment.dataList != null) {
                    // md5 of entry 1 is used as the page URL, and an empty value ends the action.
                    val pageUrl = fragment.dataList[1].md5
                    if (pageUrl == "") {
                        return
                    }
                    val bundle = Bundle()
                    bundle.putString("url", pageUrl)
                    activity = fragment.activity
                    if (activity == null) {
                        return
                    }
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                } else {
                    return
                }
            }
            else -> return
        }
        // Each branch that reaches here has set activity to a non-null value, so the non-null
        // assertion holds.
        activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
    }
}
