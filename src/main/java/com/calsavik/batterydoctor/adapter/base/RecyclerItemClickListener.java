/*
 * Click handler made for one bound row. Header and footer rows are ignored; otherwise it passes
 * the captured item id and item to the adapter's OnItemClickListener, if one is set.
 */
package com.calsavik.batterydoctor.adapter.base;

import android.view.View;

final class RecyclerItemClickListener implements View.OnClickListener {
  final CommonRecyclerAdapter adapter;

  final int position;

  final int itemId;

  final Object item;

  RecyclerItemClickListener(CommonRecyclerAdapter adapter, int position, int itemId, Object item) {
    this.adapter = adapter;
    this.position = position;
    this.itemId = itemId;
    this.item = item;
  }

  @Override
  public final void onClick(View view) {
    // The view type is looked up again from the captured position at click time, so header or
    // footer status is judged by what the adapter reports then.
    if (this.adapter.getItemViewType(this.position) != CommonRecyclerAdapter.Companion.getTYPE_HEADER() && this.adapter.getItemViewType(this.position) != CommonRecyclerAdapter.Companion.getTypeFooter()) {
      CommonRecyclerAdapter.OnItemClickListener listener = this.adapter.getMListener();
      if (listener != null) {
        listener.onItemClick(this.itemId, this.item);
      }
    }

  }
}
