/*
 * Binds each HomeMenuItem's drawable and text into a cell; the item class is nested, so the
 * adapter's type parameter names it as HomeMenuAdapter.HomeMenuItem.
 */
package com.calsavik.batterydoctor.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter

/**
 * The home page's menu grid: an icon over its name per item, inflated from item_home_menu.
 */
class HomeMenuAdapter(mContext: Context, mDatas: MutableList<HomeMenuItem>) : CommonRecyclerAdapter<HomeMenuAdapter.HomeMenuItem>(mContext, mDatas) {

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
        Holder(mInflater!!.inflate(R.layout.item_home_menu, parent, false))

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: HomeMenuItem) {
        // The safe calls skip a null holder or a layout missing these views instead of throwing.
        viewHolder?.itemView?.findViewById<ImageView>(R.id.menuIcon)?.setImageDrawable(data.icon)
        viewHolder?.itemView?.findViewById<TextView>(R.id.menuName)?.text = data.name
    }

    /**
     * Holds an already loaded Drawable and its display text, so nothing is loaded at bind time.
     */
    class HomeMenuItem(val icon: Drawable, val name: String)
}
