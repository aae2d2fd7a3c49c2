// stubs/: a plain stand-in for the firework particle library's layer (not served by any registry).
// The app only passes it through GLTextureRenderView.setParticleSystem, which draws nothing with it.
package com.yang.firework;

public class ParticleLayer {
}
