package com.calsavik.batterydoctor.activity;

final class QuickenStartTaskH implements Runnable {
  final ProcessJunkScanCallback owner;

  QuickenStartTaskH(ProcessJunkScanCallback listener) {
    this.owner = listener;
  }

  @Override
  public final void run() {
    owner.getActivity().checkScanFinished();
  }
}
