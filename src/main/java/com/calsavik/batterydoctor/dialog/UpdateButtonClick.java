/*
 * Fetches the UpdateDialog's callback anew on every click, so setting it after this listener is
 * attached still works; the dialog is passed as the argument.
 */
package com.calsavik.batterydoctor.dialog;

import android.view.View;

/**
 * Maps this UpdateDialog button to onConfirm; clicks are ignored while no callback is set.
 */
final class UpdateButtonClick implements View.OnClickListener {

    final UpdateDialog owner;

    UpdateButtonClick(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        UpdateDialog.BtnClickCallback it = owner.getCallback();
        if (it != null) {
            it.onConfirm(owner);
        }
    }
}
