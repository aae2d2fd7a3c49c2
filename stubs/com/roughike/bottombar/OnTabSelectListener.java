// stubs/: stands in for the roughike bottom-bar library's listener (not served by any registry); written from its callers.
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnTabSelectListener {
    /**
     * Called with the id of the tab that became selected.
     */
    void onTabSelected(@IdRes int tabId);
}
