// stubs/: stands in for ijkplayer's ISurfaceTextureHost (not served by any registry); written from its callers.
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

/**
 * The owner a holder hands its SurfaceTexture back to when it is done with it.
 */
public interface ISurfaceTextureHost {
    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
