/*
 * Stand-in for MPAndroidChart's ViewPortHandler (the library is not served here): the area of the
 * view that the plot fills.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    /**
     * The stand-in does not zoom: it always shows all of its data, as at the scale of 1 that
     * ConsumeGraphic sets, so there is nothing to limit.
     */
    public void setMaximumScaleX(float maxScaleX) {
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
