// stubs/: a plain stand-in for the vrlib panorama library's PositionOrientation (not served by any
// registry). It places a hotspot on the sphere, which is not rebuilt here, so nothing reads it.
package com.martin.ads.vrlib.math;

public class PositionOrientation {
    public static PositionOrientation newInstance() {
        return new PositionOrientation();
    }

    public PositionOrientation setY(float y) {
        return this;
    }

    public PositionOrientation setAngleX(float angleX) {
        return this;
    }

    public PositionOrientation setAngleY(float angleY) {
        return this;
    }
}
