/*
 * Click handler bound to one AppData row; it forwards that row's package name to the adapter's
 * AppDeleteCallback.
 */
package com.calsavik.batterydoctor.adapter;

import android.view.View;

import com.calsavik.batterydoctor.data.AppData;

final class AppItemClickListener implements View.OnClickListener {
  final AppAdapter adapter;

  final AppData data;

  AppItemClickListener(AppAdapter adapter, AppData data) {
    this.adapter = adapter;
    this.data = data;
  }

  @Override
  public final void onClick(View view) {
    // The callback is read at click time, so one set after binding still applies; with none set,
    // the click does nothing.
    AppAdapter.AppDeleteCallback callback = this.adapter.getCallback();
    if (callback != null) {
      callback.onDeleteRequested(this.data.getPackageName());
    }
  }
}
