// stubs/: a plain stand-in for the camera library's FrameRect (not served by any registry).
// Only VideoTextureRenderer's unused watermark path uses it; it draws nothing.
package com.yang.camera.objects;

import com.yang.camera.program.FrameRectSProgram;

public class FrameRect {
    public void setShaderProgram(FrameRectSProgram program) {
    }

    public void drawFrame(int textureId, float[] texMatrix) {
    }
}
