// stubs/: a plain stand-in for the camera library's frame shader program (not served by any registry).
// Only VideoTextureRenderer's unused watermark path creates one; it holds no shader.
package com.yang.camera.program;

public class FrameRectSProgram {
}
