/*
 * A span that sets its text size and adds to the baseline shift. Both values are given in dp and
 * converted to pixels once, at construction.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.tapsdk.tapad.group.utils.UIUtils;

/**
 * Draws its text at a size in dp and moves its baseline down by a shift in dp.
 */
public class DpTextSizeSpan extends MetricAffectingSpan {
    private final int textSizePx;
    private final int baselineShiftPx;

    public DpTextSizeSpan(int textSizeDp, int baselineShiftDp, Context context) {
        // The conversion happens once here, so the pixel values stay fixed for the life of the
        // span.
        textSizePx = UIUtils.dp2px(context, textSizeDp);
        baselineShiftPx = UIUtils.dp2px(context, baselineShiftDp);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSize(textSizePx);
        // This adds to any shift that other spans have already set instead of replacing it. For
        // example, 9 dp at density 2 adds 18 px.
        paint.baselineShift += baselineShiftPx;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing applies the same size and shift as measuring, so the drawn text matches the line
        // height that was laid out.
        updateMeasureState(paint);
    }
}
