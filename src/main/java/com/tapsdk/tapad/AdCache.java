/*
 * Keeps loaded ads in one static, process-wide map keyed by trackId, so code that holds only the
 * id can get the ad back later.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.ads.DirichletAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loaded ads by their trackId.
 */
public final class AdCache {

    /**
     * ConcurrentHashMap allows reads and writes from several threads at once. It rejects null keys
     * and values, so putAd or getAd with a null trackId, or putAd with a null ad, throws
     * NullPointerException. A second put under the same trackId replaces the first ad.
     */
    private static final Map<String, DirichletAd> ADS = new ConcurrentHashMap<>();

    private AdCache() {
    }

    public static DirichletAd getAd(String trackId) {
        return ADS.get(trackId);
    }

    public static void putAd(String trackId, DirichletAd ad) {
        ADS.put(trackId, ad);
    }
}
