// stubs/: stands in for MPAndroidChart's Legend (not served by any registry); written from its callers.
package com.github.mikephil.charting.components;

/**
 * The row of colour keys and entry labels under the chart.
 */
public class Legend {
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }
}
