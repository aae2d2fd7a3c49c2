// stubs/: a plain stand-in for the vrlib panorama library's PanoStatus (not served by any registry).
package com.martin.ads.vrlib.constant;

public enum PanoStatus {
    IDLE
}
