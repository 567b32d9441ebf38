package com.tapsdk.tapad.group.ads;

/**
 * An ad kept in AdCache.
 */
public interface DirichletAd {
}
