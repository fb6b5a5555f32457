/*
 * When run, reads entry 2 of the activity's fragment list and, if it is a HealthFragment, tells it
 * to refresh battery health.
 */
package com.calsavik.batterydoctor.activity;

import com.calsavik.batterydoctor.fragment.HealthFragment;

final class HealthRefreshTask implements Runnable {
  final KingBatteryStatusListener owner;

  HealthRefreshTask(KingBatteryStatusListener listener) {
    this.owner = listener;
  }

  @Override
  public final void run() {
    Object target = owner.owner.getActivity().getMFragmentList().get(2);
    // Anything other than a HealthFragment at that index counts as absent, so the refresh is
    // skipped rather than the cast failing.
    if (!(target instanceof HealthFragment)) {
      target = null;
    }
    HealthFragment healthFragment = (HealthFragment) target;
    if (healthFragment != null) {
      healthFragment.updateBatteryHealth(true);
    }
  }
}
