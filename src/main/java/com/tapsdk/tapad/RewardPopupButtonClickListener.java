/*
 * Click listener for the popup's main button; its action depends on whether the reward is earned.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * The popup button: opens the ad, or once the reward is earned, closes the popup.
 */
public class RewardPopupButtonClickListener implements View.OnClickListener {
    private final RewardPopupDialog dialog;

    public RewardPopupButtonClickListener(RewardPopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // ResumeCountdownTimer.onFinish sets rewardEarned. From then on the same button stops
        // reporting ad clicks and only closes the popup.
        if (dialog.rewardEarned) {
            dialog.dismiss();
        } else {
            RewardPopupDialog.performClick(dialog, AdClickType.POPUP_WINDOW_BTN_CLICK);
        }
    }
}
