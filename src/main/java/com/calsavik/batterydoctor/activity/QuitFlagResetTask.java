/*
 * Sets MainActivity's mIsReadyQuitApp flag back to false each time it runs, on whichever thread
 * runs it.
 */
package com.calsavik.batterydoctor.activity;

final class QuitFlagResetTask implements Runnable {
  final MainActivity activity;

  QuitFlagResetTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.setMIsReadyQuitApp(false);
  }
}
