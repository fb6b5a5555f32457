/*
 * Runs with an ad list and stores it on the fragment. Entry 0's version is the banner image URL,
 * loaded into app_wall. Entry 1's version is a menu icon URL and its url is the menu label. The
 * icon goes to MenuIconTarget, which adds a home menu item once it loads.
 */
package com.calsavik.batterydoctor.fragment

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ad.AppInfo

internal class BannerLoader(val fragment: IndexFragment, private val list: ArrayList<AppInfo>) : Runnable {
    override fun run() {
        fragment.dataList = list
        // With fewer than two entries the list is still stored but no image loads.
        // HomeMenuClickListener also reads entry 1 for its last menu action.
        if (fragment.dataList.size > 1) {
            val bannerUrl = fragment.dataList[0].version
            val menuIconUrl = fragment.dataList[1].version
            val menuName = fragment.dataList[1].url
            if (bannerUrl != "") {
                val requestOptions = RequestOptions()
                // The banner skips the memory cache, so each run reloads it, while the icon below
                // is cached on disk with DiskCacheStrategy.ALL.
                requestOptions.skipMemoryCache(true)
                requestOptions.centerCrop()
                Glide.with(fragment)
                    .load(bannerUrl)
                    .apply(requestOptions)
                    .into(fragment.requireView().findViewById<ImageView>(R.id.app_wall))
            }
            // Both the icon URL and the label must be non-empty; otherwise no extra menu item is
            // added.
            if (menuIconUrl != "" && menuName != "") {
                val requestOptions = RequestOptions()
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                requestOptions.centerCrop()
                Glide.with(fragment)
                    .load(menuIconUrl)
                    .apply(requestOptions)
                    .into(MenuIconTarget(this, menuName))
            }
        }
    }
}
