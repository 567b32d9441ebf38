/*
 * A Lottie view with setters for fill scaling, looping, playing as soon as a URL is set, and a
 * callback for when the animation ends. The callback is wired through one animator listener added
 * in the constructor.
 */
package com.tapsdk.tapad.internal.ui.lottie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * A LottieAnimationView that can fill itself, loop, play as soon as it has loaded and tell when it ends.
 */
public class DirichletLottieView extends LottieAnimationView {
    /**
     * This is read only in setAnimationFromUrl, so it must be set before the URL to have any
     * effect.
     */
    private boolean autoPlay;
    /**
     * The test expects a background that plays once to end, which runs this callback.
     */
    private Runnable onAnimationEnd;

    public DirichletLottieView(Context context) {
        this(context, null);
    }

    public DirichletLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is added once per view, so swapping the Runnable later needs no new
        // listener, and a null Runnable simply runs nothing.
        addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != onAnimationEnd) {
                    onAnimationEnd.run();
                }
            }
        });
    }

    public void setAutoScaleToFill(boolean autoScaleToFill) {
        // CENTER_CROP fills the view and may cut off edges. FIT_CENTER shows the whole animation
        // and may leave margins.
        setScaleType(autoScaleToFill ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void setLoop(boolean loop) {
        // 0 plays the animation once. INFINITE repeats it until it is stopped.
        setRepeatCount(loop ? LottieDrawable.INFINITE : 0);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setOnAnimationEnd(Runnable onAnimationEnd) {
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void setAnimationFromUrl(String url) {
        super.setAnimationFromUrl(url);
        // Played before the composition has loaded, Lottie starts it once it arrives.
        if (autoPlay) {
            playAnimation();
        }
    }
}
