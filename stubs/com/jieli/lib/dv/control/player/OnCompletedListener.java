// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

/** The device has sent all the thumbnails asked for. Called on the main thread. */
public interface OnCompletedListener {
    void onCompleted();
}
