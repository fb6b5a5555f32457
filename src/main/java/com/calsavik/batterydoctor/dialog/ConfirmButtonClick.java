/*
 * Looks up the owning CommonDialog's callback on each click instead of keeping it, so a callback
 * set later is used; the dialog itself is the argument.
 */
package com.calsavik.batterydoctor.dialog;

import android.view.View;

/**
 * The first button maps to onConfirm; clicks are ignored while the dialog has no callback.
 */
final class ConfirmButtonClick implements View.OnClickListener {

    final CommonDialog owner;

    ConfirmButtonClick(CommonDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CommonDialog.BtnClickCallback it = owner.getCallback();
        if (it != null) {
            it.onConfirm(owner);
        }
    }
}
