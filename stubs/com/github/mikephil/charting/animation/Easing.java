// stubs/: stands in for MPAndroidChart's Easing (not served by any registry); written from its callers.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    /**
     * Easing curves for chart animations.
     */
    public enum EasingOption implements TimeInterpolator {
        /** Quadratic ease in for the first half, ease out for the second. */
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
            }
        }
    }
}
