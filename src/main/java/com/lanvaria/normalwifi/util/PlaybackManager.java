package com.lanvaria.normalwifi.util;

import com.jieli.lib.dv.control.player.PlaybackStream;

/**
 * The shared stream for playing a file from the device.
 */
public final class PlaybackManager {
    private static PlaybackStream instance;

    public static synchronized PlaybackStream getInstance() {
        if (instance == null) {
            instance = new PlaybackStream();
        }
        return instance;
    }

    /**
     * Closes the stream; the next getInstance builds a new one.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
}
