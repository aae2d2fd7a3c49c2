// stubs/: a plain stand-in for the vrlib panorama library's OrthoFilter (not served by any registry).
package com.martin.ads.vrlib.filters.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.martin.ads.vrlib.constant.PanoMode;
import com.martin.ads.vrlib.utils.StatusHelper;

/**
 * Draws the picture flat. In DUAL_SCREEN mode it draws it twice, once in each half, each copy
 * squeezed vertically by half as well so its shape is kept (letterboxed).
 */
public class OrthoFilter extends AbsFilter {
    private final StatusHelper statusHelper;
    private final float[] halfMatrix = new float[16];

    /**
     * The adjusting type is not used: the flat view always fills its viewport.
     */
    public OrthoFilter(StatusHelper statusHelper, int adjustingMode) {
        this.statusHelper = statusHelper;
        Matrix.setIdentityM(halfMatrix, 0);
        Matrix.scaleM(halfMatrix, 0, 1f, 0.5f, 1f);
    }

    /**
     * The flat view has no projection to fit to the surface, so this changes nothing.
     */
    public void updateProjection(int width, int height) {
    }

    @Override
    public void onDrawFrame(int textureId) {
        if (statusHelper.getPanoDisPlayMode() == PanoMode.DUAL_SCREEN) {
            int half = surfaceWidth / 2;
            GLES20.glViewport(0, 0, half, surfaceHeight);
            drawQuad(GLES20.GL_TEXTURE_2D, textureId, halfMatrix, IDENTITY);
            GLES20.glViewport(half, 0, half, surfaceHeight);
            drawQuad(GLES20.GL_TEXTURE_2D, textureId, halfMatrix, IDENTITY);
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        } else {
            drawQuad(GLES20.GL_TEXTURE_2D, textureId, IDENTITY, IDENTITY);
        }
    }
}
