/*
 * Robolectric tests that build a popup over a reward page with RewardPopupExample.newPopup, show
 * it in a FragmentActivity and move the main looper clock by hand with idle. They check each
 * style's copy and motion views, that the page count holds while the popup is shown, the close
 * timers and links, how clicks are reported, and the copy after the user leaves for the ad and
 * comes back. Every ad click the popup reports lands in clicks and clickActivity.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.tapsdk.tapad.group.views.DirichletRewardFragment;
import com.tapsdk.tapad.internal.ui.lottie.DirichletLottieView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardPopupDialogTest {
    /**
     * An absolute path to a drawable in the source tree, used as the icon URL. It resolves only
     * when the tests run from the module directory.
     */
    private static final String ICON = new File("src/main/res/drawable/dirichlet_reward_popup_window_bg_21.png").getAbsolutePath();

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    /**
     * Filled in click order by the ad listener, so a test can compare the exact sequence of click
     * types.
     */
    private final List<AdClickType> clicks = new ArrayList<>();
    private Activity clickActivity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragments can be added
        // and dialogs shown.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    private static PopupConfig config(int style) {
        PopupConfig config = new PopupConfig();
        config.style = style;
        // The copy assertions below depend on these two numbers.
        config.browseSeconds = 15;
        config.playedSeconds = 5;
        return config;
    }

    private RewardPopupDialog popup(PopupConfig config) {
        return RewardPopupExample.newPopup(activity, config, ICON, (ad, host, view, event, clickType, extras) -> {
            clicks.add(clickType);
            clickActivity = host;
        });
    }

    private RewardPopupDialog show(RewardPopupDialog dialog) {
        dialog.show(activity.getSupportFragmentManager(), "popup");
        // idle(0) runs the pending fragment transaction and the first timer ticks without moving
        // the clock.
        idle(0);
        return dialog;
    }

    private static void idle(long millis) {
        // Moves the paused main looper clock forward and runs every message due by then, so
        // CountDownTimer ticks follow the time passed here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The user follows the ad out of the host activity and comes back after some seconds. */
    private void leaveFor(long seconds) {
        // Pausing and stopping stands for the host going to the background. The clock moves while
        // it is stopped, and then restart and resume bring the popup back.
        controller.pause().stop();
        idle(seconds * 1000);
        controller.restart().resume();
        idle(0);
    }

    private static <T extends View> T view(RewardPopupDialog dialog, int id) {
        // requireView throws when the dialog has no view, so tests that expect no view call
        // getView instead.
        return dialog.requireView().findViewById(id);
    }

    private static String text(RewardPopupDialog dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static DirichletRewardFragment page(RewardPopupDialog dialog) {
        // The cast holds only because newPopup always sets listener to a PopupListener.
        return ((DirichletRewardFragment.PopupListener) dialog.listener).fragment;
    }

    private static String pageTiming(DirichletRewardFragment page) {
        return ((TextView) page.root.findViewById(R.id.dirichlet_reward_timing_txt)).getText().toString();
    }

    @Test
    public void eachStyleShowsItsCopy() throws InterruptedException {
        RewardPopupDialog first = show(popup(config(1)));
        Spanned remind = (Spanned) ((TextView) view(first, R.id.tapad_reward_popup_remind_txt)).getText();
        assertEquals("去浏览15秒免看此广告", remind.toString());
        // For style 1, the tests expect the seconds in the remind text to be wrapped in a
        // DpTextSizeSpan.
        DpTextSizeSpan span = remind.getSpans(0, remind.length(), DpTextSizeSpan.class)[0];
        assertEquals("15秒", remind.subSequence(remind.getSpanStart(span), remind.getSpanEnd(span)).toString());
        TextPaint paint = new TextPaint();
        // Applying the span to a fresh paint exposes its size and shift. Math.round mirrors dp2px,
        // so the check holds at any density.
        span.updateDrawState(paint);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(28 * density), paint.getTextSize(), 0);
        assertEquals(Math.round(9 * density), paint.baselineShift);
        // This is the tip the test expects for 15 browse seconds and 5 played seconds.
        assertEquals("可提前10秒领奖", text(first, R.id.tapad_reward_popup_tip));
        assertEquals("示例游戏", text(first, R.id.tapad_reward_pop_up_title));
        ImageView icon = view(first, R.id.tapad_reward_pop_up_app_icon);
        // Waits up to about 2 s of real time, running looper work each round, because the drawable
        // may arrive after the dialog is shown.
        for (int i = 0; i < 100 && null == icon.getDrawable(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertNotNull(icon.getDrawable());

        // Styles 2 and 3 put the same 15 seconds into different copy; style 3 adds a description
        // line.
        assertEquals("15 秒更快拿奖励", text(show(popup(config(2))), R.id.tapad_reward_popup_remind_txt));
        RewardPopupDialog third = show(popup(config(3)));
        assertEquals("去浏览 15 秒", text(third, R.id.tapad_reward_popup_remind_txt));
        assertEquals("免看此广告", text(third, R.id.tapad_reward_popup_remind_desc));
    }

    @Test
    public void backgroundMotionPlaysOnceAndHidesWhileHandMotionLoops() throws Exception {
        // A minimal animation with no layers: 30 frames at 30 fps, so one playback lasts about a
        // second.
        byte[] json = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"layers\":[]}"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free loopback port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same JSON, so both motion URLs load the same animation.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            PopupConfig config = config(1);
            config.backgroundMotionUrl = base + "/bg.json";
            config.handMotionUrl = base + "/hand.json";
            RewardPopupDialog dialog = show(popup(config));
            DirichletLottieView background = view(dialog, R.id.tapad_reward_popup_bg_motion);
            DirichletLottieView hand = view(dialog, R.id.tapad_reward_popup_btn_hand);
            // Polls up to 200 rounds. Each round sleeps 20 ms of real time for the download and
            // moves the looper 100 ms.
            for (int i = 0; i < 200 && background.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                idle(100);
            }
            // The background is gone while the hand is still visible, which means the background
            // ended after one play and the hand kept looping.
            assertEquals(View.GONE, background.getVisibility());
            assertEquals(View.VISIBLE, hand.getVisibility());
            // Robolectric's ValueAnimator turns an infinite repeat count into 1.
            assertNotEquals(0, hand.getRepeatCount());
        } finally {
            // The server is stopped in finally, so it stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void pagePausesWhilePopupShowsAndGoesOnAfterMaskClose() {
        RewardPopupDialog dialog = show(popup(config(1)));
        DirichletRewardFragment page = page(dialog);
        View timing = page.root.findViewById(R.id.dirichlet_reward_timing_txt);
        View close = page.root.findViewById(R.id.dirichlet_close_view);
        // While the popup is shown, the page marks the reminder as showing and hides its timing
        // and close views.
        assertTrue(page.remindShowing.get());
        assertEquals(View.GONE, timing.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
        String held = pageTiming(page);
        // Three seconds pass with the popup shown. If the text is unchanged, the page timer was
        // held.
        idle(3000);
        assertEquals(held, pageTiming(page));

        // The mask close view dismisses the popup without reporting an ad click.
        view(dialog, R.id.tapad_reward_popup_extra_mask_close).performClick();
        idle(0);
        assertFalse(dialog.isAdded());
        assertFalse(page.remindShowing.get());
        assertEquals(View.VISIBLE, timing.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        // Two more seconds change the text, so the count resumed after the popup closed.
        idle(2000);
        assertNotEquals(held, pageTiming(page));
    }

    @Test
    public void pageCountdownEndsInReward() {
        // The popup is never shown here, so the page counts from REWARD_MS without being held.
        DirichletRewardFragment page = page(popup(config(1)));
        idle(0);
        // (30000 + 999) / 1000 is 30.
        assertEquals("30 秒后可领奖", pageTiming(page));
        // After 29 s about 1 s is left, so there is no reward yet. Two more seconds pass 30 s, and
        // onFinish sets rewarded.
        idle(29000);
        assertFalse(page.rewarded.get());
        idle(2000);
        assertTrue(page.rewarded.get());
        assertEquals("已获得奖励", pageTiming(page));
    }

    @Test
    public void badConfigGivesNoViewAndLeavesPageCounting() {
        // A null config, style 4 (outside 1 to 3) and missing ad info should each give no popup
        // view.
        RewardPopupDialog missingAdInfo = popup(config(1));
        missingAdInfo.adInfo = null;
        for (RewardPopupDialog dialog : new RewardPopupDialog[]{popup(null), popup(config(4)), missingAdInfo}) {
            show(dialog);
            assertNull(dialog.getView());
            DirichletRewardFragment page = page(dialog);
            // In each case the page should not be marked as reminding and should keep its timing
            // text visible.
            assertFalse(page.remindShowing.get());
            assertEquals(View.VISIBLE, page.root.findViewById(R.id.dirichlet_reward_timing_txt).getVisibility());
            String before = pageTiming(page);
            idle(2000);
            // The text changes after 2 s, so the count was never held.
            assertNotEquals(before, pageTiming(page));
        }
    }

    @Test
    public void closeTimersAndLinks() {
        RewardPopupDialog giveUp = show(popup(config(1)));
        // With closeStyle 0 and giveUpSeconds 0, the give-up countdown runs from 10, so the label
        // shows 1 to 10 seconds.
        assertTrue(text(giveUp, R.id.tapad_close_give_up_delay_time_txt).matches("00:(0[1-9]|10) 秒后自动放弃"));
        assertEquals(View.GONE, view(giveUp, R.id.tapad_close_choice_delay_txt).getVisibility());
        // The popup is still shown at 9 s and gone by 11 s, so it gives up on its own at about 10
        // s.
        idle(9000);
        assertTrue(giveUp.isAdded());
        idle(2000);
        assertFalse(giveUp.isAdded());

        RewardPopupDialog giveUpLink = show(popup(config(1)));
        // The give-up link dismisses the popup at once.
        view(giveUpLink, R.id.tapad_close_give_up_delay_txt).performClick();
        idle(0);
        assertFalse(giveUpLink.isAdded());

        PopupConfig config = config(1);
        // With closeStyle 1 the give-up container stays hidden and the cancel link waits
        // closeDelaySeconds.
        config.closeStyle = 1;
        config.closeDelaySeconds = 3;
        RewardPopupDialog choice = show(popup(config));
        View cancel = view(choice, R.id.tapad_close_choice_delay_txt);
        assertEquals(View.GONE, view(choice, R.id.tapad_close_give_up_delay_container).getVisibility());
        idle(2000);
        assertEquals(View.GONE, cancel.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // When the cancel link is shown, the slide hint is expected to be hidden.
        assertEquals(View.GONE, view(choice, R.id.tapad_popup_slide_remind_txt).getVisibility());
        cancel.performClick();
        idle(0);
        assertFalse(choice.isAdded());
    }

    @Test
    public void buttonClickReportsAdClickAndOpensLandingPage() {
        RewardPopupDialog dialog = show(popup(config(1)));
        // One button click should report one BTN_CLICK with the host activity and start an
        // ACTION_VIEW intent for the landing URL.
        view(dialog, R.id.tapad_reward_popup_btn).performClick();
        assertEquals(List.of(AdClickType.POPUP_WINDOW_BTN_CLICK), clicks);
        assertSame(activity, clickActivity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/app", intent.getDataString());
        // After the click the cancel link replaces the give-up countdown, so 11 s later the popup
        // is still open.
        assertEquals(View.GONE, view(dialog, R.id.tapad_close_give_up_delay_container).getVisibility());
        assertEquals(View.VISIBLE, view(dialog, R.id.tapad_close_choice_delay_txt).getVisibility());
        idle(11000);
        assertTrue(dialog.isAdded());
    }

    @Test
    public void upwardSlideOnRootReportsSlideClick() {
        View root = show(popup(config(1))).requireView();
        // Down at y 400 and up at y 200, 100 ms later, is a 200 px upward move. That is beyond the
        // touch slop, so the touch listener reports a slide.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 400, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 200, 0));
        assertEquals(List.of(AdClickType.POPUP_WINDOW_SLIDE), clicks);
    }

    @Test
    public void returnBeforeBrowseTimeShowsFailureCopyWithSecondsLeft() {
        for (int style = 1; style <= 3; style++) {
            RewardPopupDialog dialog = show(popup(config(style)));
            view(dialog, R.id.tapad_reward_popup_btn).performClick();
            // The click starts the 15 s browse time. Coming back after 5 s leaves about 10 s.
            leaveFor(5);
            // Leaving and coming back can move Robolectric's clock by a frame.
            assertTrue(dialog.rewardDurationMs > 9000 && dialog.rewardDurationMs <= 10000);
            // Whole seconds left: 9 for 9001 ms, up to 10 for exactly 10000 ms.
            long left = dialog.rewardDurationMs / 1000;
            // Failure copy for styles 1 to 3, in order. Only style 2 names the seconds left.
            String[][] copy = {{"任务失败 未完整浏览15秒", "再试一次"}, {"只需再看 " + left + " 秒", "继续浏览更快拿奖"}, {"任务失败", "再试一次"}};
            assertEquals(copy[style - 1][0], text(dialog, R.id.tapad_reward_popup_remind_txt));
            assertEquals(copy[style - 1][1], text(dialog, R.id.tapad_reward_popup_btn));
            // Every style shows the seconds left in the timing label.
            assertEquals("再体验 " + left + " 秒可立即领奖", text(dialog, R.id.dirichlet_popup_reward_timing_txt));
            assertFalse(dialog.rewardEarned);
        }
        // With 20 browse seconds the failure copy names 20, so the copy follows browseSeconds.
        PopupConfig longer = config(1);
        longer.browseSeconds = 20;
        RewardPopupDialog dialog = show(popup(longer));
        view(dialog, R.id.tapad_reward_popup_btn).performClick();
        leaveFor(5);
        assertEquals("任务失败 未完整浏览20秒", text(dialog, R.id.tapad_reward_popup_remind_txt));
    }

    @Test
    public void returnAfterBrowseTimeShowsEarnedLayoutAndButtonDismisses() {
        // Styles 1 and 3 only; style 2 shows a separate extra button, tested below.
        for (int style : new int[]{1, 3}) {
            RewardPopupDialog dialog = show(popup(config(style)));
            View button = view(dialog, R.id.tapad_reward_popup_btn);
            button.performClick();
            leaveFor(5);
            // The second click goes on with the ten seconds still to browse.
            button.performClick();
            // 5 s plus 10 s covers the 15 browse seconds, so ResumeCountdownTimer finishes and
            // marks the reward on both the popup and the page.
            leaveFor(10);
            assertEquals("已获得奖励", text(dialog, R.id.dirichlet_popup_reward_timing_txt));
            assertEquals("恭喜提前获得奖励", text(dialog, R.id.tapad_reward_popup_remind_txt));
            assertEquals("返回继续体验", text(dialog, R.id.tapad_reward_popup_btn));
            assertEquals(View.GONE, view(dialog, R.id.tapad_reward_popup_btn_hand).getVisibility());
            assertTrue(page(dialog).rewarded.get());
            // Once the reward is earned, the same button dismisses the popup instead of clicking
            // the ad.
            button.performClick();
            idle(0);
            assertFalse(dialog.isAdded());
        }
    }

    @Test
    public void styleTwoEarnedExtraButtonReportsClickWithoutWaiting() {
        RewardPopupDialog dialog = show(popup(config(2)));
        view(dialog, R.id.tapad_reward_popup_btn).performClick();
        // 16 s is more than the 15 browse seconds, so one trip earns the reward.
        leaveFor(16);
        assertEquals("恭喜获得奖励", text(dialog, R.id.tapad_reward_popup_remind_txt));
        assertEquals(View.GONE, view(dialog, R.id.tapad_reward_popup_btn_container).getVisibility());
        View extra = view(dialog, R.id.tapad_reward_popup_btn_extra);
        assertEquals(View.VISIBLE, extra.getVisibility());
        // The extra button reports a second BTN_CLICK. The test expects waitingForResume and
        // timerStarted both to stay false after it.
        extra.performClick();
        assertEquals(List.of(AdClickType.POPUP_WINDOW_BTN_CLICK, AdClickType.POPUP_WINDOW_BTN_CLICK), clicks);
        assertFalse(dialog.waitingForResume.get());
        assertFalse(dialog.timerStarted.get());
    }
}
