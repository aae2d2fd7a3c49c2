// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

/**
 * A file streamed from the device. onStart and onReceived (type 1 audio, 2 JPEG, 3 H.264) come on the
 * receiving thread, in order; onProgress (0..1), onStop and onError on the main thread.
 */
public interface OnDownloadListener {
    void onStart();

    void onReceived(int type, byte[] data);

    void onProgress(float progress);

    void onStop();

    void onError(int code, String message);
}
