/*
 * Output stream base that adds a capture-listener hook and an enableCapture flag, which is
 * volatile so changes are seen across threads.
 */
package com.lanvaria.normalwifi.video;

import com.jieli.lib.dv.control.player.Stream;
import com.lanvaria.normalwifi.data.OnVideoCaptureListener;

public abstract class CaptureStream extends AbsOutputStream {
    volatile boolean enableCapture = false;

    CaptureStream(Stream stream) {
        super(stream);
    }

    public abstract void setOnCaptureListener(OnVideoCaptureListener listener);
}
