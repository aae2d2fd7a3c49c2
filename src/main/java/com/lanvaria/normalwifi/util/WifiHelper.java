package com.lanvaria.normalwifi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.lanvaria.normalwifi.interfaces.OnWifiCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's Wi-Fi: state, current network, gateway, and callbacks. While a callback is
 * registered a receiver watches the system Wi-Fi broadcasts: onConnected when a Wi-Fi network
 * comes up, onError with ERROR_WIFI_PWD_NOT_MATCH (wrong password), ERROR_WIFI_IS_DISABLE (Wi-Fi
 * turned off) or ERROR_NO_WIFI_INFO (connected, but the system gives no Wi-Fi info).
 */
public class WifiHelper {
    private static final int ERROR_WIFI_PWD_NOT_MATCH = 61171;
    private static final int ERROR_WIFI_IS_DISABLE = 61172;
    private static final int ERROR_NO_WIFI_INFO = 61173;
    private static volatile WifiHelper instance;
    private final Context mContext;
    private final WifiManager mWifiManager;
    private final List<OnWifiCallBack> callbacks = new CopyOnWriteArrayList<>();
    private boolean isConnected;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                boolean connected = info != null && info.isConnected();
                // Only the change to connected is reported, not each repeat of the same state.
                if (connected && !isConnected) {
                    WifiInfo wifiInfo = getWifiConnectionInfo();
                    if (wifiInfo == null) {
                        notifyError(ERROR_NO_WIFI_INFO);
                    } else {
                        for (OnWifiCallBack callBack : callbacks) callBack.onConnected(wifiInfo);
                    }
                }
                isConnected = connected;
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    isConnected = false;
                    notifyError(ERROR_WIFI_IS_DISABLE);
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                if (state == SupplicantState.DISCONNECTED && error == WifiManager.ERROR_AUTHENTICATING) {
                    notifyError(ERROR_WIFI_PWD_NOT_MATCH);
                }
            }
        }
    };

    private WifiHelper(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /** One helper per application (under tests each test has its own). */
    public static WifiHelper getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            synchronized (WifiHelper.class) {
                if (instance == null || instance.mContext != context.getApplicationContext()) {
                    instance = new WifiHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the quotes that WifiInfo.getSSID puts around a name: "\"WIFI_CAM_1\"" gives WIFI_CAM_1.
     */
    public static String formatSSID(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * True when Wi-Fi is on or turning on.
     */
    public boolean isWifiOpen() {
        int state = mWifiManager.getWifiState();
        return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * True only when Wi-Fi is fully on.
     */
    public boolean isWifiOpened() {
        return mWifiManager.isWifiEnabled();
    }

    public boolean isWifiClosed() {
        int state = mWifiManager.getWifiState();
        return state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING;
    }

    /**
     * From API 29 an app can no longer switch Wi-Fi on, so the system's Wi-Fi panel is shown.
     */
    public void openWifi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mContext.startActivity(new Intent(Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public WifiInfo getWifiConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * The SSID without quotes, or null without connection info.
     */
    public String getCurrentConnectedSsid() {
        WifiInfo info = getWifiConnectionInfo();
        return info == null ? null : formatSSID(info.getSSID());
    }

    /**
     * The DHCP gateway of the Wi-Fi network as "a.b.c.d" (the device's address on its own access
     * point); "" when there is none.
     */
    public String getGateWay(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) return "";
        int ip = dhcpInfo.gateway;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * Forgets the current network, so the phone leaves the device's access point.
     */
    public void removeCurrentNetwork(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info != null && info.getNetworkId() != -1) wifiManager.removeNetwork(info.getNetworkId());
    }

    /**
     * The first callback starts the receiver; registering also reports a network that is already
     * up, because the system's last network broadcast is sticky.
     */
    public void registerOnWifiCallback(OnWifiCallBack callBack) {
        if (callBack == null || callbacks.contains(callBack)) return;
        callbacks.add(callBack);
        if (callbacks.size() == 1) {
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void unregisterOnWifiCallback(OnWifiCallBack callBack) {
        if (callbacks.remove(callBack) && callbacks.isEmpty()) {
            mContext.unregisterReceiver(mReceiver);
            isConnected = false;
        }
    }

    private void notifyError(int code) {
        for (OnWifiCallBack callBack : callbacks) callBack.onError(code);
    }
}
