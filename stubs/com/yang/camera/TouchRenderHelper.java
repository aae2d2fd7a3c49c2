// stubs/: a plain stand-in for the camera library's touch helper (not served by any registry).
// It would turn touches into sphere pans and zooms; the sphere is not rebuilt, and the app only
// constructs it.
package com.yang.camera;

import com.martin.ads.vrlib.filters.vr.Sphere2DPlugin;
import com.martin.ads.vrlib.utils.StatusHelper;

public class TouchRenderHelper {
    public TouchRenderHelper(StatusHelper statusHelper, Sphere2DPlugin spherePlugin) {
    }
}
