/*
 * Runs on the UI thread to count the cache scan as done and refresh the shown sizes.
 */
package com.calsavik.batterydoctor.activity;

final class CacheScanFinishedTask implements Runnable {
  final CacheJunkScanCallback owner;

  CacheScanFinishedTask(CacheJunkScanCallback listener) {
    this.owner = listener;
  }

  @Override
  public final void run() {
    owner.getActivity().checkScanFinished();
  }
}
