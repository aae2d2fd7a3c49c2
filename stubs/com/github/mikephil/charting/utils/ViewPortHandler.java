// stubs/: stands in for MPAndroidChart's ViewPortHandler (not served by any registry); written from its callers.
package com.github.mikephil.charting.utils;

/**
 * The chart's drawing area, handed to value formatters. The pie chart here needs none of it, so
 * this carries no members.
 */
public class ViewPortHandler {
}
