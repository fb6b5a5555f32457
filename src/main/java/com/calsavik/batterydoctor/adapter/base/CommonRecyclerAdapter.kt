/*
 * Wraps a mutable list in a RecyclerView adapter that can show one optional header view before the
 * items and one optional footer view after them. A list index becomes an adapter position by
 * adding getHeaderCount(), so each mutation method edits mDatas and then sends notify calls at the
 * shifted positions. Subclasses supply onCreate and onBind for ordinary rows. Header and footer
 * rows wrap the stored views in a plain Holder and are never bound. When a listener is set, each
 * bound row gets click and long-click handlers that report the list index and the item.
 */
package com.calsavik.batterydoctor.adapter.base

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * mDatas keeps the caller's list object, so the adapter and the caller share it, and direct edits
 * need a matching notify call.
 */
abstract class CommonRecyclerAdapter<T>(mContext: Context, var mDatas: MutableList<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected var mInflater: LayoutInflater? = LayoutInflater.from(mContext)
    private var mHeaderView: View? = null
    private var mFooterView: View? = null
    var mListener: OnItemClickListener<in T>? = null


    /**
     * View-type ids: with a header, a footer and three items, the five positions have types 0, 1,
     * 1, 1, 2.
     */
    companion object {
        val TYPE_HEADER = 0
        var typeNormal = 1
            private set
        var typeFooter = 2
            private set
    }

    /**
     * Subtracts the header row from the layout position, so with a header, layoutPosition 3 gives
     * index 2. A null holder throws.
     */
    fun getRealPosition(holder: RecyclerView.ViewHolder?): Int {
        return holder?.layoutPosition?.minus(getHeaderCount())
                ?: throw NullPointerException()
    }

    abstract fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder

    /**
     * With a header and five items, removing index 2 leaves four items, so adapter rows 3 and 4
     * are refreshed. Their click handlers capture the old index and must be rebound.
     */
    fun removeItem(position: Int) {
        mDatas.removeAt(position)
        notifyItemRemoved(getHeaderCount() + position)
        notifyItemRangeChanged(getHeaderCount() + position, datas.size - position)
    }

    /**
     * Refreshes every row from the inserted item to the end of the list, so rows moved down pick
     * up their new index.
     */
    fun addItem(position: Int, item: T) {
        mDatas.add(position, item)
        notifyItemInserted(getHeaderCount() + position)
        notifyItemRangeChanged(getHeaderCount() + position, datas.size - position)
    }

    abstract fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: T)

    /**
     * Announces a row inserted just after the last item, at header count plus list size.
     */
    fun setFooterView(view: View?) {
        this.mFooterView = view
        notifyItemInserted(getHeaderCount() + mDatas.size)
    }

    fun setOnItemClickListener(li: OnItemClickListener<in T>) {
        mListener = li
    }

    fun addFirstItem(item: T) {
        addItem(0, item)
    }

    fun setItem(oldModel: T, newModel: T) {
        val index = mDatas.indexOf(oldModel)
        setItemByLocation(index, newModel)

    }


    /**
     * A null or empty list returns without notifying. With a header, four items and three new
     * ones, positions 5 to 7 are inserted.
     */
    fun addMoreDatas(list: List<T>?) {
        if (null == list || list.isEmpty()) {
            return
        }
        val start = mDatas.size
        mDatas.addAll(start, list)
        notifyItemRangeInserted(start + getHeaderCount(), list.size)
    }

    fun setItemByLocation(location: Int, item: T) {
        mDatas[location] = item
        notifyItemChanged(location + getHeaderCount())
    }

    /**
     * Announces an insert at position 0, which moves every other row down by one.
     */
    fun setHeaderView(view: View?) {
        mHeaderView = view
        notifyItemInserted(0)

    }

    /**
     * A null item is ignored. Any other item goes in at the end of the list.
     */
    fun addLastItem(item: T) {
        if (null == item) {
            return
        }
        addItem(mDatas.size, item)
    }

    /**
     * Prepends the list right after any header, then marks the same range as changed.
     */
    fun addNewDatas(list: List<T>?) {
        if (null == list || list.isEmpty()) {
            return;
        }
        mDatas.addAll(0, list);
        notifyItemRangeInserted(getHeaderCount() + 0, list.size);
        notifyItemRangeChanged(getHeaderCount() + 0, list.size - 0)
    }

    fun removeItem(item: T) {
        removeItem(mDatas.indexOf(item))
    }

    /**
     * The header and footer stay, so the count drops to their number.
     */
    fun clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    val datas: MutableList<T>
        get() = mDatas;

    fun getFooterCount(): Int {
        return if (mFooterView == null) 0 else 1;
    }

    /**
     * Throws when no footer is set, so callers check hasFooter() first.
     */
    fun getFooterView(): View? {
        return mFooterView ?: throw NullPointerException();
    }

    /**
     * With a header, a footer and three items, the count is 5.
     */
    override fun getItemCount(): Int {
        var count = mDatas.size
        if (mHeaderView != null) {
            count++;
        }
        if (mFooterView != null) {
            count++;
        }
        return count;

    }

    /**
     * The header is tested first, and the footer is always the last position. With no items,
     * position 0 is the header and position 1 is the footer.
     */
    override fun getItemViewType(i: Int): Int {
        if (mHeaderView != null && i == 0) {
            return TYPE_HEADER;
        }
        return if (mFooterView != null && i == itemCount - 1) {
            typeFooter
        } else typeNormal
    }

    fun getHeaderCount(): Int {
        return if (mHeaderView == null) 0 else 1
    }

    fun getHeaderView(): View? {
        return mHeaderView ?: throw NullPointerException()
    }

    fun hasFooter(): Boolean {
        return null != mFooterView;
    }

    fun hasHeader(): Boolean {
        return null != mHeaderView;
    }

    fun removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null;
            notifyItemRemoved(getHeaderCount() + mDatas.size);
        }
    }

    fun removeHeaderView() {
        if (mHeaderView != null) {
            mHeaderView = null;
            notifyItemRemoved(0);
        }
    }


    override fun onAttachedToRecyclerView(view: RecyclerView?) {
        super.onAttachedToRecyclerView(view)
        // A null RecyclerView throws. Only a GridLayoutManager gets a span lookup.
        val layoutManager = view!!.layoutManager
        if (layoutManager is GridLayoutManager) {
            // The header spans the whole row in a grid
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(i: Int): Int {
                    return if (getItemViewType(i) == TYPE_HEADER) layoutManager.spanCount else 1;
                }
            }
        }
    }

    /**
     * Header and footer rows use ready-made views and are skipped. Every other row is mapped to a
     * list index and passed to onBind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, i: Int) {
        if (getItemViewType(i) == TYPE_HEADER) {
            return
        }
        if (getItemViewType(i) == typeFooter) {
            return
        }
        val realPosition = getRealPosition(holder)
        val item = mDatas[realPosition]
        onBind(holder, realPosition, item)
        mListener?.let {
            // The handlers capture realPosition and item at bind time, which is why add and remove
            // refresh the rows that follow.
            holder?.itemView?.setOnClickListener { mListener?.onItemClick(realPosition, item) }
            holder?.itemView?.setOnLongClickListener {
                mListener?.onItemLongClick(realPosition, item)
                true
            }
        }

    }

    override fun onCreateViewHolder(group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        return when {
            mHeaderView != null && i == TYPE_HEADER -> Holder(mHeaderView)
            mFooterView != null && i == typeFooter -> Holder(mFooterView)
            else -> onCreate(group, i)
        }
    }

    /**
     * In a StaggeredGridLayoutManager, the row at layout position 0 spans all columns. A null
     * holder throws.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder!!.itemView.layoutParams
        if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams
                && holder.layoutPosition == 0) {
            layoutParams.isFullSpan = true
        }

    }

    /**
     * Callbacks receive the list index, not the adapter position.
     */
    interface OnItemClickListener<T> {
        /**
         * On item click.
         *
         * @param position the position
         * @param item     the item
         */
        fun onItemClick(position: Int, item: T)

        /**
         * On item long click.
         *
         * @param position the position
         * @param item     the item
         */
        fun onItemLongClick(position: Int, item: T)
    }

    /**
     * A holder with no cached views. It wraps the header and footer and is the base class for
     * subclass item holders.
     */
    open class Holder(itemView: View?) : RecyclerView.ViewHolder(itemView)

}
