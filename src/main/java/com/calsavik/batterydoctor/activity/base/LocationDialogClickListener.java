/*
 * Dialog button handler that reports a failed location lookup by calling onLocated with null,
 * whichever button was pressed.
 */
package com.calsavik.batterydoctor.activity.base;

import android.content.DialogInterface;

final class LocationDialogClickListener implements DialogInterface.OnClickListener {
  final BaseLocationActivity activity;

  LocationDialogClickListener(BaseLocationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.activity.onLocated((String) null);
  }
}
