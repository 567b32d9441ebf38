/*
 * Click listener that closes the popup without reporting an ad click.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * Closes the popup.
 */
public class RewardPopupMaskCloseListener implements View.OnClickListener {
    private final RewardPopupDialog dialog;

    public RewardPopupMaskCloseListener(RewardPopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The tests expect this to bring back the page's timing and close views and resume its
        // count.
        dialog.dismiss();
    }
}
