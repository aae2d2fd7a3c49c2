/*
 * Lays out items in a horizontal row and tracks the selected position. After every scroll and
 * layout it scales each child by its distance from the view's centre. Selection changes come from
 * scrollToPosition and from the end of each scroll, when the child whose left edge is closest to
 * the left padding is chosen. select reports only real changes to OnSelected.
 */
package com.lanvaria.normalwifi.ui.widget.coverflow;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal row whose start, thanks to RecyclerCoverFlow's padding, is the middle of the view:
 * the item there is the selected one, and items shrink with their distance from it. A scroll that
 * comes to rest on another item reports it to OnSelected.
 */
public class CoverFlowLayoutManger extends LinearLayoutManager {
    /**
     * Starts at 0 and goes back to 0 when the adapter changes, so a first selection of position 0
     * is not reported.
     */
    private int selectedPos;
    private OnSelected mOnSelected;

    public interface OnSelected {
        void onItemSelected(int position);
    }

    public CoverFlowLayoutManger(Context context) {
        super(context, HORIZONTAL, false);
    }

    void setOnSelectedListener(OnSelected listener) {
        mOnSelected = listener;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    private void select(int position) {
        // NO_POSITION and the current position are ignored, so the listener fires once per change.
        if (position != RecyclerView.NO_POSITION && position != selectedPos) {
            selectedPos = position;
            if (mOnSelected != null) {
                mOnSelected.onItemSelected(position);
            }
        }
    }

    /**
     * Jumps to the position and selects it.
     */
    @Override
    public void scrollToPosition(int position) {
        // Offset 0 puts the item's left edge at the left padding, the spot the selection check
        // measures from.
        scrollToPositionWithOffset(position, 0);
        select(position);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                // Lines the target's start up with the padded start, where it counts as selected
                // once the scroll goes idle.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE) return;
        View closest = null;
        // Example: padding 300 and child lefts of 120, 290 and 460 give distances of 180, 10 and
        // 160, so the second child is selected.
        int center = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (closest == null || Math.abs(getDecoratedLeft(child) - center) < Math.abs(getDecoratedLeft(closest) - center)) {
                closest = child;
            }
        }
        if (closest != null) {
            select(getPosition(closest));
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        selectedPos = 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        scaleChildren();
    }

    private void scaleChildren() {
        int center = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - center);
            // Scale runs from 1 at the centre down to 0.7 at half the width or more. Width 1000
            // and a child centre at 750 give 1 − 0.3 × 250/500 = 0.85. The max with 1 avoids
            // dividing by zero before the view has a width.
            float scale = 1f - 0.3f * Math.min(1f, distance / Math.max(1, getWidth() / 2f));
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
