// stubs/: a plain stand-in for the vrlib panorama library's PassThroughFilter (not served by any registry).
package com.martin.ads.vrlib.filters.base;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Copies its input texture unchanged.
 */
public class PassThroughFilter extends AbsFilter {
    public PassThroughFilter(Context context) {
    }

    @Override
    public void onDrawFrame(int textureId) {
        drawQuad(GLES20.GL_TEXTURE_2D, textureId, IDENTITY, IDENTITY);
    }
}
