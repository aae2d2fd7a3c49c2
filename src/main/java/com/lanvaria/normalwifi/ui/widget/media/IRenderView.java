package com.lanvaria.normalwifi.ui.widget.media;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view the video is drawn on. It reports its drawing surface through IRenderCallback, as an
 * ISurfaceHolder the player is bound to.
 */
public interface IRenderView {
    /** Fits the whole picture inside the view, keeping its aspect ratio. */
    int AR_ASPECT_FIT_PARENT = 0;
    /** Fills the view, keeping the aspect ratio; the picture is cropped by the parent. */
    int AR_ASPECT_FILL_PARENT = 1;
    /** The picture's own size, no larger than the view. */
    int AR_ASPECT_WRAP_CONTENT = 2;
    /** Stretches the picture over the whole view. */
    int AR_MATCH_PARENT = 3;

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    interface ISurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer mp);

        IRenderView getRenderView();

        SurfaceHolder getSurfaceHolder();

        SurfaceTexture getSurfaceTexture();

        Surface openSurface();
    }

    interface IRenderCallback {
        /** width and height may be 0 when the size is not known yet. */
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}
