// stubs/: a plain stand-in for the vrlib panorama library's ImageHotspot (not served by any registry).
package com.martin.ads.vrlib.filters.vr;

import android.content.Context;
import android.graphics.Bitmap;

import com.martin.ads.vrlib.math.PositionOrientation;

/**
 * A bitmap or asset image hotspot. Never drawn (see AbsHotspot), so the image is not loaded.
 */
public class ImageHotspot extends AbsHotspot {
    public static ImageHotspot with(Context context) {
        return new ImageHotspot();
    }

    public ImageHotspot setPositionOrientation(PositionOrientation positionOrientation) {
        return this;
    }

    public ImageHotspot setBitmap(Bitmap bitmap) {
        return this;
    }

    public ImageHotspot setImagePath(String assetPath) {
        return this;
    }
}
