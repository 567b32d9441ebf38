/*
 * Holds what the popup shows of the ad and its landing URL. All four values are fixed at
 * construction.
 */
package com.tapsdk.tapad.group.config;

/**
 * What the popup shows of the ad, and where it leads.
 */
public class DirichletAdInfo {
    private final String title;
    private final String description;
    private final String adIconUrl;
    private final String landingUrl;

    /**
     * No argument is checked, so any value may be null.
     */
    public DirichletAdInfo(String title, String description, String adIconUrl, String landingUrl) {
        this.title = title;
        this.description = description;
        this.adIconUrl = adIconUrl;
        this.landingUrl = landingUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    /**
     * DirichletRewardFragment.performClick opens this URL with ACTION_VIEW. It does nothing when
     * the URL is null or empty.
     */
    public String getLandingUrl() {
        return landingUrl;
    }
}
