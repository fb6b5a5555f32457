/*
 * When the popup closes, resets the fragment's tipBtn image to the normal tip icon, looking the
 * button up in the fragment's current view on each dismissal.
 */
package com.calsavik.batterydoctor.fragment;

import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calsavik.batterydoctor.R;

final class TipDismissListener implements PopupWindow.OnDismissListener {

    final ChargeFragment fragment;

    TipDismissListener(ChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        ((ImageView) fragment.getView().findViewById(R.id.tipBtn)).setImageResource(R.drawable.icon_tip_normal);
    }
}
