/*
 * When run, finds the cached scanView, casts it to PowerSaveScanView and starts its animation.
 */
package com.calsavik.batterydoctor.activity;

import com.calsavik.batterydoctor.R;
import com.calsavik.batterydoctor.widget.PowerSaveScanView;

final class PowerSaveAnimTask implements Runnable {
  final PowerSaveScanListener owner;

  PowerSaveAnimTask(PowerSaveScanListener listener) {
    this.owner = listener;
  }

  @Override
  public final void run() {
    // Any exception, such as a missing view or a failed cast, is swallowed, so the task then does
    // nothing.
    try {
      ((PowerSaveScanView) owner.getActivity().findCachedView(R.id.scanView)).startAnim();
    } catch (Exception e) {
    }
  }
}
