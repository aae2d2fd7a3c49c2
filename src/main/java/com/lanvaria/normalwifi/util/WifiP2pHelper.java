/*
 * Only one helper exists at a time: the first getInstance builds it and registers a receiver for
 * four P2P broadcasts, and it stays registered until release. State and this-device broadcasts are
 * passed on from their extras; peer and connection broadcasts start an asynchronous request to the
 * manager, and that answer is passed on instead. Listeners are called over a copy of the list, so
 * one may unregister itself inside its callback. After release, the next getInstance builds a
 * fresh helper with a new channel and receiver.
 */
package com.lanvaria.normalwifi.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi Direct: turns the system's P2P broadcasts into IWifiDirectListener calls, and connects to
 * a peer. The device chosen as the camera is kept for the UI.
 */
@SuppressLint("MissingPermission")
public class WifiP2pHelper {
    /**
     * Cleared by release, so the next getInstance builds a new helper.
     */
    private static WifiP2pHelper instance;
    private final Context mContext;
    private final WifiP2pManager mManager;
    /**
     * Null when mManager is null.
     */
    private final WifiP2pManager.Channel mChannel;
    private final List<IWifiDirectListener> mListeners = new ArrayList<>();
    /**
     * The peer chosen as the camera: connectP2pDevice sets it before the connect request, and only
     * release or setConnectWifiDevice change it afterwards.
     */
    private WifiP2pDevice mConnectWifiDevice;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra counts as disabled, so listeners never see an unknown state from
                // this path.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
                for (IWifiDirectListener l : new ArrayList<>(mListeners)) l.onCallP2pStateChanged(state);
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // The peer list is fetched again rather than read from the intent; the answer
                // arrives on the main looper passed to initialize.
                mManager.requestPeers(mChannel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        // Copied, so listeners get their own list to keep or change without
                        // affecting the manager's device list.
                        List<WifiP2pDevice> list = new ArrayList<>(peers.getDeviceList());
                        for (IWifiDirectListener l : new ArrayList<>(mListeners)) l.onCallP2pPeersChanged(list);
                    }
                });
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                // The connection extras are not read; the group info is fetched, so both this
                // broadcast and direct calls go through one path.
                requestConnectionInfo();
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                for (IWifiDirectListener l : new ArrayList<>(mListeners)) l.onCallP2pDeviceChanged(device);
            }
        }
    };

    private WifiP2pHelper(Context context) {
        mContext = context.getApplicationContext();
        mManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel runs its callbacks on the main looper, so peer and connection answers reach
        // listeners on the main thread.
        mChannel = mManager == null ? null : mManager.initialize(mContext, mContext.getMainLooper(), null);
        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // Registered for the helper's whole life rather than per listener; the flag stops other
        // apps from sending to this receiver.
        ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Synchronized, so two threads cannot each build a helper and register two receivers; later
     * calls ignore their context.
     */
    public static synchronized WifiP2pHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiP2pHelper(context);
        }
        return instance;
    }

    public void registerWifiDirectListener(IWifiDirectListener listener) {
        // Null and duplicates are skipped, so each listener is called once per event.
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unregisterWifiDirectListener(IWifiDirectListener listener) {
        mListeners.remove(listener);
    }

    public WifiP2pDevice getConnectWifiDevice() {
        return mConnectWifiDevice;
    }

    public void setConnectWifiDevice(WifiP2pDevice device) {
        mConnectWifiDevice = device;
    }

    public void connectP2pDevice(WifiP2pDevice device, WifiP2pManager.ActionListener listener) {
        if (mManager == null || device == null) {
            // P2P_UNSUPPORTED covers both a missing service and a null device, and
            // mConnectWifiDevice is left as it was.
            if (listener != null) listener.onFailure(WifiP2pManager.P2P_UNSUPPORTED);
            return;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // Stored before the request, so getConnectWifiDevice returns it while the connection is
        // still pending.
        mConnectWifiDevice = device;
        // The listener only reports whether the request was accepted; the group arrives later
        // through the connection broadcast and onCallP2pConnectionChanged.
        mManager.connect(mChannel, config, listener);
    }

    /**
     * Asks the system for the group info; the answer goes to onCallP2pConnectionChanged.
     */
    public void requestConnectionInfo() {
        if (mManager == null) return;
        mManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                for (IWifiDirectListener l : new ArrayList<>(mListeners)) l.onCallP2pConnectionChanged(info);
            }
        });
    }

    public void release() {
        mListeners.clear();
        mConnectWifiDevice = null;
        // unregisterReceiver throws for a receiver that is not registered, so release must run
        // only once per helper.
        mContext.unregisterReceiver(mReceiver);
        // Channel.close exists only from API 27; on older systems the channel is simply dropped.
        if (mChannel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) mChannel.close();
        instance = null;
    }
}
