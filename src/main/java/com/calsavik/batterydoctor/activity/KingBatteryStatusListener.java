package com.calsavik.batterydoctor.activity;

import com.calsavik.batterydoctor.service.KingBatteryService;

public final class KingBatteryStatusListener implements KingBatteryService.ChargeCallback {
  final KingBatteryServiceConnection owner;

  KingBatteryStatusListener(KingBatteryServiceConnection owner) {
    this.owner = owner;
  }

  @Override
  public void onRateChanged() {
    owner.activity.runOnUiThread(new HealthRefreshTask(this));
  }

  @android.support.annotation.I(26)
  @Override
  public void onBatteryChanged() {
    owner.activity.runOnUiThread(new FragmentRefreshTask(this));
  }
}
