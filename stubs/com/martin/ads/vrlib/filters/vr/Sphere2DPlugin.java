// stubs/: a plain stand-in for the vrlib panorama library's sphere projection (not served by any
// registry). No sphere is rebuilt: it draws the picture flat, like OrthoFilter, split when the
// display mode is DUAL_SCREEN.
package com.martin.ads.vrlib.filters.vr;

import com.martin.ads.vrlib.filters.base.OrthoFilter;
import com.martin.ads.vrlib.utils.StatusHelper;

import java.util.List;

public class Sphere2DPlugin extends OrthoFilter {
    public Sphere2DPlugin(StatusHelper statusHelper) {
        super(statusHelper, 0);
    }

    /**
     * Hotspots, surface size and sphere mode shape the sphere view only, so they have no effect here.
     */
    public void setHotspotList(List<AbsHotspot> hotspotList) {
    }

    public void setSurfaceSize(int width, int height) {
    }

    public void setMode(int mode, float value) {
    }
}
