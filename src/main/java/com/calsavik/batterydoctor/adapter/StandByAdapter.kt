/*
 * Shows a list of StandByData as key/value rows. The base adapter works out row types and
 * positions, then calls onCreate to inflate item_stand_by for each ordinary row and onBind to copy
 * each item's key and value into that row.
 */
package com.calsavik.batterydoctor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.adapter.base.CommonRecyclerAdapter
import com.calsavik.batterydoctor.data.StandByData

class StandByAdapter(mContext: Context, mDatas: MutableList<StandByData>) : CommonRecyclerAdapter<StandByData>(mContext, mDatas) {
    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflater = mInflater
        // mInflater is nullable in the base class, so a missing inflater throws here instead of
        // returning a holder.
        if (inflater != null) {
            val root = inflater.inflate(R.layout.item_stand_by, parent, false)
            return ViewHolder(root)
        } else {
            throw NullPointerException()
        }
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: StandByData) {
        // With safe calls, a null holder or a layout without these ids leaves the row unchanged
        // instead of throwing.
        viewHolder?.itemView?.findViewById<TextView>(R.id.key)?.text = data.key
        viewHolder?.itemView?.findViewById<TextView>(R.id.value)?.text = data.value
    }

    inner class ViewHolder(view: View) : Holder(view)
}
