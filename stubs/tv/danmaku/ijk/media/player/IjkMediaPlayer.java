// stubs/: stands in for ijkplayer's IjkMediaPlayer (not served by any registry); written from its callers.
// The playing is handed on to android.media.MediaPlayer; there is no native code.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private OnErrorListener onErrorListener;
    /** The source could not be opened: as ijkplayer, that is reported as an error once prepareAsync has returned. */
    private boolean unopenable;

    /**
     * Nothing to load: MediaPlayer is part of the platform. The loader, if any, is not used.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * Native profiling has nothing to measure here, so begin and end do nothing.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException | IllegalArgumentException e) {
            unopenable = true;
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException | IllegalArgumentException e) {
            unopenable = true;
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (!unopenable) {
            mediaPlayer.prepareAsync();
            return;
        }
        // Posting to the main looper makes the error arrive after prepareAsync has returned, with
        // extra 0. It reaches a listener only if one is set when the post runs, and release clears
        // it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        mediaPlayer.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        mediaPlayer.pause();
    }

    @Override
    public void stop() throws IllegalStateException {
        mediaPlayer.stop();
    }

    @Override
    public void release() {
        onErrorListener = null;
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // MediaPlayer.seekTo takes an int, so positions past Integer.MAX_VALUE milliseconds are
        // narrowed and can turn negative, unlike ijkplayer, whose seek keeps the long.
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    /**
     * MediaPlayer does not report a sample aspect ratio; its output has square pixels, 1:1.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, getVideoSarNum(), getVideoSarDen());
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        // Kept here as well so prepareAsync can report an unopenable source, which MediaPlayer
        // never accepted and so cannot report itself.
        onErrorListener = listener;
        mediaPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }
}
