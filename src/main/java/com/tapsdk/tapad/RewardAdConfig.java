/*
 * Wraps the retention popup's settings for a reward-video ad.
 */
package com.tapsdk.tapad;

/**
 * 激励视频广告的配置
 */
public class RewardAdConfig {
    public PopupConfig rewardPopupConfig;
}
