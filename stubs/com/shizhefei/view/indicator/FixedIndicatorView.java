// stubs/: stands in for the shizhefei indicator library's FixedIndicatorView (not served by any registry); written from its callers.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * A row of tab views that IndicatorViewPager fills from its adapter. The selected tab is styled by
 * the transition listener and underlined by the scroll bar.
 */
public class FixedIndicatorView extends LinearLayout {
    /** Split method 0: every tab gets an equal share of the width; other methods let tabs wrap their content. */
    private static final int SPLITMETHOD_EQUALS = 0;

    private OnTransitionTextListener transitionListener;
    private ColorBar scrollBar;
    private int splitMethod = SPLITMETHOD_EQUALS;
    private int selected = -1;

    public FixedIndicatorView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        select(selected);
    }

    public void setScrollBar(ColorBar bar) {
        scrollBar = bar;
        invalidate();
    }

    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    void addTab(View tab) {
        addView(tab, tabLayoutParams());
    }

    private LayoutParams tabLayoutParams() {
        return splitMethod == SPLITMETHOD_EQUALS
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            if (transitionListener != null) {
                transitionListener.onTransition(getChildAt(i), i == position);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(selected);
        if (scrollBar != null && tab != null) {
            scrollBar.draw(canvas, tab.getLeft(), tab.getRight(), getHeight());
        }
    }
}
