package com.calsavik.batterydoctor.activity;

final class MainDelayTask implements Runnable {
  final MainActivity activity;

  MainDelayTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.setMIsReadyQuitApp(false);
  }
}
