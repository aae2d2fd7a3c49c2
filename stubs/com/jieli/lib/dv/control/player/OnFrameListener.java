// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

/** One thumbnail frame (JPEG, or an H.264 key frame) and the file it is from. Called on the main thread. */
public interface OnFrameListener {
    void onFrame(byte[] data, PictureInfo info);
}
