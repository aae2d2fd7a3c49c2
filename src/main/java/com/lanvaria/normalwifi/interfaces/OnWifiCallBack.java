/*
 * Reports success with the current WifiInfo, or failure with a code.
 */
package com.lanvaria.normalwifi.interfaces;

import android.net.wifi.WifiInfo;

/**
 * Wi-Fi connection results.
 */
public interface OnWifiCallBack {
    void onConnected(WifiInfo info);

    void onError(int errCode);
}
