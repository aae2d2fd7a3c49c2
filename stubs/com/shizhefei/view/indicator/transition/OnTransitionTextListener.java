// stubs/: stands in for the shizhefei indicator library's OnTransitionTextListener (not served by any registry); written from its callers.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Gives the selected tab's text one colour and size and the other tabs another. The tab views
 * must be TextViews.
 */
public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;
    private float selectSize;
    private float unSelectSize;

    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = ContextCompat.getColor(context, selectColorId);
        unSelectColor = ContextCompat.getColor(context, unSelectColorId);
        return this;
    }

    public OnTransitionTextListener setSizeId(Context context, int selectSizeId, int unSelectSizeId) {
        selectSize = context.getResources().getDimension(selectSizeId);
        unSelectSize = context.getResources().getDimension(unSelectSizeId);
        return this;
    }

    /**
     * Styles one tab as selected or not.
     */
    public void onTransition(View tab, boolean selected) {
        TextView textView = (TextView) tab;
        textView.setTextColor(selected ? selectColor : unSelectColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectSize : unSelectSize);
    }
}
