// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

/** State of a live stream: 2 = running (first frame in), 5 = stopped. Called on the main thread. */
public interface OnRealTimeListener {
    void onStateChanged(int state);

    void onError(int code, String message);
}
