/*
 * Settings for the reward retention popup, filled in by the host before the popup is shown.
 */
package com.tapsdk.tapad;

/**
 * 激励挽留弹窗的配置
 */
public class PopupConfig {
    /**
     * Layout style, 1 to 3.
     */
    public int style;
    /**
     * Seconds the user must browse the ad to earn the reward.
     */
    public int browseSeconds;
    /**
     * Seconds of the reward video already played.
     */
    public int playedSeconds;
    /**
     * 1 shows the cancel link after closeDelaySeconds; any other value starts the give-up countdown.
     */
    public int closeStyle;
    /**
     * This is used when closeStyle is 1. The tests set 3 and expect the cancel link to be hidden
     * at 2 s and shown at 3 s.
     */
    public int closeDelaySeconds;
    /**
     * Seconds before the popup gives up by itself; 0 means 10.
     */
    public int giveUpSeconds;
    /**
     * The tests expect the hand motion to stay visible and loop.
     */
    public String handMotionUrl;
    /**
     * The tests expect the background motion to play once and then hide.
     */
    public String backgroundMotionUrl;
}
