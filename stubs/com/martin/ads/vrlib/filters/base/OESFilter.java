// stubs/: a plain stand-in for the vrlib panorama library's OESFilter (not served by any registry).
package com.martin.ads.vrlib.filters.base;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * The first pass: samples the external (OES) texture a SurfaceTexture fills, with that frame's
 * transform matrix, into a plain texture. Its input texture id is ignored.
 */
public class OESFilter extends AbsFilter {
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    private final GlOESTexture glOESTexture = new GlOESTexture();
    private final float[] stMatrix = new float[16];

    public OESFilter(Context context) {
        Matrix.setIdentityM(stMatrix, 0);
    }

    @Override
    protected void onInit() {
        super.onInit();
        glOESTexture.create();
    }

    @Override
    protected String fragmentShader() {
        return FRAGMENT_SHADER_OES;
    }

    public GlOESTexture getGlOESTexture() {
        return glOESTexture;
    }

    /**
     * The matrix the caller fills from SurfaceTexture.getTransformMatrix before each draw.
     */
    public float[] getSTMatrix() {
        return stMatrix;
    }

    @Override
    public void onDrawFrame(int textureId) {
        drawQuad(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glOESTexture.getTextureId(), IDENTITY, stMatrix);
    }

    /**
     * An external texture, created on the GL thread by init().
     */
    public static class GlOESTexture {
        private int textureId;

        void create() {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        }

        public int getTextureId() {
            return textureId;
        }
    }
}
