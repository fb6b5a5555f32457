/*
 * Runnable that moves the splash activity on to the main screen through startToMain; the skip
 * listener removes it from the handler.
 */
package com.calsavik.batterydoctor.activity;

public final class SplashFinishRunnable implements Runnable {
  final SplashActivity activity;

  SplashFinishRunnable(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.startToMain();
  }
}
