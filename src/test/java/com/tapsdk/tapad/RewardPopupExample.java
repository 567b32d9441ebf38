/*
 * Does the host's setup for the popup the way the tests use it. showPopup prints the shown popup's
 * visible text for a style and browse time taken from system properties.
 */
package com.tapsdk.tapad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.group.views.DirichletRewardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part under Robolectric and prints the popup's copy:
 * mvn -q test -Dtest=RewardPopupExample -Dstyle=2 -DbrowseSeconds=15
 */
@RunWith(RobolectricTestRunner.class)
public class RewardPopupExample {

    /**
     * Adds a reward page to the activity, caches its ad and builds the popup for it, not yet shown.
     */
    static RewardPopupDialog newPopup(FragmentActivity activity, PopupConfig popupConfig, String iconUrl,
                                      DirichletRewardVideoInnerAd.Listener adListener) {
        DirichletRewardFragment page = new DirichletRewardFragment();
        page.trackId = "reward-track-1";
        page.adInfo = new DirichletAdInfo("示例游戏", "一款示例游戏", iconUrl, "https://example.com/app");
        // commitNow adds the page synchronously, so its root and timer exist before the popup's
        // listener uses page.root.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The ad is cached under the same trackId that the dialog gets as adInfoTrackId, so both
        // refer to one cached ad.
        AdCache.putAd(page.trackId, new DirichletRewardVideoInnerAd(adListener));

        RewardAdConfig rewardConfig = new RewardAdConfig();
        // The same PopupConfig is set both inside rewardConfig and directly on the dialog.
        rewardConfig.rewardPopupConfig = popupConfig;
        RewardPopupDialog dialog = new RewardPopupDialog();
        dialog.rewardConfig = rewardConfig;
        dialog.adInfo = page.adInfo;
        dialog.adInfoTrackId = page.trackId;
        dialog.popupConfig = popupConfig;
        // The tests and ResumeCountdownTimer cast listener back to PopupListener to reach this
        // page.
        dialog.listener = new DirichletRewardFragment.PopupListener(page);
        return dialog;
    }

    @Test
    public void showPopup() {
        PopupConfig popupConfig = new PopupConfig();
        // Integer.getInteger reads a property such as -Dstyle=2. It falls back to the default when
        // the property is absent or not a number.
        popupConfig.style = Integer.getInteger("style", 1);
        popupConfig.browseSeconds = Integer.getInteger("browseSeconds", 15);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RewardPopupDialog dialog = newPopup(activity, popupConfig, null,
                (ad, host, view, event, clickType, extras) -> System.out.println("ad click: " + clickType));
        dialog.show(activity.getSupportFragmentManager(), "reward_popup");
        // idle runs the queued looper work, including the show transaction, at the current clock.
        shadowOf(Looper.getMainLooper()).idle();
        print(dialog.getView());
    }

    private static void print(View view) {
        // Skips null views and any view that is not VISIBLE, along with its whole subtree, so a
        // bad config prints nothing.
        if (null == view || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints each TextView, buttons included, in depth-first child order.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
