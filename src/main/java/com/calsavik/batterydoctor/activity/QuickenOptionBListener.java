package com.calsavik.batterydoctor.activity;

import com.calsavik.batterydoctor.battery.CacheCleaner;

public final class QuickenOptionBListener implements CacheCleaner.OnCleanFinishedListener {
  final OneKeyCleanRunnable owner;

  QuickenOptionBListener(OneKeyCleanRunnable listener) {
    this.owner = listener;
  }

  @Override
  public void onCleanFinished() {
    owner.getActivity().setOtherCleaned(true);
    owner.getActivity().checkCleanFinished();
  }
}
