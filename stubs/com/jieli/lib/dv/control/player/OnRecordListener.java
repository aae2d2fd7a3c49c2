// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

/** State of a file writer: 2 = a file is complete (message = its name), 3 = stopped. */
public interface OnRecordListener {
    void onStateChanged(int state, String message);

    void onError(int code, String message);
}
