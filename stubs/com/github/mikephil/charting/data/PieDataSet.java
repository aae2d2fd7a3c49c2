// stubs/: stands in for MPAndroidChart's PieDataSet (not served by any registry); written from its callers.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The slices of a pie and their colours; colour i paints entry i, repeating when there are fewer
 * colours than entries.
 */
public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors;

    /**
     * The legend lists the entries' own labels, so the set's label is not shown.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /**
     * How far a highlighted slice moves out. This chart highlights no slice, so it has no effect.
     */
    public void setSelectionShift(float shift) {
    }
}
