package com.calsavik.batterydoctor.activity;

import android.view.View;

final class SplashSkipClickListener implements View.OnClickListener {
  final SplashActivity activity;

  SplashSkipClickListener(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    SplashActivity.callStartToMain(activity);
    SplashActivity.getHandler(activity).removeCallbacks(SplashActivity.getFinishRunnable(activity));
    SplashActivity.getTimer(activity).cancel();
  }
}
