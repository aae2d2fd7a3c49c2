// stubs/: a plain stand-in for the vrlib panorama library's PanoMode (not served by any registry).
package com.martin.ads.vrlib.constant;

/**
 * Display modes (one picture or a split screen, one per eye) and the interaction mode.
 */
public enum PanoMode {
    SINGLE_SCREEN, DUAL_SCREEN, TOUCH
}
