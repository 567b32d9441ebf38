/*
 * Lets an ad click listener tell whether the popup's button or an upward slide opened the ad.
 */
package com.tapsdk.tapad;

/**
 * Where in the popup an ad click came from.
 */
public enum AdClickType {
    POPUP_WINDOW_BTN_CLICK,
    POPUP_WINDOW_SLIDE
}
