package com.calsavik.batterydoctor.activity;

final class QuickenStartTaskE implements Runnable {
  final OtherJunkScanCallback owner;

  QuickenStartTaskE(OtherJunkScanCallback listener) {
    this.owner = listener;
  }

  @Override
  public final void run() {
    owner.getActivity().checkScanFinished();
  }
}
