// stubs/: stands in for the shizhefei indicator library's ColorBar (not served by any registry); written from its callers.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A solid bar of one colour and height (px) under the selected tab.
 */
public class ColorBar {
    private final Paint paint = new Paint();
    private final int height;

    public ColorBar(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    /**
     * Draws the bar across left..right, resting on bottom.
     */
    public void draw(Canvas canvas, int left, int right, int bottom) {
        canvas.drawRect(left, bottom - height, right, bottom, paint);
    }
}
