/*
 * Shows a full-screen retention popup over a reward page. PopupConfig.style (1, 2 or 3) picks the
 * layout and its texts; onCreateView checks the fields the caller set, inflates the layout and,
 * through setupViews, starts either a close-delay countdown or a give-up countdown. Pressing the
 * popup's action goes through performClick, which reports an ad click to the fragment behind
 * listener, sets waitingForResume and starts at most one ResumeCountdownTimer. When the host
 * activity resumes while that flag is set, the Application-level callback rewrites the popup into
 * either the earned state (showRewardEarned) or a retry state. onStart pauses the fragment's
 * timer, onDismiss notifies the fragment and cancels all three timers, and onAttach/onDetach
 * register and unregister the lifecycle callback.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.group.views.DirichletRewardFragment;
import com.tapsdk.tapad.internal.ui.lottie.DirichletLottieView;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激励挽留弹窗
 */
public final class RewardPopupDialog extends DialogFragment {

    /**
     * Has no methods; every use casts it to DirichletRewardFragment.PopupListener to reach that
     * listener's fragment.
     */
    public interface RewardCallback {
    }

    /**
     * Only null-checked in onCreateView; setupViews reads rewardPopupConfig.browseSeconds from it
     * for the first timing text.
     */
    public RewardAdConfig rewardConfig;
    /**
     * Supplies the icon URL, title and description in setupViews, so it must be set before the
     * dialog is shown.
     */
    public DirichletAdInfo adInfo;
    /**
     * Only checked for emptiness in the onCreateView guard.
     */
    public String adInfoTrackId;
    /**
     * Drives layout choice, texts and timers; style must be 1 to 3 or onCreateView dismisses.
     */
    public PopupConfig popupConfig;
    public RewardCallback listener;
    /**
     * Overwritten in onCreateView as browseSeconds * 1000, with negatives clamped to 0; for
     * example 15 seconds gives 15000.
     */
    public long rewardDurationMs;

    /**
     * 用户点击弹窗按钮后，等待返回页面
     */
    public final AtomicBoolean waitingForResume = new AtomicBoolean(false);
    /**
     * Guards performClick so repeated clicks during one wait start only one ResumeCountdownTimer;
     * it is reset on resume and on dismiss so a later click can start a new one.
     */
    public final AtomicBoolean timerStarted = new AtomicBoolean(false);
    /**
     * Null until onCreateView inflates it; performClick, the resume callback and showRewardEarned
     * all dereference it.
     */
    public View rootView;
    /**
     * When true at resume time, the popup switches to the earned state instead of the retry texts.
     */
    public boolean rewardEarned = false;
    /**
     * setupViews creates only one of giveUpTimer and showDelayTimer, depending on closeStyle, so
     * both are null-checked before cancel.
     */
    public GiveUpTimer giveUpTimer;
    public ShowDelayTimer showDelayTimer;
    public ResumeCountdownTimer resumeTimer;
    /**
     * One instance is kept so onDetach unregisters the same object that onAttach registered.
     */
    public final ActivityCallbacks lifecycleCallbacks = new ActivityCallbacks();

    /**
     * Only onActivityResumed has behaviour; the other callbacks are empty.
     */
    private final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // Registered on the Application, so it sees every activity; resumes of other
            // activities are ignored.
            if (activity != getActivity()) {
                return;
            }

            // A resume that did not follow a popup click, such as coming back from the background
            // without clicking, leaves the popup unchanged.
            if (!waitingForResume.get()) {
                return;
            }
            // Both flags are cleared first, so the next click starts a fresh wait and a new resume
            // timer.
            waitingForResume.set(false);
            timerStarted.set(false);
            // The user came back, so the pending resume countdown is stopped.
            if (null != resumeTimer) {
                resumeTimer.cancel();
            }

            // showRewardEarned replaces the retry texts completely, so nothing below runs.
            if (rewardEarned) {
                showRewardEarned();
                return;
            }

            // The give-up row is hidden and its timer cancelled so it cannot auto-dismiss; the
            // plain choice text takes its place.
            rootView.findViewById(R.id.tapad_close_give_up_delay_container).setVisibility(View.GONE);
            if (null != giveUpTimer) {
                giveUpTimer.cancel();
            }
            rootView.findViewById(R.id.tapad_close_choice_delay_txt).setVisibility(View.VISIBLE);
            // The slide hint is hidden for style 1, and for style 3 only in portrait. Any
            // exception, such as a null view from findViewById, is swallowed so the retry texts
            // below still get set.
            try {
                int layoutStyle = popupConfig.style;
                if ((layoutStyle == 1)
                        || (layoutStyle == 3
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    rootView.findViewById(R.id.tapad_popup_slide_remind_txt).setVisibility(View.GONE);
                }
            } catch (Exception ignore) {
            }

            // Style 3 shows a failure heading with the retry button and hides the tip. Style 2
            // instead shows max(rewardDurationMs / 1000, 1) seconds, so 15000 gives 15 and 0 gives
            // 1.
            if (popupConfig.style == 3) {
                ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_txt)).setText("任务失败");
                TextView descTxt = rootView.findViewById(R.id.tapad_reward_popup_remind_desc);
                final TextView btnTxt = rootView.findViewById(R.id.tapad_reward_popup_btn);
                btnTxt.setText("再试一次");
                descTxt.setText("未完整浏览 " + popupConfig.browseSeconds + " 秒");
                rootView.findViewById(R.id.tapad_reward_popup_tip).setVisibility(View.GONE);
            } else if (popupConfig.style == 2) {
                ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_txt)).setText(String.format("只需再看 %s 秒",
                        Math.max(rewardDurationMs / 1000, 1)));
                ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_desc)).setText(String.format("继续浏览广告详情满足 %s 秒即可获得奖励～", popupConfig.browseSeconds));
                ((TextView) rootView.findViewById(R.id.tapad_reward_popup_btn)).setText("继续浏览更快拿奖");
            } else {
                ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_txt)).setText("任务失败 未完整浏览" + popupConfig.browseSeconds + "秒");
                // Style 1 puts the failure text and browseSeconds in one heading and turns the
                // button into a retry.
                final TextView btnTxt = rootView.findViewById(R.id.tapad_reward_popup_btn);
                btnTxt.setText("再试一次");
                rootView.findViewById(R.id.tapad_reward_popup_tip).setVisibility(View.GONE);
            }

            TextView timingTxt = rootView.findViewById(R.id.dirichlet_popup_reward_timing_txt);
            // The cast to int happens before the division; 15000 gives 15, and anything under 1000
            // clamps to 1.
            final int remainSeconds = Math.max(((int) rewardDurationMs) / 1000, 1);
            timingTxt.setText(String.format("再体验 %s 秒可立即领奖", remainSeconds));

            // If the fragment behind the listener is still added and already rewarded, its own
            // timing text is switched to the earned text as well.
            if (null != listener) {
                DirichletRewardFragment fragment = ((DirichletRewardFragment.PopupListener) listener).fragment;
                if (fragment.isAdded() && fragment.rewarded.get()) {
                    ((TextView) fragment.root.findViewById(R.id.dirichlet_reward_timing_txt)).setText("已获得奖励");
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    }

    /**
     * 触发广告点击，并开始计时等待返回
     */
    public static void performClick(RewardPopupDialog dialog, AdClickType adClickType) {
        // With no listener no click is reported, but the wait below still starts.
        if (null != dialog.listener) {
            performAdClickForPopup(dialog.listener, adClickType);
        }

        // Set before the timer so onActivityResumed acts on the next resume of the host activity.
        dialog.waitingForResume.set(true);
        // compareAndSet lets only the first click in a wait create and start the resume timer.
        if (dialog.timerStarted.compareAndSet(false, true)) {
            dialog.resumeTimer = new ResumeCountdownTimer(dialog, dialog.rewardDurationMs);
            dialog.resumeTimer.start();
        }

        // Cancelled so the give-up countdown cannot dismiss the popup while the user is away;
        // GiveUpTimer.onFinish also checks waitingForResume.
        if (null != dialog.giveUpTimer) {
            dialog.giveUpTimer.cancel();
        }
        dialog.rootView.findViewById(R.id.tapad_close_give_up_delay_container).setVisibility(View.GONE);
        dialog.rootView.findViewById(R.id.tapad_close_choice_delay_txt).setVisibility(View.VISIBLE);
        // Same style and orientation rule for the slide hint as in onActivityResumed, with
        // exceptions swallowed.
        try {
            int layoutStyle = dialog.popupConfig.style;
            if ((layoutStyle == 1)
                    || (layoutStyle == 3
                    && dialog.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                dialog.rootView.findViewById(R.id.tapad_popup_slide_remind_txt).setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 上报弹窗内的广告点击，并通知激励页
     */
    private static void performAdClickForPopup(RewardCallback listener, AdClickType adClickType) {
        // The fragment comes from the PopupListener that the callback is cast to.
        DirichletRewardFragment fragment = ((DirichletRewardFragment.PopupListener) listener).fragment;
        // The click is reported only when the fragment has a track id and the cached ad is a
        // DirichletRewardVideoInnerAd. fragment.performClick runs in every case.
        if (!TextUtils.isEmpty(fragment.trackId)) {
            DirichletAd ad = AdCache.getAd(fragment.trackId);
            if (ad instanceof DirichletRewardVideoInnerAd) {
                DirichletRewardVideoInnerAd rewardAd = (DirichletRewardVideoInnerAd) ad;
                // Reported through the ad's own listener with the fragment's activity and the
                // given click type; the other arguments are null.
                rewardAd.getListener().selfNativeClick(rewardAd, fragment.getActivity(), null, null, adClickType, null);
            }
        }
        fragment.performClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a translucent full-screen theme, so the popup covers the reward page.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog can be null, so all window tweaks are skipped in that case.
        Dialog dialog = getDialog();
        Window window = null == dialog ? null : dialog.getWindow();
        if (null != window) {
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds go to windows behind
            // it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.CENTER);
            // Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them only
            // briefly.
            int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.getDecorView().setSystemUiVisibility(uiVisibility);
            window.setDimAmount(0.0f);
        }

        // Any missing field or a style outside 1 to 3 dismisses and returns no view; onStart then
        // sees a null getView and returns early.
        if (null == rewardConfig || null == adInfo || TextUtils.isEmpty(adInfoTrackId) || null == popupConfig || popupConfig.style <= 0 || popupConfig.style >= 4) {
            //防呆
            dismiss();
            return null;
        }

        // Back presses and outside touches do not close the popup; only the close texts and timers
        // call dismiss.
        setCancelable(false);
        int layout;
        int layoutStyle = popupConfig.style;
        // Style 2 is the fallback branch, which the guard above limits to the value 2.
        if (layoutStyle == 1) {
            layout = R.layout.dirichlet_dialog_reward_popup_window_1;
        } else if (layoutStyle == 3) {
            layout = R.layout.dirichlet_dialog_reward_popup_window_3;
        } else {
            layout = R.layout.dirichlet_dialog_reward_popup_window_2;
        }
        rootView = inflater.inflate(layout, container, false);
        // Computed before setupViews and the texts below, which read it; 1000L makes the
        // multiplication use long.
        rewardDurationMs = Math.max(popupConfig.browseSeconds, 0) * 1000L;
        //初始化部分view
        setupViews(rootView);
        //播放背景动画
        playBackgroundMotion(rootView);
        //点击事件监听
        rootView.findViewById(R.id.tapad_reward_popup_btn).setOnClickListener(new RewardPopupButtonClickListener(this));
        rootView.findViewById(R.id.tapad_reward_popup_extra_mask_close).setOnClickListener(new RewardPopupMaskCloseListener(this));
        // Style 2 gets no touch listener on the root view.
        if (layoutStyle != 2) {
            rootView.setOnTouchListener(new RewardPopupTouchListener(this));
        }
        //加载按钮上的手势
        if ((layoutStyle == 1 || layoutStyle == 3) && !TextUtils.isEmpty(popupConfig.handMotionUrl)) {
            DirichletLottieView lottieView = rootView.findViewById(R.id.tapad_reward_popup_btn_hand);
            if (null != lottieView) {
                lottieView.setAutoScaleToFill(true);
                lottieView.setLoop(true);
                lottieView.setAutoPlay(true);
                lottieView.setScaleType(ImageView.ScaleType.FIT_XY);
                lottieView.setAnimationFromUrl(popupConfig.handMotionUrl);
            }
        }
        //初始化文案
        if (layoutStyle == 2) {
            ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_txt)).setText(popupConfig.browseSeconds + " 秒更快拿奖励");
            ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_desc)).setText(String.format("直接点击并浏览广告详情 %s 秒即可获得奖励～", popupConfig.browseSeconds));
        } else if (layoutStyle == 3) {
            ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_txt)).setText("去浏览 " + popupConfig.browseSeconds + " 秒");
            ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_desc)).setText("免看此广告");
            TextView tipTxt = rootView.findViewById(R.id.tapad_reward_popup_tip);
            // For example, browseSeconds 10 and playedSeconds 5 give 30 - 10 - 5 = 15, shown as
            // 15; zero or negative results show 1.
            final int leftTime = 30 - ((int) rewardDurationMs) / 1000 - popupConfig.playedSeconds;
            tipTxt.setText("可提前" + (leftTime > 0 ? leftTime : 1) + "秒领奖");
        } else {
            // Style 1 enlarges the number of seconds inside the heading with a span.
            final TextView remindTxt = rootView.findViewById(R.id.tapad_reward_popup_remind_txt);
            // 3 is the length of the "去浏览" prefix, where the span starts.
            final int preTextLen = 3;
            String srcText = "去浏览" + popupConfig.browseSeconds;
            final int srcLen = srcText.length();
            // srcLen + 1 also covers the "秒" appended next. With browseSeconds 15, "去浏览15" has
            // length 5, so the span covers indices 3 to 6, which is "15秒".
            final int endPos = srcLen + 1;
            srcText += "秒免看此广告";
            final SpannableString spannableString = new SpannableString(srcText);
            final DpTextSizeSpan span;
            // DpTextSizeSpan gets different arguments in landscape and portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                span = new DpTextSizeSpan(20, 6, remindTxt.getContext());
            } else {
                span = new DpTextSizeSpan(28, 9, remindTxt.getContext());
            }
            spannableString.setSpan(span, preTextLen, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remindTxt.setText(spannableString);

            TextView tipTxt = rootView.findViewById(R.id.tapad_reward_popup_tip);
            // Same leftTime rule as style 3: 30 minus the browse seconds minus playedSeconds, with
            // a floor display of 1.
            final int leftTime = 30 - ((int) rewardDurationMs) / 1000 - popupConfig.playedSeconds;
            tipTxt.setText("可提前" + (leftTime > 0 ? leftTime : 1) + "秒领奖");
        }
        return rootView;
    }

    public final void setupViews(@NonNull View root) {
        // Uses rewardConfig.rewardPopupConfig.browseSeconds, not popupConfig, for this first text;
        // onActivityResumed later overwrites it.
        if (null != rewardConfig && null != rewardConfig.rewardPopupConfig) {
            ((TextView) root.findViewById(R.id.dirichlet_popup_reward_timing_txt))
                    .setText(String.format("去体验 %s 秒可立即领奖", rewardConfig.rewardPopupConfig.browseSeconds));
        }

        ImageView iconView = root.findViewById(R.id.tapad_reward_pop_up_app_icon);
        // 18dp is converted to pixels for Glide's rounded-corner transform on the app icon.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                iconView.getResources().getDisplayMetrics());
        Glide.with(iconView.getContext()).load(adInfo.getAdIconUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(iconView);
        ((TextView) root.findViewById(R.id.tapad_reward_pop_up_title)).setText(adInfo.getTitle());
        ((TextView) root.findViewById(R.id.tapad_reward_popup_desc)).setText(adInfo.getDescription());

        TextView choiceTxt = root.findViewById(R.id.tapad_close_choice_delay_txt);
        ViewGroup giveUpContainer = root.findViewById(R.id.tapad_close_give_up_delay_container);
        // Both close controls start hidden; one is revealed later, by a timer or by a click.
        choiceTxt.setVisibility(View.GONE);
        giveUpContainer.setVisibility(View.GONE);

        // Underlines the whole text the layout already holds.
        SpannableString spannableString = new SpannableString(choiceTxt.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, choiceTxt.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        choiceTxt.setText(spannableString);
        TextView giveUpTxt = root.findViewById(R.id.tapad_close_give_up_delay_txt);
        spannableString = new SpannableString(giveUpTxt.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, giveUpTxt.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        giveUpTxt.setText(spannableString);
        // Tapping the give-up text dismisses at once, without waiting for the countdown.
        giveUpTxt.setOnClickListener(v -> dismiss());
        choiceTxt.setOnClickListener(view -> {
            //click 取消
            dismiss();
        });
        CountDownTimer delayTimer;
        // closeStyle 1 reveals the choice text after closeDelaySeconds. Any other value shows the
        // give-up row counting down giveUpSeconds, and 0 defaults to 10.
        if (popupConfig.closeStyle == 1) {
            delayTimer = showDelayTimer = new ShowDelayTimer(popupConfig.closeDelaySeconds * 1000L, choiceTxt, root);
        } else {
            int giveUpTime = popupConfig.giveUpSeconds == 0 ? 10 : popupConfig.giveUpSeconds;
            giveUpContainer.setVisibility(View.VISIBLE);
            final TextView giveUpTimeTxt = root.findViewById(R.id.tapad_close_give_up_delay_time_txt);
            delayTimer = giveUpTimer = new GiveUpTimer(giveUpTime * 1000L, giveUpTimeTxt);
        }
        // Starts whichever timer was chosen; the matching field keeps it so it can be cancelled
        // later.
        delayTimer.start();
    }

    /**
     * Ticks are ignored; it only reveals the choice text when time runs out.
     */
    private class ShowDelayTimer extends CountDownTimer {
        private final TextView choiceDelayTxt;
        private final View root;

        ShowDelayTimer(long millisInFuture, TextView choiceDelayTxt, View root) {
            super(millisInFuture, 1000);
            this.choiceDelayTxt = choiceDelayTxt;
            this.root = root;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The same slide-hint rule as in onActivityResumed runs after the choice text is
            // shown, and the click listener is set again.
            choiceDelayTxt.setVisibility(View.VISIBLE);
            try {
                int layoutStyle = popupConfig.style;
                if ((layoutStyle == 1)
                        || (layoutStyle == 3
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    root.findViewById(R.id.tapad_popup_slide_remind_txt).setVisibility(View.GONE);
                }
            } catch (Exception ignore) {
            }
            choiceDelayTxt.setOnClickListener(view -> {
                //click 取消
                dismiss();
            });
        }
    }

    private class GiveUpTimer extends CountDownTimer {
        private final TextView giveUpTimeTxt;

        GiveUpTimer(long millisInFuture, TextView giveUpTimeTxt) {
            super(millisInFuture, 1000);
            this.giveUpTimeTxt = giveUpTimeTxt;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 9500 ms gives 9 and shows "00:09", 12000 ms shows "00:12", and under
            // 1000 ms clamps to 1.
            int seconds = Math.max(((int) millisUntilFinished) / 1000, 1);
            if (seconds < 10) {
                giveUpTimeTxt.setText("00:0" + seconds + " 秒后自动放弃");
            } else {
                giveUpTimeTxt.setText("00:" + seconds + " 秒后自动放弃");
            }
        }

        @Override
        public void onFinish() {
            // While waiting for the user to come back from a click, expiry does not dismiss the
            // popup.
            if (waitingForResume.get()) {
                return;
            }

            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView refused the config and dismissed: leave the reward page as it is.
        if (null == getView()) {
            return;
        }

        // Style 3 blurs the area behind the window on Android 12 (API 31) and later. A null window
        // returns early, which also skips the fragment updates below.
        if (popupConfig.style == 3) {
            Window window = getDialog().getWindow();
            if (null == window) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                window.setBackgroundBlurRadius(50);
            }
        }
        // The fragment is told a reminder is showing, its timing text and close view are hidden,
        // and its timer is paused.
        if (null != listener) {
            DirichletRewardFragment fragment = ((DirichletRewardFragment.PopupListener) listener).fragment;
            fragment.remindShowing.set(true);
            fragment.root.findViewById(R.id.dirichlet_reward_timing_txt).setVisibility(View.GONE);
            fragment.root.findViewById(R.id.dirichlet_close_view).setVisibility(View.GONE);
            // Sets the earned text on the hidden view so it is correct when the fragment shows it
            // again.
            if (fragment.rewarded.get()) {
                ((TextView) fragment.root.findViewById(R.id.dirichlet_reward_timing_txt)).setText("已获得奖励");
            }
            fragment.pauseTimer();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The fragment is notified before the timers are cancelled; timerStarted is reset so a new
        // wait can begin.
        if (null != listener) {
            ((DirichletRewardFragment.PopupListener) listener).onPopupDismiss();
        }
        if (null != showDelayTimer) {
            showDelayTimer.cancel();
        }
        if (null != giveUpTimer) {
            giveUpTimer.cancel();
        }
        timerStarted.set(false);
        if (null != resumeTimer) {
            resumeTimer.cancel();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireNonNull throws if the fragment has no activity; the callback is registered on
        // that activity's Application.
        Objects.requireNonNull(getActivity()).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the same instance that onAttach registered, so resumes stop reaching a
        // detached dialog.
        Objects.requireNonNull(getActivity()).getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Each style gets its own earned layout: style 3 and style 1 rewrite the texts and stop the
     * hand animation, while style 2 swaps the button and backgrounds.
     */
    public final void showRewardEarned() {
        ((TextView) rootView.findViewById(R.id.dirichlet_popup_reward_timing_txt)).setText("已获得奖励");
        // Style 3 shows the envelope view, enlarges the heading to 32sp and hides the description.
        if (popupConfig.style == 3) {
            rootView.findViewById(R.id.tapad_reward_popup_envelop).setVisibility(View.VISIBLE);
            TextView remindTxt = rootView.findViewById(R.id.tapad_reward_popup_remind_txt);
            remindTxt.setText("恭喜提前获得奖励");
            remindTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            remindTxt.setTextColor(0xFFFFF4B2);
            rootView.findViewById(R.id.tapad_reward_popup_remind_desc).setVisibility(View.GONE);
            // Landscape moves the remind container down 40dp; portrait moves the app card 20dp and
            // the button 24dp instead.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final View remindContainer = rootView.findViewById(R.id.tapad_reward_popup_remind_container);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) remindContainer.getLayoutParams();
                params.topMargin = UIUtils.dp2px(rootView.getContext(), 40);
                remindContainer.setLayoutParams(params);
            } else {
                final View appInfoContainer = rootView.findViewById(R.id.tapad_reward_popup_app_info_card);
                ViewGroup.MarginLayoutParams appParams = (ViewGroup.MarginLayoutParams) appInfoContainer.getLayoutParams();
                appParams.topMargin = UIUtils.dp2px(rootView.getContext(), 20);
                appInfoContainer.setLayoutParams(appParams);
                TextView textView = rootView.findViewById(R.id.tapad_reward_popup_btn);
                textView.setText("返回继续体验");
                ViewGroup.MarginLayoutParams btnParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                btnParams.topMargin = UIUtils.dp2px(rootView.getContext(), 24);
                textView.setLayoutParams(btnParams);
            }
            // The looping hand animation is cleared and hidden because the button now only returns
            // the user.
            DirichletLottieView lottieView = rootView.findViewById(R.id.tapad_reward_popup_btn_hand);
            lottieView.clearAnimation();
            lottieView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.tapad_reward_popup_btn)).setText("返回继续体验");
            rootView.findViewById(R.id.tapad_reward_popup_tip).setVisibility(View.GONE);
        } else if (popupConfig.style == 2) {
            // Style 2 tightens the text margins to 4dp and rewrites the description with
            // browseSeconds.
            rootView.findViewById(R.id.tapad_reward_popup_envelop).setVisibility(View.VISIBLE);
            TextView remindTxt = rootView.findViewById(R.id.tapad_reward_popup_remind_txt);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) remindTxt.getLayoutParams();
            params.topMargin = UIUtils.dp2px(rootView.getContext(), 4);
            remindTxt.setLayoutParams(params);
            remindTxt.setText("恭喜获得奖励");
            TextView descTxt = rootView.findViewById(R.id.tapad_reward_popup_remind_desc);
            params = (ViewGroup.MarginLayoutParams) descTxt.getLayoutParams();
            params.topMargin = UIUtils.dp2px(rootView.getContext(), 4);
            descTxt.setLayoutParams(params);
            descTxt.setText(String.format("已完成浏览 %s 秒，提前获得奖励", popupConfig.browseSeconds));
            descTxt.setTextColor(0xFF9D6F59);
            descTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descTxt.setTypeface(remindTxt.getTypeface(), Typeface.NORMAL);
            descTxt.setGravity(Gravity.CENTER);
            ((TextView) rootView.findViewById(R.id.tapad_reward_pop_up_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            // The extra button reports another ad click with POPUP_WINDOW_BTN_CLICK but does not
            // go through performClick, so no resume wait or timer starts.
            rootView.findViewById(R.id.tapad_reward_popup_btn_extra).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tapad_reward_popup_btn_extra).setOnClickListener(v -> {
                if (null != listener) {
                    performAdClickForPopup(listener, AdClickType.POPUP_WINDOW_BTN_CLICK);
                }
            });
            // The original button container is hidden and replaced by the extra button.
            rootView.findViewById(R.id.tapad_reward_popup_btn_container).setVisibility(View.GONE);
            // Both orientations use the same backgrounds; landscape uses 16dp vertical padding,
            // while portrait uses 38dp padding and a 38dp card margin.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final View rootContainer = rootView.findViewById(R.id.tapad_reward_popup_container);
                rootContainer.setBackgroundResource(R.drawable.dirichlet_reward_popup_window_bg_21);
                rootContainer.setPadding(UIUtils.dp2px(rootView.getContext(), 20), UIUtils.dp2px(rootView.getContext(), 16),
                        UIUtils.dp2px(rootView.getContext(), 20), UIUtils.dp2px(rootView.getContext(), 16));
                final ViewGroup iconAndDescCard = rootView.findViewById(R.id.tapad_reward_popup_app_info_card);
                iconAndDescCard.setBackgroundResource(R.drawable.dirichlet_reward_popup_window_card_21);
                iconAndDescCard.setPadding(UIUtils.dp2px(rootView.getContext(), 20), UIUtils.dp2px(rootView.getContext(), 16),
                        UIUtils.dp2px(rootView.getContext(), 20), UIUtils.dp2px(rootView.getContext(), 16));
            } else {
                final View rootContainer = rootView.findViewById(R.id.tapad_reward_popup_container);
                rootContainer.setBackgroundResource(R.drawable.dirichlet_reward_popup_window_bg_21);
                rootContainer.setPadding(UIUtils.dp2px(rootView.getContext(), 20), UIUtils.dp2px(rootView.getContext(), 38),
                        UIUtils.dp2px(rootView.getContext(), 20), UIUtils.dp2px(rootView.getContext(), 38));
                final ViewGroup iconAndDescCard = rootView.findViewById(R.id.tapad_reward_popup_app_info_card);
                iconAndDescCard.setBackgroundResource(R.drawable.dirichlet_reward_popup_window_card_21);

                ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) iconAndDescCard.getLayoutParams();
                cardParams.topMargin = UIUtils.dp2px(rootView.getContext(), 38);
                iconAndDescCard.setLayoutParams(cardParams);
                ((TextView) rootView.findViewById(R.id.tapad_reward_popup_btn)).setText("返回继续体验");
            }
        } else {
            ((TextView) rootView.findViewById(R.id.tapad_reward_popup_remind_txt)).setText("恭喜提前获得奖励");
            ((TextView) rootView.findViewById(R.id.tapad_reward_popup_btn)).setText("返回继续体验");
            // Style 1 changes only the texts, removes the hand animation and hides the tip.
            DirichletLottieView lottieView = rootView.findViewById(R.id.tapad_reward_popup_btn_hand);
            lottieView.clearAnimation();
            lottieView.setVisibility(View.GONE);
            rootView.findViewById(R.id.tapad_reward_popup_tip).setVisibility(View.GONE);
        }
    }

    /**
     * Plays the background animation once and hides its view when it ends, only for styles 1 and 3
     * with a URL.
     */
    public final void playBackgroundMotion(View view) {
        if (null == popupConfig) {
            return;
        }
        // Style 2, or an empty URL, leaves the background without animation.
        if ((popupConfig.style != 1 && popupConfig.style != 3)
                || TextUtils.isEmpty(popupConfig.backgroundMotionUrl)) {
            return;
        }
        final DirichletLottieView lottieView = view.findViewById(R.id.tapad_reward_popup_bg_motion);
        if (null == lottieView) {
            return;
        }
        lottieView.setAutoScaleToFill(true);
        lottieView.setLoop(false);
        lottieView.setRepeatCount(0);
        lottieView.setAutoPlay(true);
        lottieView.setOnAnimationEnd(() -> lottieView.setVisibility(View.GONE));
        lottieView.setAnimationFromUrl(popupConfig.backgroundMotionUrl);
    }
}
