// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.MediaInfo;
import com.jieli.lib.dv.control.utils.ClientContext;

import java.util.Map;

/**
 * A file the device streams after TIME_AXIS_PLAY: the device first sends its info (fps, w, h,
 * duration in ms from the asked offset), then its frames as fast as they go, then the end.
 */
public class PlaybackStream extends Stream {
    private volatile OnDownloadListener listener;
    private volatile MediaInfo mediaInfo;
    private int downloadDuration, lastPercent;
    private long totalMs, firstTime;

    /** Seconds of the file that make up 100 %; 0 = the length the device gives. */
    public void setDownloadDuration(int seconds) {
        downloadDuration = seconds;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    /** Connects to the device's playback port; mode 2 = download. */
    public boolean create(int port, String ip, int mode) {
        mediaInfo = null;
        lastPercent = -1;
        return open(ip, port);
    }

    /** The info of the file being received, null before it arrives. */
    public MediaInfo getCurrentMediaInfo() {
        return mediaInfo;
    }

    public void release() {
        listener = null;
        close();
    }

    @Override
    void onPacket(int type, long time, byte[] data) {
        OnDownloadListener l = listener;
        if (type == INFO) {
            Map<String, String> info = info(data);
            totalMs = downloadDuration > 0 ? downloadDuration * 1000L : number(info, "duration");
            firstTime = -1;
            mediaInfo = new MediaInfo(number(info, "fps"));
            if (l != null) l.onStart();
            return;
        }
        if (l == null) return;
        l.onReceived(type, data);
        if (type != AUDIO && totalMs > 0) {
            if (firstTime < 0) firstTime = time;
            final float progress = Math.min(1f, (time - firstTime) / (float) totalMs);
            if ((int) (progress * 100) != lastPercent) {
                lastPercent = (int) (progress * 100);
                ClientContext.post(() -> {
                    OnDownloadListener cur = listener;
                    if (cur != null) cur.onProgress(progress);
                });
            }
        }
    }

    @Override
    void onEnd(final String error, boolean closedHere) {
        if (closedHere) return;
        ClientContext.post(() -> {
            OnDownloadListener l = listener;
            if (l == null) return;
            if (error != null) l.onError(-1, error);
            else l.onStop();
        });
    }
}
