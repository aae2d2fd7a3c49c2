// stubs/: a plain stand-in for the vrlib panorama library's StatusHelper (not served by any registry).
package com.martin.ads.vrlib.utils;

import android.content.Context;

import com.martin.ads.vrlib.constant.PanoMode;
import com.martin.ads.vrlib.constant.PanoStatus;

/**
 * The renderer's shared state. Set from the UI thread, read on the GL thread.
 */
public class StatusHelper {
    private final Context context;
    private volatile PanoMode panoDisPlayMode = PanoMode.SINGLE_SCREEN;

    public StatusHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Nothing drawn here depends on the playing status or the touch mode, so they are not kept.
     */
    public void setPanoStatus(PanoStatus panoStatus) {
    }

    public void setPanoDisPlayMode(PanoMode panoDisPlayMode) {
        this.panoDisPlayMode = panoDisPlayMode;
    }

    public PanoMode getPanoDisPlayMode() {
        return panoDisPlayMode;
    }

    public void setPanoInteractiveMode(PanoMode panoInteractiveMode) {
    }
}
