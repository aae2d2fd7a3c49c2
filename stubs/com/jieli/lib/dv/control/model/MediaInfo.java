// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.model;

/** What a stream from the device carries. */
public class MediaInfo {
    private final int frameRate;

    public MediaInfo(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
