// stubs/: a plain stand-in for the vrlib panorama library's PassThroughFlipFilter (not served by any registry).
package com.martin.ads.vrlib.filters.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws the chain's result on the screen (framebuffer 0) over the whole surface, turned by the
 * degrees and scaled. The passes here keep the picture upright, so no flip of its own is needed.
 */
public class PassThroughFlipFilter extends AbsFilter {
    private final float[] matrix = new float[16];
    private volatile float degrees;
    private volatile float scale = 1f;

    public PassThroughFlipFilter(Context context) {
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void onDrawFrame(int textureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        Matrix.setRotateM(matrix, 0, degrees, 0f, 0f, 1f);
        Matrix.scaleM(matrix, 0, scale, scale, 1f);
        drawQuad(GLES20.GL_TEXTURE_2D, textureId, matrix, IDENTITY);
    }
}
