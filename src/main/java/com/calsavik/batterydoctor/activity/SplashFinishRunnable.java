package com.calsavik.batterydoctor.activity;

final class SplashFinishRunnable implements Runnable {
  final SplashActivity activity;

  SplashFinishRunnable(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    SplashActivity.callStartToMain(activity);
  }
}
