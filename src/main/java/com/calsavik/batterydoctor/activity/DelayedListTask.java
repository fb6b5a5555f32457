/*
 * Holds a SoftwareLoadListener and a list; when run, it creates a Handler on the calling thread's
 * looper and schedules a ShowListRunnable, which carries this task, for 500 ms later.
 */
package com.calsavik.batterydoctor.activity;

import android.os.Handler;

import java.util.List;

final class DelayedListTask implements Runnable {
  final SoftwareLoadListener owner;

  final List list;

  DelayedListTask(SoftwareLoadListener listener, List list) {
    this.owner = listener;
    this.list = list;
  }

  @Override
  public final void run() {
    new Handler().postDelayed(new ShowListRunnable(this), 500L);
  }
}
