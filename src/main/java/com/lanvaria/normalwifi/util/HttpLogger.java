/*
 * Passes OkHttp log lines to Dbug under the "okHttp" tag only while the static flag is on; it
 * starts off and is shared by every instance.
 */
package com.lanvaria.normalwifi.util;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    private static boolean isLog = false;

    public static void setLog(boolean log) {
        isLog = log;
    }

    @Override
    public void log(String message) {
        if (isLog)
            Dbug.i("okHttp", message);
    }
}
