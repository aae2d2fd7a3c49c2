/*
 * Callback contract for Wi-Fi Direct events, with one method each for the P2P state, the peer
 * list, a device's details and the connection info.
 */
package com.lanvaria.normalwifi.util;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.List;

/**
 * Wi-Fi Direct events passed on by WifiP2pHelper.
 */
public interface IWifiDirectListener {
    void onCallP2pStateChanged(int state);

    void onCallP2pPeersChanged(List<WifiP2pDevice> peerList);

    void onCallP2pDeviceChanged(WifiP2pDevice device);

    void onCallP2pConnectionChanged(WifiP2pInfo wifiP2pInfo);
}
