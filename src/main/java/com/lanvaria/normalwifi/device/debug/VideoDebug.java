/*
 * Collects live stream statistics through the stream listener callbacks and renders them into a
 * TextView that it adds to the video view's HUD table. start resets the counters, registers with
 * the stream set by setStream and begins a refresh loop on the main looper. stop unregisters, ends
 * the loop and draws once more. destroy also drops the stream, view and text references, so
 * setIjkVideoView and setStream must be called again before the next start.
 */
package com.lanvaria.normalwifi.device.debug;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jieli.lib.dv.control.player.IPlayerListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.lanvaria.normalwifi.ui.widget.media.IjkVideoView;

import java.util.Locale;

/**
 * Counts the frames and bytes of the live stream and writes them, with the frame rate, the data
 * rate and the player's state, as one text in the video view's HUD table once a second.
 */
public class VideoDebug implements IVideoDebug, IPlayerListener {
    /**
     * Bound to the main looper, so the refresh loop and every TextView change run on the UI thread
     * whichever thread calls start or stop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IjkVideoView mVideoView;
    private RealtimeStream mStream;
    private TextView mText;
    private boolean isDebugging;
    /**
     * Written by the listener callbacks and read by update, hence volatile.
     */
    private volatile long frames, videoBytes, audioBytes;
    /**
     * videoFormat stays -1 until the first frame, which update shows as "-", as it does for any
     * value other than 0 or 1.
     */
    private volatile int videoFormat = -1, streamState;
    private long startTime;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            // Reposts itself every 1000 ms until start or stop removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void setIjkVideoView(IjkVideoView videoView) {
        mVideoView = videoView;
    }

    @Override
    public void show(TableLayout hudView) {
        hudView.setVisibility(View.VISIBLE);
        update();
    }

    @Override
    public void hide(TableLayout hudView) {
        hudView.setVisibility(View.GONE);
    }

    @Override
    public boolean isDebugging() {
        return isDebugging;
    }

    @Override
    public void setStream(RealtimeStream stream) {
        mStream = stream;
    }

    @Override
    public void start() {
        // Counters and startTime restart, so the rates cover only this session.
        frames = videoBytes = audioBytes = 0;
        startTime = SystemClock.elapsedRealtime();
        // Without a stream set before start, no callbacks arrive and the counters stay at zero.
        if (mStream != null) mStream.registerStreamListener(this);
        isDebugging = true;
        // Removing first keeps a repeated start from running two refresh loops at once.
        mHandler.removeCallbacks(refresh);
        mHandler.post(refresh);
    }

    @Override
    public void stop() {
        if (mStream != null) mStream.unregisterStreamListener(this);
        isDebugging = false;
        mHandler.removeCallbacks(refresh);
        // One last drawing, so the HUD shows "stopped" with the final totals.
        update();
    }

    @Override
    public void destroy() {
        stop();
        mStream = null;
        mVideoView = null;
        mText = null;
    }

    private void update() {
        // Nothing is drawn without a view or a HUD table.
        if (mVideoView == null || mVideoView.getHudView() == null) return;
        TableLayout table = mVideoView.getHudView();
        // A new TextView is added when none exists or the HUD table was replaced (its parent
        // differs), for example after destroy cleared mText.
        if (mText == null || mText.getParent() != table) {
            mText = new TextView(table.getContext());
            mText.setTextColor(0xFFFFFFFF);
            mText.setBackgroundColor(0x80000000);
            table.addView(mText);
        }
        // Elapsed time is at least 1 ms, so the division never divides by zero; 45 frames and
        // 300000 bytes over 1500 ms give 30.0 fps, 292 KB and 195.3 KB/s.
        float seconds = Math.max(1, SystemClock.elapsedRealtime() - startTime) / 1000f;
        mText.setText(String.format(Locale.US,
                "stream: %s, state %d\nvideo: %s, %d frames, %.1f fps, %d KB, %.1f KB/s\naudio: %d KB\nplayer: %s",
                isDebugging ? "debugging" : "stopped", streamState,
                videoFormat == 1 ? "H.264" : videoFormat == 0 ? "JPEG" : "-", frames, frames / seconds,
                videoBytes / 1024, videoBytes / 1024f / seconds, audioBytes / 1024,
                mVideoView.isPlaying() ? "playing" : "not playing"));
    }

    @Override
    public void onVideo(int type, int format, byte[] data, long timeMs, long ts) {
        // Only the last frame's format is kept and shown.
        videoFormat = format;
        frames++;
        videoBytes += data.length;
    }

    @Override
    public void onAudio(int type, int format, byte[] data, long timeMs, long ts) {
        audioBytes += data.length;
    }

    @Override
    public void onStateChanged(int state) {
        streamState = state;
    }

    @Override
    public void onError(int code, String message) {
        // After an error the state line shows the error code in place of the last state.
        streamState = code;
    }
}
