package com.lanvaria.normalwifi.util;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the one command link to the device that every screen and task shares.
 */
public class ClientManager {
    private static DeviceClient mClient;

    public static synchronized DeviceClient getClient() {
        if (mClient == null) {
            mClient = new DeviceClient();
        }
        return mClient;
    }

    /**
     * Closes the link; the next getClient builds a fresh client.
     */
    public static synchronized void release() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }
}
