/*
 * Forwards a click to the owning CommonDialog's callback, which is fetched at click time, so a
 * callback set after this listener is attached still receives the dialog.
 */
package com.calsavik.batterydoctor.dialog;

import android.view.View;

/**
 * The second button maps to onCancel; clicks are ignored while the dialog has no callback.
 */
final class CancelButtonClick implements View.OnClickListener {

    final CommonDialog owner;

    CancelButtonClick(CommonDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CommonDialog.BtnClickCallback it = owner.getCallback();
        if (it != null) {
            it.onCancel(owner);
        }
    }
}
