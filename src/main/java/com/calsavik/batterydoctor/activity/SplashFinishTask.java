package com.calsavik.batterydoctor.activity;

public final class SplashFinishTask implements Runnable {
  final SplashActivity activity;

  SplashFinishTask(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.startToMain();
  }
}
