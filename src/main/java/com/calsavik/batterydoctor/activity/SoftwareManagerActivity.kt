/*
 * Lists the installed apps. onCreate sets up the list with an empty AppAdapter whose uninstall
 * callback is a PackageDeleteListener, then starts InstalledAppsTask, which reports to this
 * activity through SoftwareLoadListener. getAdapter gives that outside code access to the adapter,
 * removeAppFromList drops one package from the shown list, and onDestroy cancels a load that is
 * still running.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.adapter.AppAdapter
import com.calsavik.batterydoctor.task.InstalledAppsTask

/**
 * 软件管理: lists the user-installed apps; the uninstall button asks the system to remove one.
 */
class SoftwareManagerActivity : BaseActivity() {

    val REQUEST_DELETE = 0x2001

    private var appAdapter: AppAdapter? = null
    private var loadTask: InstalledAppsTask? = null

    fun getAdapter(): AppAdapter? = appAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_software_manager)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.software_manager)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val list = findViewById<RecyclerView>(R.id.softwareList)
        list.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list, so the screen can show before the load ends.
        appAdapter = AppAdapter(this, ArrayList())
        // Set right after the adapter is created, before any row is bound.
        appAdapter!!.callback = PackageDeleteListener(this)
        list.adapter = appAdapter

        loadTask = InstalledAppsTask(SoftwareLoadListener(this))
        // The reference is kept so that onDestroy can cancel the load.
        loadTask!!.execute()
    }

    fun removeAppFromList(pkgName: String) {
        // Does nothing if called before onCreate has built the adapter.
        val adapter = appAdapter ?: return
        // Takes the first row with this package name; if none matches, for example because the row
        // was already removed, the index is -1 and the list is left alone.
        val index = adapter.datas.indexOfFirst { it.packageName == pkgName }
        if (index >= 0) {
            adapter.removeItem(index)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers an activity destroyed before onCreate set the task.
        loadTask?.cancel(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
