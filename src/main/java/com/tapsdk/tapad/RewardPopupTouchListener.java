/*
 * Touch listener that reports an upward slide on the popup as an ad click.
 */
package com.tapsdk.tapad;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An upward slide on the popup opens the ad.
 */
public class RewardPopupTouchListener implements View.OnTouchListener {
    private final RewardPopupDialog dialog;
    /**
     * Y position of the last ACTION_DOWN. It is kept between events because the slide is judged
     * only on ACTION_UP.
     */
    private float downY;

    public RewardPopupTouchListener(RewardPopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && downY - event.getY() > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
            // Y grows downward, so downY minus upY is positive for an upward move. For example,
            // down at 400 and up at 200 gives 200, which is beyond the touch slop.
            RewardPopupDialog.performClick(dialog, AdClickType.POPUP_WINDOW_SLIDE);
        }
        // This returns true for every event, so the view keeps getting the gesture and its own
        // click handling never runs.
        return true;
    }
}
