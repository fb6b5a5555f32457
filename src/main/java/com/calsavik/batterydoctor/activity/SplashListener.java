/*
 * Handles the splash ad SDK's events for the splash activity. Dismissal and the no-ad case both
 * open MainActivity with the same slide transition and finish the splash; click, exposure, present
 * and tick events are ignored.
 */
package com.calsavik.batterydoctor.activity;

import android.content.Intent;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.calsavik.batterydoctor.R;

public final class SplashListener implements SplashADListener {
  final SplashActivity activity;

  SplashListener(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onADClicked() {
  }

  @Override
  public void onADDismissed() {
    Intent intent = new Intent(activity, MainActivity.class);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    activity.finish();
  }

  @Override
  public void onADExposure() {

  }

  @Override
  public void onADPresent() {
  }

  @Override
  public void onADTick(long millisUntilFinished) {
  }

  @Override
  public void onNoAD(@org.jetbrains.annotations.Nullable AdError error) {
    Intent intent = new Intent(activity, MainActivity.class);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    activity.finish();
  }
}
