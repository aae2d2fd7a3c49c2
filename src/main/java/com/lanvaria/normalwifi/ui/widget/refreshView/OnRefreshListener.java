package com.lanvaria.normalwifi.ui.widget.refreshView;

/**
 * Called by PullRefreshLayout when the list is pulled up past its end.
 */
public interface OnRefreshListener {
    void onPullUpRefresh();
}
