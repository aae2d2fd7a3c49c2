// stubs/: stands in for ijkplayer's ISurfaceTextureHolder (not served by any registry); written from its callers.
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

/**
 * A player that keeps the SurfaceTexture it renders into, so a view can reattach to it.
 */
public interface ISurfaceTextureHolder {
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTextureHost(ISurfaceTextureHost surfaceTextureHost);
}
