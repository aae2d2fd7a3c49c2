// stubs/: a plain stand-in for the camera library's watermark shader program (not served by any registry).
// Only VideoTextureRenderer's unused watermark path creates one; it holds no shader.
package com.yang.camera.program;

public class WaterSignSProgram {
}
