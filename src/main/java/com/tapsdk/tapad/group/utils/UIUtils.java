/*
 * Converts dp values to screen pixels.
 */
package com.tapsdk.tapad.group.utils;

import android.content.Context;

public final class UIUtils {

    private UIUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Multiplies by the display density and rounds to the nearest pixel. For example, 9 dp at
        // density 1.5 is 13.5, which rounds to 14.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
