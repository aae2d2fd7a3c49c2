// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.utils;

/** The error types the device puts in its answers. */
public final class Code {
    public static String getCodeDescription(int code) {
        switch (code) {
            case 0: return "ok";
            case 1: return "access refused";
            case 2: return "no SD card";
            case 11: return "file not found or not opened";
            case 15: return "rear camera offline";
            case 16: return "no rear camera";
            case 17: return "stream not opened";
            default: return "error " + code;
        }
    }
}
