/*
 * Shows one Drawable per cell in a grid whose cells are inflated from item_app_grid, with no other
 * content in a cell.
 */
package com.calsavik.batterydoctor.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter

/**
 * The app icons of the one-key power save grid.
 */
class AppGridAdapter(mContext: Context, mDatas: MutableList<Drawable>) : CommonRecyclerAdapter<Drawable>(mContext, mDatas) {
    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without attaching to the parent, leaving placement to the RecyclerView.
        return Holder(mInflater!!.inflate(R.layout.item_app_grid, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: Drawable) {
        // A null holder or a missing appIcon view is skipped by the safe calls instead of
        // throwing.
        viewHolder?.itemView?.findViewById<ImageView>(R.id.appIcon)?.setImageDrawable(data)
    }
}
