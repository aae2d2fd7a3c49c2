package com.lanvaria.normalwifi.util;

import java.util.Locale;

public class Common {

    /**
     * Seconds as "mm:ss" for the recording timer; minutes keep counting past 59 (3700 gives
     * "61:40").
     */
    public static String intToTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
