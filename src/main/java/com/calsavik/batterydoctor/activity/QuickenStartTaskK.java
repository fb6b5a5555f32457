package com.calsavik.batterydoctor.activity;

final class QuickenStartTaskK implements Runnable {
  final CacheJunkScanCallback owner;

  QuickenStartTaskK(CacheJunkScanCallback listener) {
    this.owner = listener;
  }

  @Override
  public final void run() {
    owner.getActivity().checkScanFinished();
  }
}
