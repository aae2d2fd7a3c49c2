// stubs/: a plain stand-in for the vrlib panorama library's hotspot type (not served by any registry).
package com.martin.ads.vrlib.filters.vr;

/**
 * A picture placed on the panorama sphere. The sphere is not rebuilt here, so hotspots are kept
 * but never drawn.
 */
public abstract class AbsHotspot {
}
