/*
 * Marks the cache part of the one-key clean as done on the activity, then asks whether every part
 * has finished.
 */
package com.calsavik.batterydoctor.activity;

import com.calsavik.batterydoctor.battery.CacheCleaner;

public final class CacheCleanFinishedListener implements CacheCleaner.OnCleanFinishedListener {
  final OneKeyCleanRunnable owner;

  CacheCleanFinishedListener(OneKeyCleanRunnable listener) {
    this.owner = listener;
  }

  @Override
  public void onCleanFinished() {
    // The flag is set before the check, so checkCleanFinished counts this part.
    owner.getActivity().setCacheCleaned(true);
    owner.getActivity().checkCleanFinished();
  }
}
