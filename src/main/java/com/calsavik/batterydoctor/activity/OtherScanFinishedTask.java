/*
 * Runs on the UI thread to count the apk, log and tmp scan as done and refresh the shown sizes.
 */
package com.calsavik.batterydoctor.activity;

final class OtherScanFinishedTask implements Runnable {
  final OtherJunkScanCallback owner;

  OtherScanFinishedTask(OtherJunkScanCallback listener) {
    this.owner = listener;
  }

  @Override
  public final void run() {
    owner.getActivity().checkScanFinished();
  }
}
