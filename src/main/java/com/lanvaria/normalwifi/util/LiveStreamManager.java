package com.lanvaria.normalwifi.util;

import com.jieli.lib.dv.control.player.RealtimeStream;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared live stream per net mode (0 connects to the device, 1 takes what the device pushes),
 * so the live view, the recorder and the capture all read the same frames.
 */
public final class LiveStreamManager {
    private static final Map<Integer, RealtimeStream> streams = new HashMap<>();

    public static synchronized RealtimeStream getInstance(int netMode) {
        RealtimeStream stream = streams.get(netMode);
        if (stream == null) {
            stream = new RealtimeStream();
            streams.put(netMode, stream);
        }
        return stream;
    }

    /**
     * Closes every stream; the next getInstance builds a new one.
     */
    public static synchronized void release() {
        for (RealtimeStream stream : streams.values()) {
            stream.close();
        }
        streams.clear();
    }
}
