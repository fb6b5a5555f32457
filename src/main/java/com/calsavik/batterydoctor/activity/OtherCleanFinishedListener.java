/*
 * Marks the other-junk part of the one-key clean as done on the activity, then asks whether every
 * part has finished.
 */
package com.calsavik.batterydoctor.activity;

import com.calsavik.batterydoctor.battery.CacheCleaner;

public final class OtherCleanFinishedListener implements CacheCleaner.OnCleanFinishedListener {
  final OneKeyCleanRunnable owner;

  OtherCleanFinishedListener(OneKeyCleanRunnable listener) {
    this.owner = listener;
  }

  @Override
  public void onCleanFinished() {
    // The flag is set before the check, so checkCleanFinished counts this part.
    owner.getActivity().setOtherCleaned(true);
    owner.getActivity().checkCleanFinished();
  }
}
