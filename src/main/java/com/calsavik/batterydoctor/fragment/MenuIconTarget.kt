/*
 * Glide target that appends the loaded menu icon and its name as the last home menu item.
 */
package com.calsavik.batterydoctor.fragment

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.calsavik.batterydoctor.adapter.HomeMenuAdapter

class MenuIconTarget internal constructor(private val parent: BannerLoader, private val bottomName: String) :
    SimpleTarget<Drawable>() {

    override fun onResourceReady(
        resource: Drawable?,
        transition: Transition<in Drawable>?
    ) {
        // A null drawable adds nothing.
        if (resource != null) {
            // The non-null assertion throws if homeMenuAdapter is not set when the image arrives.
            parent.fragment.homeMenuAdapter!!.addLastItem(
                HomeMenuAdapter.HomeMenuItem(resource, bottomName)
            )
        }
    }
}
