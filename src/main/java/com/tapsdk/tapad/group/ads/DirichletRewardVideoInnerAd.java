/*
 * A reward-video ad that keeps the click callback it was given at construction. Code that reports
 * a click gets the callback with getListener and passes it the ad, the host activity, the view,
 * the touch event, the click type and any extras.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.tapsdk.tapad.AdClickType;

/**
 * A reward-video ad; its clicks go to the listener its creator hands in.
 */
public class DirichletRewardVideoInnerAd implements DirichletAd {

    public interface Listener {
        void selfNativeClick(DirichletRewardVideoInnerAd ad, Activity activity, View view, MotionEvent event,
                             AdClickType clickType, Bundle extras);
    }

    /**
     * Set once and never checked; it is null if the creator passed null.
     */
    private final Listener listener;

    public DirichletRewardVideoInnerAd(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }
}
