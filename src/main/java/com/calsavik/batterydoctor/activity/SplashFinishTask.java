package com.calsavik.batterydoctor.activity;

final class SplashFinishTask implements Runnable {
  final SplashActivity activity;

  SplashFinishTask(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    SplashActivity.callStartToMain(activity);
  }
}
