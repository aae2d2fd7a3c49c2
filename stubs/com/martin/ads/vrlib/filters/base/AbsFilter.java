// stubs/: a plain stand-in for the vrlib panorama library's filter base (not served by any registry).
// Its filters draw one textured quad each on the current GL context; no effects are rebuilt.
package com.martin.ads.vrlib.filters.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.yang.firework.util.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One pass of the filter chain: draws its input texture into the framebuffer bound by the caller.
 */
public abstract class AbsFilter {
    protected static final float[] IDENTITY = new float[16];
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMatrix * aPosition;\n"
                    + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    protected static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    /** A full-viewport quad as a triangle strip: x, y of each corner, then s, t of each corner. */
    private static final FloatBuffer POSITIONS = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private static final FloatBuffer TEX_COORDS = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    protected int surfaceWidth;
    protected int surfaceHeight;
    private int program;
    private boolean initialized;

    /**
     * Sets the filter up on the GL thread; later calls do nothing.
     */
    public final void init() {
        if (!initialized) {
            initialized = true;
            onInit();
        }
    }

    protected void onInit() {
        program = ShaderHelper.buildProgram(VERTEX_SHADER, fragmentShader());
    }

    protected String fragmentShader() {
        return FRAGMENT_SHADER_2D;
    }

    public void onFilterChanged(int surfaceWidth, int surfaceHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }

    public abstract void onDrawFrame(int textureId);

    /**
     * Draws the texture over the current viewport, its corners moved by matrix and its
     * coordinates by texMatrix.
     */
    protected void drawQuad(int target, int textureId, float[] matrix, float[] texMatrix) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(target, 0);
    }

    private static FloatBuffer floatBuffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
