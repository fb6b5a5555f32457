/*
 * Shows the advice screen. onCreate inflates activity_advise and installs its toolbar as the
 * action bar with an up arrow, and onOptionsItemSelected finishes the activity when that arrow is
 * tapped.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity

/**
 * 建议: a plain text page; the toolbar's back finishes it.
 */
class AdviseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advise)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.advise)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // After finish, every item, the home one included, still goes on to the default handling.
        if (item!!.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
