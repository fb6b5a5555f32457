/*
 * Serves a fixed list of fragments to a ViewPager by position.
 */
package com.calsavik.batterydoctor.adapter.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/** Pages of a ViewPager, one fragment each, in list order. */
class CommonFragmentPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for the position yet, so the
     * list's instance is the one shown.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
