/*
 * Leaves the splash screen once the Google ad closes or fails to load. Both paths open
 * MainActivity with a right-in, left-out slide and finish the splash activity.
 */
package com.calsavik.batterydoctor.activity;

import android.app.Activity;
import android.content.Intent;

import com.calsavik.batterydoctor.R;

public final class SplashAdCallback extends com.google.android.gms.ads.AdListener {
  final SplashActivity activity;

  SplashAdCallback(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdClosed() {
    Intent intent = new Intent(activity, MainActivity.class);
    activity.startActivity(intent);
    // overridePendingTransition must follow startActivity so that these animations apply to that
    // switch.
    activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    // Finishing removes the splash from the back stack, so Back from MainActivity does not return
    // to it.
    activity.finish();
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    super.onAdFailedToLoad(errorCode);
    Intent intent = new Intent(activity, MainActivity.class);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    activity.finish();
  }
}
