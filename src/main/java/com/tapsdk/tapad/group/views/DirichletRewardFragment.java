/*
 * A reward page that counts REWARD_MS down once a second into its timing text and sets rewarded
 * when the count reaches zero. The time left is kept in remainingMs, so a paused count resumes
 * where it stopped. pauseTimer and resumeTimer let an overlay hold the count. PopupListener
 * releases the hold when the popup closes: it shows the timing and close views again and restarts
 * the timer. performClick opens the ad's landing URL.
 */
package com.tapsdk.tapad.group.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.RewardPopupDialog;
import com.tapsdk.tapad.group.config.DirichletAdInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激励视频页：counts down the reward time, which pauses while the retention popup shows.
 */
public class DirichletRewardFragment extends Fragment {

    /**
     * The full reward time, as the popup's tip reckons with it.
     */
    private static final long REWARD_MS = 30 * 1000L;

    public String trackId;
    public DirichletAdInfo adInfo;
    public View root;
    /**
     * This is public and atomic so ResumeCountdownTimer can set it as well. Once it is true,
     * resumeTimer shows the earned text instead of counting.
     */
    public final AtomicBoolean rewarded = new AtomicBoolean(false);
    /**
     * It is cleared only in onPopupDismiss. The tests expect it to be true while the popup is
     * shown.
     */
    public final AtomicBoolean remindShowing = new AtomicBoolean(false);
    /**
     * Starts at the full time and only goes down. Each new timer starts from this value, so time
     * spent paused is not counted.
     */
    private long remainingMs = REWARD_MS;
    private CountDownTimer timer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root must be set before resumeTimer runs, because resumeTimer looks up the timing text
        // inside it.
        root = inflater.inflate(R.layout.dirichlet_fragment_reward, container, false);
        resumeTimer();
        return root;
    }

    public void pauseTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void resumeTimer() {
        // Any running timer is cancelled first, so two timers never update the same text and
        // remainingMs.
        pauseTimer();
        final TextView timingTxt = root.findViewById(R.id.dirichlet_reward_timing_txt);
        // This is checked before a new count starts, so a reward earned elsewhere shows the earned
        // text right away.
        if (rewarded.get()) {
            timingTxt.setText("已获得奖励");
            return;
        }
        timer = new CountDownTimer(remainingMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMs = millisUntilFinished;
                // Adding 999 rounds up to whole seconds: 29001 ms shows 30 and 29000 ms shows 29.
                timingTxt.setText((millisUntilFinished + 999) / 1000 + " 秒后可领奖");
            }

            @Override
            public void onFinish() {
                remainingMs = 0;
                rewarded.set(true);
                timingTxt.setText("已获得奖励");
            }
        }.start();
    }

    /**
     * 打开广告落地页
     */
    public void performClick() {
        // Does nothing when there is no ad info, or when the landing URL is null or empty.
        if (null != adInfo && !TextUtils.isEmpty(adInfo.getLandingUrl())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getLandingUrl())));
        }
    }

    public static class PopupListener implements RewardPopupDialog.RewardCallback {
        public final DirichletRewardFragment fragment;

        public PopupListener(DirichletRewardFragment fragment) {
            this.fragment = fragment;
        }

        public void onPopupDismiss() {
            fragment.remindShowing.set(false);
            fragment.root.findViewById(R.id.dirichlet_reward_timing_txt).setVisibility(View.VISIBLE);
            fragment.root.findViewById(R.id.dirichlet_close_view).setVisibility(View.VISIBLE);
            // Restarts counting from remainingMs, or shows the earned text if rewarded was set
            // while the popup was open.
            fragment.resumeTimer();
        }
    }
}
