// stubs/: a plain stand-in for the vrlib panorama library's FilterFactory (not served by any registry).
package com.martin.ads.vrlib.filters.advanced;

import android.content.Context;

import com.martin.ads.vrlib.filters.base.AbsFilter;
import com.martin.ads.vrlib.filters.base.PassThroughFilter;

/**
 * The colour effects are not rebuilt: every filter asked for leaves the picture unchanged.
 */
public class FilterFactory {
    public static AbsFilter createFilter(int index, Context context) {
        return new PassThroughFilter(context);
    }

    public static AbsFilter createFilter(FilterType type, Context context) {
        return new PassThroughFilter(context);
    }
}
