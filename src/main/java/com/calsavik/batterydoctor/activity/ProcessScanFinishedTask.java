/*
 * Runs on the UI thread to count the process scan as done and refresh the shown sizes.
 */
package com.calsavik.batterydoctor.activity;

final class ProcessScanFinishedTask implements Runnable {
  final ProcessJunkScanCallback owner;

  ProcessScanFinishedTask(ProcessJunkScanCallback listener) {
    this.owner = listener;
  }

  @Override
  public final void run() {
    owner.getActivity().checkScanFinished();
  }
}
