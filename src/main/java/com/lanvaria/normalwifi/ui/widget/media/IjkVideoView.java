/*
 * Wraps an IjkMediaPlayer in a FrameLayout that implements MediaPlayerControl. It keeps two
 * states: mCurrentState for what the player has reached and mTargetState for what the caller asked
 * for. setVideoURI releases any old player and starts an asynchronous prepare; onPrepared then
 * applies a pending seek, and starts playback if start was called earlier. The render view's
 * surface arrives through mSHCallback, which binds it to the current player or unbinds it when the
 * surface is destroyed, so the URI and the surface may come in either order.
 */
package com.lanvaria.normalwifi.ui.widget.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TableLayout;

import com.lanvaria.normalwifi.util.Dbug;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a video or a live stream (setRealtime) into a GLTextureRenderView, whose
 * VideoTextureRenderer draws, records and photographs the picture. The player is opened as soon
 * as a URI is set and bound to the render view's surface when that exists. It is not wrapped (no
 * ISurfaceTextureHolder), so binding creates the renderer.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";
    /**
     * isInPlaybackState accepts only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    private int mCurrentState = STATE_IDLE;
    /** What start/pause asked for while the player was not ready yet. */
    private int mTargetState = STATE_IDLE;
    /**
     * The latest surface from the render view, or null when there is none; openVideo binds each
     * new player to it.
     */
    private IRenderView.ISurfaceHolder mSurfaceHolder;
    private IMediaPlayer mMediaPlayer;
    private final GLTextureRenderView mRenderView;
    private IMediaController mMediaController;
    private TableLayout mHudView;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    /**
     * The last buffering percent the player reported, reset to 0 for each new player.
     */
    private int mCurrentBufferPercentage;
    /**
     * A seek in ms saved while the player was not ready. 0 means none, so a pending seek to 0 is
     * not kept.
     */
    private int mSeekWhenPrepared;
    /** A live stream: no pausing or seeking. */
    private boolean mRealtime;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = new GLTextureRenderView(context);
        // Wrap content with centre gravity lets the render view choose its own size and stay
        // centred in this layout.
        addView(mRenderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRenderView.addRenderCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** One of IRenderView.AR_*. */
    public void setAspectRatio(int aspectRatio) {
        mRenderView.setAspectRatio(aspectRatio);
    }

    /** The table the debug HUD (device.debug.VideoDebug) writes into. */
    public void setHudView(TableLayout tableLayout) {
        mHudView = tableLayout;
    }

    public TableLayout getHudView() {
        return mHudView;
    }

    public void setRealtime(boolean realtime) {
        mRealtime = realtime;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A seek left over from the previous video must not carry over to this one.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mUri == null) return;
        // false keeps mTargetState, so a start asked for before this URI still runs once the new
        // player is prepared.
        release(false);
        IMediaPlayer mp = new IjkMediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(mPreparedListener);
        mp.setOnVideoSizeChangedListener(mSizeChangedListener);
        mp.setOnCompletionListener(mCompletionListener);
        mp.setOnErrorListener(mErrorListener);
        mp.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mCurrentBufferPercentage = 0;
        try {
            mp.setDataSource(getContext(), mUri);
            // With no surface yet, the display is cleared; onSurfaceCreated binds the surface
            // later.
            bindSurfaceHolder(mp, mSurfaceHolder);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setScreenOnWhilePlaying(true);
            mp.prepareAsync();
            // PREPARING keeps the controls away from the player until onPrepared.
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Dbug.w(TAG, "Unable to open content: " + mUri + ", " + e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Calling the view's own error listener gives the same state change, controller hiding
            // and user callback as an error from the player.
            mErrorListener.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            // The controller is enabled only once the player can take commands; onPrepared enables
            // it later.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            mRenderView.setVideoSize(width, height);
            mRenderView.setVideoSampleAspectRatio(sarNum, sarDen);
        }
    };

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set first, so the seekTo and start below pass isInPlaybackState and reach the
            // player.
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            mRenderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            mRenderView.setVideoSampleAspectRatio(mp.getVideoSarNum(), mp.getVideoSarDen());
            // Example: seekTo(5000) before prepare stores 5000 here; it is applied now and cleared
            // by seekTo.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // The target also becomes completed, so a later prepare does not start playback on its
            // own.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Dbug.w(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // True only when the user listener handles the error; otherwise false goes back to the
            // player.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    private void bindSurfaceHolder(IMediaPlayer mp, IRenderView.ISurfaceHolder holder) {
        if (holder == null) {
            mp.setDisplay(null);
        } else {
            holder.bindToMediaPlayer(mp);
        }
    }

    private final IRenderView.IRenderCallback mSHCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
            // Kept so that a player opened later can be bound to this surface.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                bindSurfaceHolder(mMediaPlayer, holder);
            }
        }

        @Override
        public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                // The player is unbound from the destroyed surface and is bound again when
                // onSurfaceCreated runs.
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    public void stopPlayback() {
        release(true);
    }

    /** Releases the player; cleartargetstate also forgets a pending start. */
    public void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            // The field is then cleared, so later calls see no player and isInPlaybackState fails.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /** No player is kept playing in the background by this view, so there is none to stop. */
    public void stopBackgroundPlay() {
    }

    @Override
    public void start() {
        // Before prepare, only the target is recorded; onPrepared calls start again once the
        // player is ready.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // A player that is not playing is left alone, but the target still becomes paused, so a
        // pending start is cancelled.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // -1 tells a MediaController that the duration is not known yet.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            // A seek done now cancels any stored one.
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        // False before the player is prepared, even while a start is pending.
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // 0 when there is no player; after release the last value is kept but not returned.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    /**
     * True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, and only with a player
     * present.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    @Override
    public boolean canPause() {
        // A live stream reports that it cannot pause or seek, so a MediaController disables those
        // controls.
        return !mRealtime;
    }

    @Override
    public boolean canSeekBackward() {
        return !mRealtime;
    }

    @Override
    public boolean canSeekForward() {
        return !mRealtime;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /** The size the renderer draws at (see GLTextureRenderView.setGLSize). */
    public void setGLSize(int width, int height) {
        mRenderView.setGLSize(width, height);
    }

    /** Null until the player is bound to the surface. */
    public VideoTextureRenderer getVideoTextureRenderer() {
        return mRenderView.getVideoTextureRenderer();
    }

    /**
     * The area the renderer reads back (the view's size) and the size frames are recorded at.
     */
    public void setVideoSize(int viewWidth, int viewHeight, int dstWidth, int dstHeight) {
        mRenderView.setVSize(viewWidth, viewHeight, dstWidth, dstHeight);
    }

    /** isNew replaces a callback already set; otherwise the first one set stays. */
    public void setRecordCallback(VideoTextureRenderer.RecordingCallback callback, boolean isNew) {
        mRenderView.setRenderCallback(callback, isNew);
    }
}
