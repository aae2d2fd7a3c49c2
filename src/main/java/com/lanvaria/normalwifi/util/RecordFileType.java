/*
 * Four int codes, 0 to 3, naming record file types; zero means invalid.
 */
package com.lanvaria.normalwifi.util;

public final class RecordFileType {
    public static final int INVALID = 0;
    public static final int NORMAL = 1;
    public static final int EMERGENCY = 2;
    public static final int LATENCY = 3;
}
