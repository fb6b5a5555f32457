package com.calsavik.batterydoctor.fragment

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.a.l
import com.bumptech.glide.request.b.f
import com.calsavik.batterydoctor.adapter.HomeMenuAdapter

class MenuIconTarget internal constructor(private val parent: BannerLoader, private val bottomName: String) :
    l<Drawable>() {

    override fun a(
        resource: Drawable?,
        transition: f<in Drawable>?
    ) {
        // A null drawable adds nothing; otherwise the loaded icon is appended as the menu's last
        // item.
        if (resource != null) {
            // The !! throws if the fragment's menu adapter has not been set yet.
            parent.fragment.homeMenuAdapter!!.addLastItem(
                HomeMenuAdapter.MenuItem2(resource, bottomName)
            )
        }
    }
}
