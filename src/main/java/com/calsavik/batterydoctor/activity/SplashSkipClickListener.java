/*
 * Skip button handler: goes to the main screen at once, then removes the pending finish runnable
 * and cancels the timer so that neither triggers the switch again.
 */
package com.calsavik.batterydoctor.activity;

import android.view.View;

final class SplashSkipClickListener implements View.OnClickListener {
  final SplashActivity activity;

  SplashSkipClickListener(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.startToMain();
    activity.getMHandler().removeCallbacks(activity.getFinishRunnable());
    activity.getTimer().cancel();
  }
}
