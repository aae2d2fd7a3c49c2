// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/** Gets every message the device sends, on the main thread. */
public interface OnNotifyListener {
    void onNotify(NotifyInfo info);
}
