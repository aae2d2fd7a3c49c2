/*
 * Wraps a scrollable child and turns an upward swipe at its end into a load-more request.
 * dispatchTouchEvent records where each gesture starts. On release it checks the distance, the
 * listener, the busy flag and isAtEnd before it shows the footer spinner and calls
 * onPullUpRefresh. isRefreshing then blocks further requests until onRefreshComplete clears it,
 * and every event is still passed on so the list scrolls normally.
 */
package com.lanvaria.normalwifi.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a list. A swipe up of more than 48 dp while the list cannot scroll further down shows a
 * spinner at the bottom and asks the listener for more; onRefreshComplete() hides the spinner.
 */
public class PullRefreshLayout extends FrameLayout {
    private final int mThreshold;
    private ProgressBar mFooter;
    private OnRefreshListener mOnRefreshListener;
    private float mDownY;
    private boolean isRefreshing;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp converted to pixels and truncated; at density 3.0 the finger must travel more than
        // 144 px upwards.
        mThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spinner is created after inflation, so it is added after the XML children and is
        // drawn on top of them in the FrameLayout.
        mFooter = new ProgressBar(getContext());
        mFooter.setVisibility(View.GONE);
        addView(mFooter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        isRefreshing = false;
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !isRefreshing
                && mOnRefreshListener != null && mDownY - ev.getY() > mThreshold && isAtEnd()) {
            isRefreshing = true;
            mFooter.setVisibility(View.VISIBLE);
            mOnRefreshListener.onPullUpRefresh();
        }
        // Events are never consumed here, so the children receive the whole gesture either way.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtEnd() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // canScrollVertically(1) asks whether a child can still scroll towards its bottom. The
            // footer is skipped, and with no other visible children the list counts as being at
            // its end.
            if (child != mFooter && child.getVisibility() == View.VISIBLE && child.canScrollVertically(1)) {
                return false;
            }
        }
        return true;
    }
}
