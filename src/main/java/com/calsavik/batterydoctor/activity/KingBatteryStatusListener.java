/*
 * Receives the battery service's charge callbacks and moves each onto the activity's UI thread: a
 * rate change posts a HealthRefreshTask and a battery change posts a FragmentRefreshTask.
 */
package com.calsavik.batterydoctor.activity;

import com.calsavik.batterydoctor.service.KingBatteryService;

public final class KingBatteryStatusListener implements KingBatteryService.ChargeCallback {
  final KingBatteryServiceConnection owner;

  KingBatteryStatusListener(KingBatteryServiceConnection owner) {
    this.owner = owner;
  }

  @Override
  public void onRateChanged() {
    owner.getActivity().runOnUiThread(new HealthRefreshTask(this));
  }

  /**
   * RequiresApi only informs lint checks and does no runtime check of the Android version.
   */
  @android.support.annotation.RequiresApi(android.os.Build.VERSION_CODES.O)
  @Override
  public void onBatteryChanged() {
    owner.getActivity().runOnUiThread(new FragmentRefreshTask(this));
  }
}
