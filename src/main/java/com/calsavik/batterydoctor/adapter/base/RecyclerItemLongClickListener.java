/*
 * Long-click handler made for one bound row. Header and footer rows are ignored; otherwise it
 * passes the captured item id and item to onItemLongClick of the adapter's listener, if one is
 * set.
 */
package com.calsavik.batterydoctor.adapter.base;

import android.view.View;

final class RecyclerItemLongClickListener implements View.OnLongClickListener {
  final CommonRecyclerAdapter adapter;

  final int position;

  final int itemId;

  final Object item;

  RecyclerItemLongClickListener(CommonRecyclerAdapter adapter, int position, int itemId, Object item) {
    this.adapter = adapter;
    this.position = position;
    this.itemId = itemId;
    this.item = item;
  }

  @Override
  public final boolean onLongClick(View view) {
    if (this.adapter.getItemViewType(this.position) != CommonRecyclerAdapter.Companion.getTYPE_HEADER() && this.adapter.getItemViewType(this.position) != CommonRecyclerAdapter.Companion.getTypeFooter()) {
      CommonRecyclerAdapter.OnItemClickListener listener = this.adapter.getMListener();
      if (listener != null) {
        listener.onItemLongClick(this.itemId, this.item);
      }

      // Both branches return false, so the platform treats the long press as unhandled and the
      // view's normal click may still fire when the press ends.
      return false;
    } else {
      return false;
    }
  }
}
