// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.projection;

/** The sending to the device failed (state -1); the sending thread has ended. */
public interface OnSendStateListener {
    void onState(int state, String message);
}
