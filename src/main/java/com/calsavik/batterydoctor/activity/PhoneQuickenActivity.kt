/*
 * Three scan tasks report through their callbacks on worker threads. Found items update the
 * scanning text, and each finished list goes into junkGroupMap before checkScanFinished is posted
 * to the UI thread. checkScanFinished counts the finished scans and shows the size of each kind;
 * after the last scan it also shows the total and re-runs the checkbox judgement. The clean button
 * starts OneKeyCleanRunnable on a new thread, and each part of the clean sets its cleaned flag and
 * calls checkCleanFinished, which posts the success view once all three flags are set. onDestroy
 * cancels the scans.
 */
package com.calsavik.batterydoctor.activity

import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.format.Formatter
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.data.JunkGroup
import com.calsavik.batterydoctor.data.JunkInfo
import com.calsavik.batterydoctor.task.CacheJunkTask
import com.calsavik.batterydoctor.task.OtherJunkTask
import com.calsavik.batterydoctor.task.RunningProcessTask
import java.util.concurrent.ConcurrentHashMap

/**
 * 手机加速: scans running processes, app caches and apk/log/tmp files, shows their sizes, and cleans
 * the checked kinds with one key.
 */
class PhoneQuickenActivity : BaseActivity() {

    /** Filled by the scan callbacks on their worker threads, read on the UI thread. */
    val junkGroupMap: MutableMap<Int, JunkGroup> = ConcurrentHashMap()

    /**
     * Written by the clean parts on their own threads and read in checkCleanFinished, hence
     * volatile.
     */
    @Volatile
    var isProcessCleaned = false
    @Volatile
    var isCacheCleaned = false
    @Volatile
    var isOtherCleaned = false

    /**
     * Only touched on the UI thread, by checkScanFinished and startClean; it equals
     * scanTasks.size, which is 3, once every scan has reported.
     */
    private var scanFinishedCount = 0
    /**
     * Read and set under the activity's lock in checkCleanFinished, so the success view is posted
     * at most once.
     */
    private var cleanFinishPosted = false
    /**
     * Kept so that onDestroy can cancel the scans and scanFinishedCount can be compared with their
     * number.
     */
    private val scanTasks = ArrayList<AsyncTask<Void, Void, Void>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_quicken)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.phone_quicken)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Every key gets a group first, so the !! reads in checkScanFinished hold even while the
        // scan for that key is still running.
        for (key in listOf(JunkGroup.GROUP_PROCESS, JunkGroup.GROUP_CACHE, JunkGroup.GROUP_APK, JunkGroup.GROUP_LOG, JunkGroup.GROUP_TMP)) {
            junkGroupMap[key] = JunkGroup()
        }

        // JunkCheckChangedListener judges by the memory box's new state and the two others, so
        // the other boxes hand it the memory box's state.
        val memoryCheckBox = findViewById<CheckBox>(R.id.memoryJunkCheckBox)
        val checkListener = JunkCheckChangedListener(this)
        memoryCheckBox.setOnCheckedChangeListener(checkListener)
        findViewById<CheckBox>(R.id.cacheJunkCheckBox).setOnCheckedChangeListener { _, _ ->
            checkListener.onCheckedChanged(memoryCheckBox, memoryCheckBox.isChecked)
        }
        findViewById<CheckBox>(R.id.otherJunkCheckBox).setOnCheckedChangeListener { _, _ ->
            checkListener.onCheckedChanged(memoryCheckBox, memoryCheckBox.isChecked)
        }
        val cleanBtn = findViewById<Button>(R.id.oneKeyClearBtn)
        // Off at the start; startClean also returns early until every scan has reported.
        cleanBtn.isEnabled = false
        cleanBtn.setOnClickListener { startClean() }

        findViewById<TextView>(R.id.scanText).text = getString(R.string.quicken_scan_start)
        // execute() runs these on AsyncTask's default serial executor, so the scans run one after
        // another in this order.
        scanTasks.add(RunningProcessTask(ProcessJunkScanCallback(this)))
        scanTasks.add(CacheJunkTask(CacheJunkScanCallback(this)))
        scanTasks.add(OtherJunkTask(OtherJunkScanCallback(this)))
        for (task in scanTasks) {
            task.execute()
        }
    }

    /** Called from the scan threads for each item found. */
    fun showScanning(junk: JunkInfo) {
        // Hops to the UI thread because the callbacks call this from the scan threads; each post
        // only replaces the text.
        runOnUiThread {
            findViewById<TextView>(R.id.scanText).text = getString(R.string.quicken_scanning, junk.name)
        }
    }

    /** Runs on the UI thread once for each of the three scans as it ends. */
    fun checkScanFinished() {
        // Only runs on the UI thread, so the plain counter needs no lock.
        scanFinishedCount++
        val memorySize = junkGroupMap[JunkGroup.GROUP_PROCESS]!!.size
        val cacheSize = junkGroupMap[JunkGroup.GROUP_CACHE]!!.size
        // The other size is the sum of the apk, log and tmp groups; for example, 1000 + 500 + 0
        // bytes shows as 1500 bytes under other.
        val otherSize = junkGroupMap[JunkGroup.GROUP_APK]!!.size + junkGroupMap[JunkGroup.GROUP_LOG]!!.size +
                junkGroupMap[JunkGroup.GROUP_TMP]!!.size
        // Sizes are redrawn after every scan, so a group whose scan has not ended shows its
        // placeholder's size.
        findViewById<TextView>(R.id.memoryJunkSize).text = Formatter.formatFileSize(this, memorySize)
        findViewById<TextView>(R.id.cacheJunkSize).text = Formatter.formatFileSize(this, cacheSize)
        findViewById<TextView>(R.id.otherJunkSize).text = Formatter.formatFileSize(this, otherSize)
        // With three tasks, the total and the checkbox judgement come only with the third call.
        if (scanFinishedCount == scanTasks.size) {
            val total = Formatter.formatFileSize(this, memorySize + cacheSize + otherSize)
            findViewById<TextView>(R.id.scanText).text = getString(R.string.quicken_scan_result, total)
            val memoryCheckBox = findViewById<CheckBox>(R.id.memoryJunkCheckBox)
            // A new listener re-judges the boxes now that the sizes are known, as if the memory
            // box had just been set to its current state.
            JunkCheckChangedListener(this).onCheckedChanged(memoryCheckBox, memoryCheckBox.isChecked)
        }
    }

    private fun startClean() {
        // Ignores the click until all three scans have reported.
        if (scanFinishedCount < scanTasks.size) {
            return
        }
        // Disabled before the thread starts, so another tap cannot start a second clean.
        findViewById<Button>(R.id.oneKeyClearBtn).isEnabled = false
        findViewById<TextView>(R.id.scanText).text = getString(R.string.quicken_cleaning)
        // Cleaning runs off the UI thread, and its parts report back through the cleaned flags and
        // checkCleanFinished.
        Thread(OneKeyCleanRunnable(this)).start()
    }

    /** Called after each part of the clean; the success view shows once all three are done. */
    @Synchronized
    fun checkCleanFinished() {
        // Calls come from different cleaner threads; the lock plus cleanFinishPosted let only the
        // first call that sees all three flags post the success view.
        if (isProcessCleaned && isCacheCleaned && isOtherCleaned && !cleanFinishPosted) {
            cleanFinishPosted = true
            runOnUiThread(CleanFinishRunnable(this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel(true) also interrupts a scan that is still running; cancelling a finished task
        // has no effect.
        for (task in scanTasks) {
            task.cancel(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
