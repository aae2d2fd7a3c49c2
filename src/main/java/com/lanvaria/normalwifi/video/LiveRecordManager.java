/*
 * Keeps one process-wide recording output stream. getInstance() builds it on first use from the
 * live stream config for the device's camera type, and release() destroys it so that the next
 * getInstance() builds a fresh one.
 */
package com.lanvaria.normalwifi.video;

import com.jieli.lib.dv.control.player.RealtimeStream;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.VideoUtil;

/**
 * <p>Holds the shared output stream used for recording the live stream.</p>
 */
public final class LiveRecordManager {
    /**
     * Volatile so that the unsynchronized first check in getInstance() sees a fully built stream.
     */
    private static volatile AbsOutputStream instance = null;

    private static AbsOutputStream createLocalOutputStream(RealtimeStream stream) {
        AbsOutputStream.VideoConfig  videoConfig = VideoUtil.getLiveStreamConfig(
                MainApplication.getApplication().getDeviceSettingInfo().getCameraType());
        return OutputStreamFactory.createOutputStream(stream,videoConfig);
    }

    /**
     * The stream argument is used only when no instance exists; later calls return the existing
     * one whatever stream is passed.
     */
    public static AbsOutputStream getInstance(RealtimeStream stream) {
        if (instance == null) {
            synchronized (LiveRecordManager.class) {
                if (instance == null) {
                    instance = createLocalOutputStream(stream);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class, the same lock used for creation, so release and creation cannot
     * interleave.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }
}
