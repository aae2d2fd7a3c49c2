// stubs/: stands in for MPAndroidChart's Description (not served by any registry); written from its callers.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. This stand-in draws no description, so enabling it or not
 * changes nothing.
 */
public class Description {
    public void setEnabled(boolean enabled) {
    }
}
