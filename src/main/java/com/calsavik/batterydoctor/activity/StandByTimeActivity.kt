/*
 * Lists how long the battery would last for each standby activity in a RecyclerView. onCreate sets
 * up the toolbar, then initView creates the adapter over mDatas, and initData appends one row per
 * activity. The rows come from BatteryInfo drain rates, some read directly and some scaled from
 * the Wi-Fi rate, and each is turned into display text by BatteryInfo.formatTime.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.adapter.StandByAdapter
import com.calsavik.batterydoctor.battery.BatteryInfo
import com.calsavik.batterydoctor.data.StandByData
import kotlinx.android.synthetic.main.activity_stand_by_time.*

/**
 *   Description: 待机耗电
 */
class StandByTimeActivity : BaseActivity() {

    private var mStandByAdapter: StandByAdapter? = null
    // The adapter is built over this list and rows are added through the adapter, so only initData
    // fills it.
    private val mDatas: MutableList<StandByData> = mutableListOf()


    private fun initData() {
        val mWifiActiveDrain = BatteryInfo.getDrainRate(this, "wifi.active")
        val mBluetoothActiveDrain = BatteryInfo.getDrainRate(this, "bluetooth.active")
        val mGpsOnDrain = BatteryInfo.getDrainRate(this, "gps.on")
        val mRadioActiveDrain = BatteryInfo.getDrainRate(this, "radio.active")
        // These four rates are fixed multiples of the Wi-Fi rate; for example, a Wi-Fi rate of 100
        // gives 97.9, 155.8, 50.9 and 93.5.
        val mMusicDrain = mWifiActiveDrain * 0.979f
        val mVideoDrain = mWifiActiveDrain * 1.558f
        val mGameDrain = mWifiActiveDrain * 0.509f
        val mCallDrain = mWifiActiveDrain * 0.935f

        // Rows appear in the order they are appended here. Because of the safe call, any row added
        // before initView creates the adapter would be dropped silently.
        mStandByAdapter?.addLastItem(StandByData("WiFi", BatteryInfo.formatTime(this, mWifiActiveDrain)))
        mStandByAdapter?.addLastItem(StandByData("蓝牙", BatteryInfo.formatTime(this, mBluetoothActiveDrain)))
        mStandByAdapter?.addLastItem(StandByData("GPS", BatteryInfo.formatTime(this, mGpsOnDrain)))
        mStandByAdapter?.addLastItem(StandByData("看电影", BatteryInfo.formatTime(this, mRadioActiveDrain)))
        mStandByAdapter?.addLastItem(StandByData("听音乐", BatteryInfo.formatTime(this, mMusicDrain)))
        mStandByAdapter?.addLastItem(StandByData("看小说", BatteryInfo.formatTime(this, mVideoDrain)))
        mStandByAdapter?.addLastItem(StandByData("玩游戏", BatteryInfo.formatTime(this, mGameDrain)))
        mStandByAdapter?.addLastItem(StandByData("打电话", BatteryInfo.formatTime(this, mCallDrain)))
    }

    private fun initView() {
        val linearLayoutManager = LinearLayoutManager(this)
        standByList.layoutManager = linearLayoutManager
        mStandByAdapter = StandByAdapter(this, mDatas)
        standByList.adapter = mStandByAdapter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stand_by_time)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        // initView must run first: initData writes through mStandByAdapter, which is null until
        // initView assigns it.
        initView()
        initData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The !! throws if the framework passes null. The home button finishes the screen, and
        // every item still falls through to super.
        when (item!!.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
