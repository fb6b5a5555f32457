package com.calsavik.batterydoctor.activity;

import com.calsavik.batterydoctor.battery.CacheCleaner;

public final class QuickenOptionBListener implements CacheCleaner.OnCleanFinishedListener {
  final OneKeyCleanRunnable owner;

  QuickenOptionBListener(OneKeyCleanRunnable listener) {
    this.owner = listener;
  }

  @Override
  public void onCleanFinished() {
    PhoneQuickenActivity.setSecondCleanDone(owner.activity, true);
    PhoneQuickenActivity.checkCleanFinished(owner.activity);
  }
}
