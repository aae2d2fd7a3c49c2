// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.utils.ClientContext;

import java.util.Map;

/**
 * Covers and frame thumbnails after MULTI_COVER_FIGURE / THUMBNAILS: for each picture the device
 * sends its info (path, w, h), then the frame; then the end, or it closes the connection.
 */
public class VideoThumbnail extends Stream {
    private volatile OnFrameListener onFrameListener;
    private volatile OnCompletedListener onCompletedListener;
    private PictureInfo current;

    public boolean create(int port, String ip) {
        current = null;
        return open(ip, port);
    }

    public void setOnFrameListener(OnFrameListener listener) {
        onFrameListener = listener;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        onCompletedListener = listener;
    }

    public void release() {
        onFrameListener = null;
        onCompletedListener = null;
        close();
    }

    @Override
    void onPacket(int type, long time, final byte[] data) {
        if (type == INFO) {
            Map<String, String> info = info(data);
            current = new PictureInfo(info.get("path"), number(info, "w"), number(info, "h"));
        } else if (type == JPEG || type == H264) {
            final PictureInfo info = current;
            ClientContext.post(() -> {
                OnFrameListener l = onFrameListener;
                if (l != null) l.onFrame(data, info);
            });
        }
    }

    @Override
    void onEnd(String error, boolean closedHere) {
        if (closedHere) return;
        ClientContext.post(() -> {
            OnCompletedListener l = onCompletedListener;
            if (l != null) l.onCompleted();
        });
    }
}
