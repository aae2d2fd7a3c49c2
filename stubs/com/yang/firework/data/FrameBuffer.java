// stubs/: a plain stand-in for the firework particle library's frame buffer (not served by any registry).
// VideoTextureRenderer only declares a field of this type.
package com.yang.firework.data;

public class FrameBuffer {
}
