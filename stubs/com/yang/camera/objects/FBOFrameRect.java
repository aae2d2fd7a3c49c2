// stubs/: a plain stand-in for the camera library's FBOFrameRect (not served by any registry).
// Only VideoTextureRenderer's unused watermark path uses it; it draws nothing.
package com.yang.camera.objects;

import com.yang.camera.program.WaterSignSProgram;

public class FBOFrameRect {
    public void setShaderProgram(WaterSignSProgram program) {
    }
}
