// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.connect.listener;

/** States: 0 connected, 2 connecting, 3 connect timed out, 4 connect failed, 1 lost, -1 closed. */
public interface OnConnectStateListener {
    void onStateChanged(Integer state);
}
