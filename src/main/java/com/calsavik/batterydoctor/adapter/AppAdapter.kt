/*
 * Rows are inflated from item_app through CommonRecyclerAdapter's onCreate hook and filled per
 * position in its onBind hook; the click listener of each row's button gets this adapter and the
 * row's data.
 */
package com.calsavik.batterydoctor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter
import com.calsavik.batterydoctor.data.AppData

/**
 * The installed apps of the software manager: icon, name and an uninstall button that hands the
 * package to the callback.
 */
class AppAdapter(mContext: Context, mDatas: MutableList<AppData>) : CommonRecyclerAdapter<AppData>(mContext, mDatas) {

    /**
     * Null until the owner sets it; each click listener holds the adapter rather than the
     * callback, so it sees whatever callback is set when the click happens.
     */
    var callback: AppDeleteCallback? = null

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return Holder(mInflater!!.inflate(R.layout.item_app, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: AppData) {
        // Returns without binding if the holder is null.
        val itemView = viewHolder?.itemView ?: return
        itemView.findViewById<ImageView>(R.id.appIcon).setImageDrawable(data.icon)
        itemView.findViewById<TextView>(R.id.appName).text = data.name
        // A new listener is set on every bind, so a recycled row's button always carries the data
        // of the row it now shows.
        itemView.findViewById<Button>(R.id.appDelete).setOnClickListener(AppItemClickListener(this, data))
    }

    /**
     * Lets the adapter report a package to remove without knowing who handles it.
     */
    interface AppDeleteCallback {
        fun onDeleteRequested(pkgName: String)
    }
}
