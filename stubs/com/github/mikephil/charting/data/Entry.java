// stubs/: stands in for MPAndroidChart's Entry (not served by any registry); written from its callers.
package com.github.mikephil.charting.data;

/**
 * One value of a chart.
 */
public class Entry {
    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
