package com.lanvaria.normalwifi.task;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.dialog.NotifyDialog;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.WifiHelper;

/**
 * After an immediate change of the device's Wi-Fi account the device restarts its access point,
 * which drops the command link. This waits, checking once a second for at most a minute, until the
 * link has gone down and is up again with the phone back on the device's Wi-Fi (ssid), then closes
 * the waiting dialog.
 */
public class DeviceWiFiInfoThread extends Thread {
    private static final long CHECK_INTERVAL = 1000;
    private static final long MAX_WAIT = 60 * 1000;

    private final MainApplication mApplication;
    private final Activity mActivity;
    private final NotifyDialog mWaitingDialog;
    private final String mSsid;

    public DeviceWiFiInfoThread(MainApplication application, Activity activity, NotifyDialog waitingDialog, String ssid) {
        super("DeviceWiFiInfoThread");
        mApplication = application;
        mActivity = activity;
        mWaitingDialog = waitingDialog;
        mSsid = ssid;
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + MAX_WAIT;
        boolean dropped = false;
        while (System.currentTimeMillis() < end) {
            if (!ClientManager.getClient().isConnected()) {
                dropped = true;
            } else if (dropped && TextUtils.equals(mSsid, WifiHelper.getInstance(mApplication).getCurrentConnectedSsid())) {
                break;
            }
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The user may have gone to the system's Wi-Fi settings meanwhile.
                if (mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismissAllowingStateLoss();
                }
            }
        });
    }
}
