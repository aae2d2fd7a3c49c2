// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.utils;

public final class Constants {
    public static String getConnectDescription(Integer state) {
        switch (state) {
            case 0: return "connected";
            case 1: return "disconnected by the device";
            case 2: return "connecting";
            case 3: return "connect timed out";
            case 4: return "connect failed";
            case -1: return "closed";
            default: return "unknown state " + state;
        }
    }
}
