/*
 * A CountDownTimer that writes the remaining browse time back into the popup every second. When
 * the time runs out it marks the reward as earned, both on the popup and, through its
 * PopupListener, on the reward page. The button listener reads rewardEarned to decide between
 * opening the ad and closing the popup.
 */
package com.tapsdk.tapad;

import android.os.CountDownTimer;

import com.tapsdk.tapad.group.views.DirichletRewardFragment;

/**
 * Counts the browse time while the user is away on the ad. The time still to browse stays in
 * dialog.rewardDurationMs, so the copy on return and the next click go on from there.
 */
public class ResumeCountdownTimer extends CountDownTimer {
    private final RewardPopupDialog dialog;

    public ResumeCountdownTimer(RewardPopupDialog dialog, long millisInFuture) {
        // It ticks once a second. onFinish, not the last tick, is what sets the value to 0.
        super(millisInFuture, 1000);
        this.dialog = dialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        dialog.rewardDurationMs = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        dialog.rewardDurationMs = 0;
        dialog.rewardEarned = true;
        // With no listener, only the popup records the reward and the page keeps counting on its
        // own.
        if (null != dialog.listener) {
            ((DirichletRewardFragment.PopupListener) dialog.listener).fragment.rewarded.set(true);
        }
    }
}
