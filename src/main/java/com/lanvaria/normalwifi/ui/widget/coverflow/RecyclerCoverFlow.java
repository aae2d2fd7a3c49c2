package com.lanvaria.normalwifi.ui.widget.coverflow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Cover flow: a horizontal list that always comes to rest with one item in the middle, the
 * selected one. Side padding of half the free width lets the first and last items reach it.
 */
public class RecyclerCoverFlow extends RecyclerView {
    private final CoverFlowLayoutManger mLayoutManger;

    public RecyclerCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutManger = new CoverFlowLayoutManger(context);
        setLayoutManager(mLayoutManger);
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            int padding = (getWidth() - getChildAt(0).getWidth()) / 2;
            if (padding != getPaddingLeft()) {
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }
        }
    }

    public void setOnItemSelectedListener(CoverFlowLayoutManger.OnSelected listener) {
        mLayoutManger.setOnSelectedListener(listener);
    }

    public CoverFlowLayoutManger getCoverFlowLayout() {
        return mLayoutManger;
    }

    public int getSelectedPos() {
        return mLayoutManger.getSelectedPos();
    }

    /**
     * Jumps straight to the position.
     */
    public void setSelectPosition(int position) {
        mLayoutManger.scrollToPosition(position);
    }

    /**
     * Scrolls to the position; it is selected when the scroll comes to rest.
     */
    public void setSelectPositionByScroll(int position) {
        smoothScrollToPosition(position);
    }
}
