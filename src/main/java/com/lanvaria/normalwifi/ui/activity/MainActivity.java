/*
 * Hosts the bottom-bar screen with one fragment container and drives the link to a camera device
 * over Wi-Fi and Wi-Fi Direct. Broadcasts from the communication side arrive in mainReceiver and
 * become messages on mHandler, a main-looper handler that counts reconnection attempts, ends them,
 * and switches tabs after a short delay. When the device grants access, the UDP client is started
 * and rcRunnable is posted to a background HandlerThread. From then on rcRunnable keeps packing
 * stick values from protocol1 (or protocolHuiYuan) and handing them to the UDP client. Packets
 * received through iGpsListener become photo or video broadcasts while VideoFragment is showing,
 * throttled by isFastDoubleClick. onDestroy tears down the handlers, thread, receiver, UDP client
 * and service in a single pass.
 */
package com.lanvaria.normalwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.interfaces.IGpsListener;
import com.lanvaria.normalwifi.interfaces.OnWifiCallBack;
import com.lanvaria.normalwifi.task.DeviceMediaListTask;
import com.lanvaria.normalwifi.task.TaskEngine;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.dialog.NotifyDialog;
import com.lanvaria.normalwifi.ui.fragment.DeviceListFragment;
import com.lanvaria.normalwifi.ui.fragment.HomeFragment;
import com.lanvaria.normalwifi.ui.fragment.QRCodeFragment;
import com.lanvaria.normalwifi.ui.fragment.StaDeviceListFragment;
import com.lanvaria.normalwifi.ui.fragment.VideoFragment;
import com.lanvaria.normalwifi.ui.fragment.browse.ContainerFragment;
import com.lanvaria.normalwifi.ui.service.CommunicationService;
import com.lanvaria.normalwifi.util.ActivityManager;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.BufChangeHex;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.HandlerUtil;
import com.lanvaria.normalwifi.util.IWifiDirectListener;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.SoundPoolHelper;
import com.lanvaria.normalwifi.util.ToastUtil;
import com.lanvaria.normalwifi.util.UDPClientGPS;
import com.lanvaria.normalwifi.util.WifiHelper;
import com.lanvaria.normalwifi.util.WifiP2pHelper;
import com.lanvaria.normalwifi.util.protocol.Protocol1;
import com.lanvaria.normalwifi.util.protocol.ProtocolOfQuanzhi;
import com.lanvaria.normalwifi.video.record.LocalRecording;

import java.util.List;

/**
 * Implements OnWifiCallBack so that mWifiHelper reports Wi-Fi joins and errors through onConnected
 * and onError. The callback is registered in onCreate and unregistered in onDestroy.
 */
public class MainActivity extends BaseActivity implements OnWifiCallBack {

    final String tag = getClass().getSimpleName();
    private ActivityManager mActivityManager;
    /**
     * Built lazily. reconnectionDialog, connectingDialog and pwdDialog are set back to null after
     * they are dismissed, so the next show builds a fresh instance. openWifiDialog is kept once
     * built.
     */
    private NotifyDialog reconnectionDialog, connectingDialog, openWifiDialog, pwdDialog;
    private NotifyDialog mAskWiFiSettingDialog;
    /**
     * Counts MSG_RECONNECTION_DEVICE messages handled while Wi-Fi is open. It is reset to 0 by
     * MSG_STOP_RECONNECTION_DEVICE and by onConnected when the SSID is non-empty. Reaching 1000
     * ends the reconnection cycle.
     */
    private int reConnectNum;
    /**
     * Used to connect to the peer matched during reconnection, and released and set to null in
     * onDestroy.
     */
    private WifiP2pHelper mWifiP2pHelper;
    /**
     * Background looper that runs rcRunnable, so packet packing and the hand-off to the UDP client
     * stay off the main thread. It is started in onCreate and quit in onDestroy.
     */
    private HandlerThread sendThread;
    private Handler sendHandler;
    /**
     * Shared instance from UDPClientGPS.getInstance(). It stays null until startGpsUdp runs and is
     * set back to null by closeGpsUdp, which is why every use checks for null.
     */
    private UDPClientGPS clientGPS;

    /**
     * The three what-codes handled by mHandler. The first two drive the reconnection cycle;
     * MSG_SWITCH_TABS carries the tab position in arg1.
     */
    private static final int MSG_RECONNECTION_DEVICE = 0;
    private static final int MSG_STOP_RECONNECTION_DEVICE = 1;
    private static final int MSG_SWITCH_TABS = 2;
    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private static final int TIME_INTERVAL = 2000;

    /**
     * True while a reconnection cycle is retrying a saved IP. It gates the Wi-Fi Direct peer and
     * connection callbacks and the empty-SSID branch of onConnected.
     */
    private boolean isReConnectDev = false;
    private BottomBar mBottomBar;
    private DeviceMediaListTask mDeviceMediaListTask;
    /**
     * Counts password-mismatch errors for SSIDs that contain WIFI_PREFIX. At 2 it is reset and the
     * Wi-Fi settings prompt is shown.
     */
    private int mPwdErrorCount;
    /**
     * Only ever changes from true to false, so the change-password prompt appears at most once for
     * each instance of this activity.
     */
    private boolean isChangeDevPwd = true;

    //快速点击
    private long lastClickTime;
    /**
     * Posts a switch to position 1 after 300 ms. Any pending switch is removed first, so quick
     * repeated calls collapse into the last one.
     */
    public void gotoGallery() {
        mHandler.removeMessages(MSG_SWITCH_TABS);
        Message message = Message.obtain();
        message.what = MSG_SWITCH_TABS;
        message.arg1 = 1;
        mHandler.sendMessageDelayed(message, 300);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so every state change here is serialized with the broadcast
        // receiver and the Wi-Fi callbacks.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case MSG_RECONNECTION_DEVICE:
                    // With Wi-Fi closed the message is dropped: no retry is scheduled and the
                    // counter is not touched.
                    if (mWifiHelper.isWifiOpen()) {
                        Dbug.i(tag,"ConnectdDevice- reconnecting reConnectNum="+reConnectNum);
                        reConnectNum++;
                        // Attempt 1000 falls through to the stop branch. Because the counter is
                        // incremented before the check, 999 attempts actually reach connectDevice.
                        if (reConnectNum < 1000) {
                            SharedPreferences sharedPreferences  = PreferencesHelper.getSharedPreferences(getApplicationContext());
                            String ip = sharedPreferences.getString("current_ip",null);
                            if (!TextUtils.isEmpty(ip)) {
                                isReConnectDev = true;
                                // A saved reconnect_type of 1 ends the cycle at once, even though
                                // a saved IP exists.
                                int reconnectType = sharedPreferences.getInt("reconnect_type",0);
                                Dbug.i(tag, "ConnectdDevice- reconnectType=" + reconnectType+", ip="+ip);
                                if(reconnectType == 1){
                                    mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
                                    return;
                                }
                                // This branch does not repost MSG_RECONNECTION_DEVICE. The next
                                // attempt comes from outside: a connection-timeout broadcast, a
                                // Wi-Fi Direct callback, onConnected with an empty SSID, or the
                                // open-Wi-Fi dialog.
                                connectDevice(ip);
                            } else {
                                // With no saved IP, the current gateway is used only when it
                                // equals one fixed address. Any other gateway ends the cycle.
                                String gateWay = mWifiHelper.getGateWay(mApplication);
                                if (gateWay.equals("192.168.80.1")) {
                                    connectDevice(gateWay);
                                    return;
                                }
                                mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
                            }
                        } else {
                            Dbug.i(tag, "ConnectdDevice- stop reconnect ");
                            mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
                        }
                    }
                    break;

                case MSG_STOP_RECONNECTION_DEVICE:
                    Dbug.w(tag, "STOP RECONNECTION_DEVICE");
                    // Clears pending attempts and resets the counter and flag first, so a queued
                    // attempt cannot restart the cycle after the dialog appears.
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    reConnectNum = 0;
                    isReConnectDev = false;
                    // Deletes the saved SSID and IP. Later attempts and onConnected therefore fall
                    // back to the gateway path and no longer reuse the old device.
                    removeDeviceWifiMsg();
                    mApplication.switchWifi();
                    dismissWaitingDialog();
                    showReconnectionDialog();
                    break;

                case MSG_SWITCH_TABS:
                    int position = msg.arg1;
                    // findFragmentById can return null; the instanceof checks below treat null as
                    // "not that fragment".
                    BaseFragment f = (BaseFragment) MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                    switch (position) {
                        case 0:// 首页/设备
                            if (!(f instanceof HomeFragment)) {
                                // Reuses a HomeFragment already held by the manager under its
                                // class-name tag, and creates one only when none exists.
                                f = (BaseFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
                                if (null == f) {
                                    f = new HomeFragment();
                                }
                                changeFragment(R.id.container, f, f.getClass().getSimpleName());
                            }
                            break;
                        case 1:// 图库
                            // Positions 1 and 2 do not swap the container. They are handed to
                            // LocalRecording along with the bottom bar.
                            LocalRecording.INSTANCE.gotoGallery(MainActivity.this,mBottomBar);
                            break;
                        case 2:// 设置
                            LocalRecording.INSTANCE.gotoSettings(MainActivity.this,mBottomBar);
                            break;
                        default:
                            Dbug.e(tag, "Not found position:" + position);
                            break;
                    }
                    break;
            }
        }
    };

    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        // Registered on the application context as not exported in onCreate. Callbacks arrive on
        // the main thread, so they run in order with mHandler.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.lanvaria_connection_timeout":
                    BaseFragment f = (BaseFragment) MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                    Dbug.w(tag, "CONNECTION_TIMEOUT " + f);
                    // Reconnection is skipped while QRCodeFragment or StaDeviceListFragment is in
                    // the container. The UDP client is disconnected in every case.
                    if (!(f instanceof QRCodeFragment) && !(f instanceof StaDeviceListFragment)) {
                        if (ClientManager.getClient().isConnected()) {
                            ClientManager.getClient().close();
                        }
                        // 连接超时，进入断线重连逻辑
                        mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                        mHandler.sendEmptyMessage(MSG_RECONNECTION_DEVICE);
                    }

                    if (clientGPS != null) {
                        clientGPS.disconnectGpsUdp();
                    }
                    break;
                case "com.lanvaria_ctp_connected":// CTP连接成功
                    Dbug.w(tag, "ACTION_CTP_CONNECTED");
                    // A successful link cancels a pending stop as well as pending attempts, so a
                    // queued stop cannot show the timeout dialog after the link is up.
                    mHandler.removeMessages(MSG_STOP_RECONNECTION_DEVICE);
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    dismissReconnectionDialog();
                    break;
                case "com.lanvaria_dev_access":// 鉴权处置
                    // A missing extra is read as false, which takes the refused branch.
                    boolean isAllow = intent.getBooleanExtra("allow_access", false);
                    Dbug.w(tag, "isAllow : " + isAllow);
                    if (isAllow) {
                        // The first grant goes through startGpsUdp, which also registers
                        // iGpsListener. Later grants repeat only its three start calls on the
                        // existing client.
                        if (clientGPS == null) {
                            startGpsUdp();
                        } else {
                            clientGPS.setUpdate(false);
                            clientGPS.startGpsUdp(20);
                            clientGPS.resume();
                        }
                        // Removing before posting keeps one rcRunnable loop on sendThread, however
                        // many access grants arrive. The first tick runs after 1 s.
                        sendHandler.removeCallbacks(rcRunnable);
                        sendHandler.postDelayed(rcRunnable, 1000);
                        connected();
                        ClientManager.getClient().tryToRequestApInfo(new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                                // Any response code other than 1 is only logged; nothing is
                                // retried.
                                if (code != 1) {
                                    Dbug.e(tag, "send failed");
                                }
                            }
                        });

                    } else {
                        ToastUtil.showToastShort(getString(R.string.dev_refused_access));
                        // On refusal the UDP client and rcRunnable are not started.
                        mApplication.switchWifi();
                    }
                    break;
                case "com.lanvaria_heartbeat_timeout":// 心跳超时
                    // Closes the client without scheduling a reconnection here.
                    ClientManager.getClient().close();
                    ToastUtil.showToastLong(getString(R.string.connection_timeout));
                    break;
                case "com.lanvaria_tf_status":
                    if (intent.getBooleanExtra("tf_status", false)) {
                        ToastUtil.showToastLong(getString(R.string.sdcard_online));
                    } else {
                        ToastUtil.showToastLong(getString(R.string.sdcard_offline));
                    }
                    break;
                case "com.lanvaria_language_change":
                    // Rebuilds the bottom-bar items so their labels are reloaded.
                    initUI();
                    break;
                case "com.lanvaria_account_change":
                    // Closes the current device link, then returns to the home tab and fragment.
                    ClientManager.getClient().close();
                    switchToDeviceList();
                    break;
                case "com.lanvaria_change_pwd":
                    BaseFragment bf = (BaseFragment) MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                    // Acts only while HomeFragment is in the container, and only once, because
                    // isChangeDevPwd is never set back to true.
                    if (bf instanceof HomeFragment && isChangeDevPwd) {
                        isChangeDevPwd = false;
                        showPwdDialog((HomeFragment) bf);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final OnTabSelectListener onTabSelectListener = new OnTabSelectListener() {
        // Converts the tab id to a position and defers the switch by 300 ms. A pending switch is
        // replaced, so fast tab hopping performs only the last one.
        @Override
        public void onTabSelected(@IdRes int tabId) {
            mHandler.removeMessages(MSG_SWITCH_TABS);
            Message msg = Message.obtain();
            msg.what = MSG_SWITCH_TABS;
            msg.arg1 = mBottomBar.findPositionForTabWithId(tabId);
            mHandler.sendMessageDelayed(msg, 300);
        }
    };

    private final IWifiDirectListener mIWifiDirectListener = new IWifiDirectListener() {
        @Override
        public void onCallP2pStateChanged(int state) {
            // Any Wi-Fi Direct state other than enabled ends the reconnection cycle.
            if (state != WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
            }
        }

        @Override
        public void onCallP2pPeersChanged(List<WifiP2pDevice> peerList) {
            // Acts only in search mode 0, with a non-empty list and a reconnection cycle running.
            if (peerList != null && mApplication.getSearchMode() == 0 && peerList.size() > 0) {
                if (isReConnectDev) {
                    // The peer is matched by device name equal to the saved SSID. With no saved
                    // SSID the cycle ends instead.
                    String tempSSID = PreferencesHelper.getSharedPreferences(mApplication).getString("current_wifi_ssid", null);
                    if (TextUtils.isEmpty(tempSSID)) {
                        mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
                        return;
                    }
                    WifiP2pDevice device = null;
                    for (WifiP2pDevice wifiP2pDevice : peerList) {
                        String deviceName = wifiP2pDevice.deviceName;
                        if (tempSSID != null && tempSSID.equals(deviceName)) {
                            device = wifiP2pDevice;
                            break;
                        }
                    }
                    if (device != null) {
                        mWifiP2pHelper.connectP2pDevice(device, new WifiP2pManager.ActionListener() {
                            @Override
                            public void onSuccess() {
                                Dbug.i(tag, "-onCallP2pPeersChanged- connectP2pDevice ok.");
                            }

                            @Override
                            public void onFailure(int reason) {
                                // A failed connect request schedules another attempt in 100 ms.
                                // That attempt counts toward the 1000-attempt limit.
                                mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                                mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE,100);
                            }
                        });
                    }
                }
            }

            // Runs for every peer update while reconnecting, even after a match was just
            // requested. For example, a list with no matching name schedules the next attempt 100
            // ms later.
            if(isReConnectDev){
                mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE,100);
            }
        }

        @Override
        public void onCallP2pDeviceChanged(WifiP2pDevice device) {

        }

        @Override
        public void onCallP2pConnectionChanged(WifiP2pInfo wifiP2pInfo) {
            // Connects to the group owner's address only while reconnecting, when
            // mApplication.isWifiDirectGO() is true, a group is formed with a known owner address,
            // and the client is not already connected.
            if (wifiP2pInfo != null) {
                Dbug.i(tag,"-onCallP2pConnectionChanged- : "+wifiP2pInfo);
                if (isReConnectDev &&
                        mApplication.isWifiDirectGO() &&
                        wifiP2pInfo.groupFormed &&
                        wifiP2pInfo.groupOwnerAddress != null &&
                        !ClientManager.getClient().isConnected()) {
                    connectDevice(wifiP2pInfo.groupOwnerAddress.getHostAddress());
                }
            }
        }
    };

    /**
     * The layout is set before initUI and the first HomeFragment, because both look up views and
     * the container. sendHandler is created after the receiver is registered. This is safe because
     * receiver callbacks run on the main thread and cannot fire until onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dbug.i(tag, "main activity running....");
        SoundPoolHelper.getInstance().init(this);
        mActivityManager = ActivityManager.getInstance();
        mDeviceMediaListTask = DeviceMediaListTask.getInstance();
        setContentView(R.layout.activity_main);

        initUI();
        changeFragment(R.id.container, new HomeFragment(), HomeFragment.class.getSimpleName());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanvaria_tf_status");
        intentFilter.addAction("com.lanvaria_connection_timeout");
        intentFilter.addAction("com.lanvaria_ctp_connected");
        intentFilter.addAction("com.lanvaria_dev_access");
        intentFilter.addAction("com.lanvaria_account_change");
        intentFilter.addAction("com.lanvaria_language_change");
        intentFilter.addAction("com.lanvaria_heartbeat_timeout");
        intentFilter.addAction("com.lanvaria_change_pwd");
        ContextCompat.registerReceiver(getApplicationContext(), mainReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mWifiHelper.registerOnWifiCallback(this);

        sendThread = new HandlerThread("workThread");
        sendThread.start();
        sendHandler = new Handler(sendThread.getLooper(),null);

        // Both packet builders start with the same local speed, 9, before rcRunnable first runs.
        protocol1.setLocalSpeed(9);
        protocolHuiYuan.setLocalSpeed(9);
    }

    /**
     * Root layout whose measured size is copied into mApplication when the window gains focus.
     */
    private LinearLayout activity_main;


    /**
     * Called from onCreate, on a language-change broadcast and from onNewIntent. Each call resets
     * the tab items and attaches the tab listener again.
     */
    private void initUI() {
        mBottomBar = (BottomBar) findViewById(R.id.bottombar);
        mBottomBar.setItems(R.xml.bottombar_tabs_menu);
        mBottomBar.setOnTabSelectListener(onTabSelectListener);
        activity_main = (LinearLayout) findViewById(R.id.activity_main);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the root layout's width and height are stored. The display size is read just for
        // the log.
        if(hasFocus){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            mApplication.screenWidth = activity_main.getWidth();
            mApplication.screenHeight = activity_main.getHeight();

            Dbug.d("widthheight","activity_main="+activity_main.getWidth()+"-"+activity_main.getHeight());
            Dbug.d("widthheight","point="+size.x+"-"+size.y);
        }
    }

    private long mBackPressedTimes;

    /**
     * QR, STA list, container and video screens pop the back stack. Elsewhere two presses within
     * 2000 ms close the activity. For example, presses at 0 ms and 1500 ms finish it, while a
     * press at 2500 ms toasts again and starts a new window.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof QRCodeFragment || fragment instanceof StaDeviceListFragment || fragment instanceof ContainerFragment || fragment instanceof VideoFragment) {
            getSupportFragmentManager().popBackStack();
        } else {
            // mBackPressedTimes starts at 0, so the first press after launch always shows the
            // toast.
            if ((mBackPressedTimes + TIME_INTERVAL) > System.currentTimeMillis()) {
                Dbug.e(tag,"onBackPressed");
                finish();
            } else {
                ToastUtil.showToastShort(getString(R.string.double_tap_to_exit));
                mBackPressedTimes = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed and set to null when the activity stops, so the next prompt
        // builds a new one.
        if (mAskWiFiSettingDialog != null && mAskWiFiSettingDialog.isShowing()) {
            mAskWiFiSettingDialog.dismiss();
            mAskWiFiSettingDialog = null;
        }

    }

    @Override
    protected void onDestroy() {
        // Pending main-looper messages are removed first, so a queued stop cannot call switchWifi
        // or show dialogs during teardown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mWifiP2pHelper != null) {
            mWifiP2pHelper.release();
            mWifiP2pHelper = null;
        }

        // Pending rcRunnable posts are removed before the thread quits, which ends the 20 ms and
        // 1000 ms loops.
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (sendThread != null) {
            sendThread.quit();

        }
        // The UDP client is closed only after its sender loop has been stopped.
        closeGpsUdp();
        mApplication.switchWifi();
        stopService(new Intent(this, CommunicationService.class));
        releaseUI();
        removeDeviceWifiMsg();
        // Must match the application-context registration in onCreate, or the receiver would
        // outlive the activity.
        getApplicationContext().unregisterReceiver(mainReceiver);
        mWifiHelper.unregisterOnWifiCallback(this);
        if(null != mDeviceMediaListTask) mDeviceMediaListTask.quit();
        TaskEngine.INSTANCE.stop();
        SoundPoolHelper.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent. initUI then rebinds the bottom bar.
        setIntent(intent);
        initUI();
    }

    /**
     * 释放UI资源
     */
    private void releaseUI() {
        // Dismisses both progress and timeout dialogs during onDestroy.
        dismissReconnectionDialog();
        dismissWaitingDialog();
        System.gc();
    }

    /**
     * 连接设备
     * @param ip ip地址
     */
    public void connectDevice(String ip){
        // Marks Wi-Fi as connected and starts CommunicationService with the IP under device_ip and
        // command 1. It returns at once; nothing here waits for the result.
        mApplication.connectedWifi = true;
        Intent service = new Intent(mApplication, CommunicationService.class);
        service.putExtra("device_ip",ip);
        service.putExtra("service_command",1);
        startService(service);
    }

    /**
     * 连接成功
     */
    private void connected(){
        // When PlaybackActivity is on top, only the device-ready broadcast is sent. Otherwise the
        // camera type is set from a per-device preference and, if VideoFragment is already shown,
        // its stream is reopened after 100 ms. Then the device tab is selected.
        Dbug.i(tag, "Third, connect device success...");


        BaseActivity activity = mActivityManager.getTopActivity();
        if (activity instanceof PlaybackActivity) {
            Dbug.i(tag, "From ACTION_DEVICE_IS_READY: ");
            sendBroadcast(new Intent("com.lanvaria_device_is_ready"));
            return;
        }

        BaseFragment f = (BaseFragment) MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
        Dbug.i(tag, "ACTION_DEV_ACCESS : " + f);
        if (f instanceof HomeFragment || f instanceof DeviceListFragment || f instanceof StaDeviceListFragment || f instanceof VideoFragment) {

            SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mApplication);
            // The preference key comes from the device UUID. True selects camera type 1; false or
            // a missing key selects 0.
            if (sharedPreferences.getBoolean(AppUtils.getAutoRearCameraKey(mApplication.getUUID()), false)) {
                mApplication.getDeviceSettingInfo().setCameraType(1);
            } else {
                mApplication.getDeviceSettingInfo().setCameraType(0);
            }

            final VideoFragment videoFragment;
            if (!(f instanceof VideoFragment)) {
                videoFragment = new VideoFragment();
            } else {
                videoFragment = (VideoFragment) f;
                // The 100 ms delay runs on HandlerUtil's handler rather than mHandler, so removals
                // in onDestroy do not cancel it.
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoFragment.tryToOpenStream();
                    }
                }, 100);

            }
            mBottomBar.selectTabAtPosition(mBottomBar.findPositionForTabWithId(R.id.tab_device));

        } else {
            Dbug.w(tag, "It isn't DeviceListFragment or StaDeviceListFragment");
        }
    }

    /**
     * 重新打开WIFI对话框
     */
    private void showOpenWifiDialog() {
        // Built once and kept. Confirm opens Wi-Fi and schedules a reconnection attempt in 100 ms;
        // the other button only closes the dialog.
        if (openWifiDialog == null) {
            openWifiDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.open_wifi)
                    .setNegativeButton(R.string.dialog_exit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WifiHelper.getInstance(getApplicationContext()).openWifi();//打开wifi
                            mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                            mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE, 100);
                        }
                    }).create();
        }
        if (!openWifiDialog.isShowing()) {
            BaseActivity activity = mActivityManager.getTopActivity();
            if (activity == null) return;
            // Shown over whatever activity is on top, not necessarily this one; it is skipped when
            // there is no top activity.
            openWifiDialog.show(activity.getSupportFragmentManager(), "re_open_wifi");
        }
    }

    /**
     * 重新连接对话框
     */
    private void showReconnectionDialog() {
        if (null == reconnectionDialog) {
            reconnectionDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.connection_timeout)
                    .setNeutralButton(R.string.dialog_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm asks mActivityManager to leave only the main activity open.
                            mActivityManager.popActivityOnlyMain();
                        }
                    }).create();
        }

        if (!reconnectionDialog.isShowing()) {
            BaseActivity activity = mActivityManager.getTopActivity();
            // Skipped when there is no top activity or it is finishing, so the fragment manager is
            // not used on a dying activity.
            if (activity != null && !activity.isFinishing()) {
                reconnectionDialog.show(activity.getSupportFragmentManager(), "re_connection");
            }
        }
    }

    /**
     * 关闭重新连接对话框
     */
    private void dismissReconnectionDialog() {
        if (reconnectionDialog != null) {
            if (reconnectionDialog.isShowing()) {
                reconnectionDialog.dismiss();
            }
            // Cleared so the next timeout builds a new dialog.
            reconnectionDialog = null;
        }

    }

    /**
     * 进行中的请等待
     */
    private void showConnectingDialog() {
        // Returns early while one is showing. Otherwise a new, non-cancelable progress dialog is
        // built on every call.
        if (connectingDialog != null && connectingDialog.isShowing()) {
            Dbug.i(tag, "It's show ConnectingDialog ");
            return;
        }
        connectingDialog = new NotifyDialog.Builder(this)
                .enableProgressBar(true)
                .setCancelable(false)
                .setMessage(getString(R.string.connecting))
                .setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showReconnectionDialog();
                    }
                }).create();
        connectingDialog.show(getSupportFragmentManager(), "waiting_dialog");
    }

    /**
     * 关闭进行中的请等待
     */
    private void dismissWaitingDialog() {
        // The reference is cleared only when the dialog was showing; a built but hidden dialog
        // keeps its reference.
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }

    }


    private void showPwdDialog(final HomeFragment homeFragment) {
        // Returns early while a password dialog is showing, so repeated broadcasts do not stack
        // dialogs.
        if (pwdDialog != null && pwdDialog.isShowing()) {
            Dbug.i(tag, "It's show ConnectingDialog ");
            return;
        }
        pwdDialog = new NotifyDialog.Builder(mApplication)
                .setTitle(R.string.password)
                .setMessage(R.string.pwd_msg)
                .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm closes the dialog and asks the HomeFragment captured at show
                        // time to open its password screen.
                        pwdDialog.dismiss();
                        homeFragment.toDevicePwdFragment();

                    }
                }).create();
        pwdDialog.show(getSupportFragmentManager(), "pwd_dialog");
    }

    private void dismissPwdDialog() {
        // Same showing-only clear as dismissWaitingDialog.
        if (pwdDialog != null && pwdDialog.isShowing()) {
            pwdDialog.dismiss();
            pwdDialog = null;
        }
    }

    private void removeDeviceWifiMsg() {
        // Removes three entries: the one keyed by the SSID itself, plus the saved SSID and IP
        // keys. With no saved SSID nothing is removed.
        String tempSSID = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("current_wifi_ssid", null);
        if (!TextUtils.isEmpty(tempSSID)) {
            PreferencesHelper.remove(getApplicationContext(), tempSSID);
            PreferencesHelper.remove(getApplicationContext(), "current_wifi_ssid");
            PreferencesHelper.remove(getApplicationContext(), "current_ip");
        }
    }

    /**
     * Returns early while the client state is 2, which the log labels as connecting. A non-empty
     * SSID ends any reconnection cycle and connects to the saved IP, or, with no saved IP and a
     * user-operation flag set, to the fixed gateway. An empty SSID while reconnecting schedules
     * the next attempt in 100 ms.
     */
    @Override
    public void onConnected(WifiInfo info) {
        String SSID = WifiHelper.formatSSID(info.getSSID());
        Dbug.w(tag, "ConnectdDevice- SSID=" + SSID + ", isReConnectDev=" + isReConnectDev);
        if (ClientManager.getClient().getState() == 2) {
            Dbug.w(tag, "ConnectdDevice- DEVICE_STATE_CONNECTING: " + "it is connecting");
            return;
        }

        if (!TextUtils.isEmpty(SSID)) {
            isReConnectDev = false;
            reConnectNum = 0;

            String tempIP = PreferencesHelper.getSharedPreferences(mApplication).getString("current_ip", null);
            boolean user_operation = PreferencesHelper.getSharedPreferences(mApplication).getBoolean("user_operation", false);
            Dbug.w(tag, "ConnectdDevice- " + "ip=" + tempIP +", isUserOperation= "+user_operation);
            // Without a saved IP, the gateway fallback needs the user_operation flag. Without that
            // flag a plain Wi-Fi join starts no connection.
            if (TextUtils.isEmpty(tempIP)) {
               if(user_operation){
                   String gateWay = mWifiHelper.getGateWay(mApplication);
                   if (gateWay.equals("192.168.80.1") && mWifiHelper.isWifiOpened()) {
                       connectDevice(gateWay);
                   }
               }else{
                   Dbug.i(tag, "ConnectdDevice- " + "Not operated by user!");
               }
            } else {

                connectDevice(tempIP);
            }
        } else {
            if (isReConnectDev) {
                mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE, 100);
            }
        }
        // The waiting dialog is closed in both SSID branches, but not on the early connecting
        // return.
        dismissWaitingDialog();
    }

    /**
     * Handles three error codes; all others are only logged.
     */
    @Override
    public void onError(int errCode) {
        Dbug.e(tag,"ConnectdDevice- onError >>> errCode = "+errCode);
        switch (errCode) {
            case 61171://密码错误
                String tempSSID = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("current_wifi_ssid", "");
                Dbug.w(tag, "ConnectdDevice- ERROR_WIFI_PWD_NOT_MATCH: "+"ssid="+tempSSID);
                // Only SSIDs containing WIFI_PREFIX are counted. For example, mismatches one and
                // two give counts 1 and 2; at 2 the count returns to 0 and the settings prompt
                // appears, and a third mismatch counts 1 again.
                if (tempSSID != null && tempSSID.contains(WIFI_PREFIX)) {
                    mPwdErrorCount++;
                    Dbug.i(tag, "ConnectdDevice- " + "mPwdErrorCount=" + mPwdErrorCount);
                    if (mPwdErrorCount >= 2) {
                        mPwdErrorCount = 0;
                        showAskWiFiSettingDialog();//弹框提示用户去手动连接wifi
                    }
                }
                break;
            case 61172:
                ClientManager.getClient().close();
                Dbug.e(tag, "ConnectdDevice- " + "Wi-Fi is disable !!");
                break;
            case 61173:
                // Reconnects through the current gateway only when the active network's extra info
                // contains WIFI_PREFIX and its detailed state is CONNECTED. Otherwise the error is
                // only logged.
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetInfo = null;
                if (connectivityManager != null) {
                    wifiNetInfo = connectivityManager.getActiveNetworkInfo();
                }
                if (wifiNetInfo != null) {
                    String SSID = wifiNetInfo.getExtraInfo();
                    Dbug.e(tag, "ConnectdDevice- getExtraInfo=" + SSID + ", "+wifiNetInfo.getDetailedState());
                    if (!TextUtils.isEmpty(SSID) && SSID.contains(WIFI_PREFIX)
                            && wifiNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        String address = mWifiHelper.getGateWay(mApplication);
                        connectDevice(address);
                    } else {
                        Dbug.e(tag, "ConnectdDevice- getExtraInfo is null");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void switchToDeviceList() {
        // Moves the bottom bar to the device tab, then puts the existing or a new HomeFragment in
        // the container, tagged by class name.
        mBottomBar.selectTabAtPosition(mBottomBar.findPositionForTabWithId(R.id.tab_device));//切换底部选项卡
        Fragment f = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        if (null == f) {
            f = new HomeFragment();
        }
        changeFragment(R.id.container, f, f.getClass().getSimpleName());
    }

    private void showAskWiFiSettingDialog() {
        // Built once. Confirm opens the system Wi-Fi settings screen; cancel only closes the
        // dialog.
        if (mAskWiFiSettingDialog == null) {
            mAskWiFiSettingDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.connect_device_in_wlan)
                    .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }).create();
        }
        if (!mAskWiFiSettingDialog.isShowing()) {
            mAskWiFiSettingDialog.show(getSupportFragmentManager(), "AskWiFiSettingDialog");
        }
    }

    /**
     * iGpsListener is registered only when the client is first obtained. Every call then repeats
     * the same start sequence: setUpdate(false), startGpsUdp(20) and resume.
     */
    private void startGpsUdp() {
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
        }
        clientGPS.setUpdate(false);
        clientGPS.startGpsUdp(20);
        clientGPS.resume();
    }

    private void closeGpsUdp() {
        // After the listener is released the field is cleared, so the next startGpsUdp takes the
        // instance again and registers once more.
        if (clientGPS != null) {
            clientGPS.closeGpsUdp();
            clientGPS.releaseListener();
            clientGPS = null;
        }
    }


    /**
     * Holds the live stick channels and their raw values; rcRunnable reads and packs them on every
     * tick. It is public, so code outside this class can reach it.
     */
    public Protocol1 protocol1 = new Protocol1();
    /**
     * Used only for protocol version "2". Its four channels are copied from protocol1 on each tick
     * before packing.
     */
    public ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {

        }
    };
    private IGpsListener iGpsListener = new IGpsListener() {
        // Packets are acted on only while VideoFragment is in the container. The first byte
        // selects the format: 'Z', 'f', or 'F' followed by 'H'. Each photo or video broadcast
        // passes through isFastDoubleClick(500), which shares one timestamp across all actions.
        @Override
        public void onGpsResult(byte[] bytes) {
            Dbug.i("遥控信号", BufChangeHex.toHex(bytes));
            Fragment f = MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
            if (f instanceof VideoFragment) {
                if(bytes[0] == (byte)'Z'){
                    // In the 'Z' format, byte 4 holds a command: 1 takes a photo, 2 sends the
                    // video action with extra 1, and 4 sends it with extra 2.
                    if(bytes[4] == (byte)0x01){//拍照
                        if(!isFastDoubleClick(500)){
                            Intent intent = new Intent("com.lanvaria_take_photo");
                            mApplication.sendBroadcast(intent);
                        }
                    } else if(bytes[4] == (byte)0x02){//录像
                        if(!isFastDoubleClick(500)){
                            Intent intent = new Intent("com.lanvaria_take_video");
                            intent.putExtra("com.lanvaria_stop_video",1);
                            mApplication.sendBroadcast(intent);
                        }
                    } else if(bytes[4] == (byte)0x04){//停止录像
                        if(!isFastDoubleClick(500)){
                            Intent intent = new Intent("com.lanvaria_take_video");
                            intent.putExtra("com.lanvaria_stop_video",2);
                            mApplication.sendBroadcast(intent);
                        }
                    }
                }else if(bytes[0] == (byte)'f'){
                    // Within the 'f' format, the variant is chosen by byte 1 together with an end
                    // marker at byte 7, 14 or 6. Masking with 0xFF makes these comparisons work on
                    // unsigned values.
                    if(((int)bytes[1] & 0xFF) == 0x3E && ((int)bytes[7] & 0xFF) == 0x99){
                        byte leftWheel = bytes[2];
                        byte rightWheel = bytes[3];
                        byte booleanValue = bytes[5];

                        // The flags are taken from byte 5 through BufChangeHex.getBooleanArray;
                        // index 0 triggers a photo and index 1 starts video.
                        byte[] booleans = BufChangeHex.getBooleanArray(booleanValue);
                        if(booleans[0] == (byte)0x01){//拍照
                            if(!isFastDoubleClick(500)){
                                Intent intent = new Intent("com.lanvaria_take_photo");
                                mApplication.sendBroadcast(intent);
                            }
                        }
                        // Both flags set in one packet: the photo check stores the time, so this
                        // check sees about 0 ms elapsed and drops the video action. The one
                        // exception is the very first call after launch.
                        if(booleans[1] == (byte)0x01){//开启录像
                            if(!isFastDoubleClick(500)) {
                                Intent intent1 = new Intent("com.lanvaria_take_video");
                                intent1.putExtra("com.lanvaria_stop_video", 1);
                                mApplication.sendBroadcast(intent1);
                            }
                        }

                    }else if(bytes[1] == (byte)0x0F && ((int)bytes[14] & 0xFF) == 0x99){
                        byte[] booleans = BufChangeHex.getBooleanArray(bytes[2]);

                        // The flags are taken from byte 4: index 6 triggers a photo, and index 5
                        // sends the video action with extra 0.
                        booleans = BufChangeHex.getBooleanArray(bytes[4]);
                        if(booleans[6] == (byte)0x01){//拍照
                            if(!isFastDoubleClick(500)) {
                                Intent intent = new Intent("com.lanvaria_take_photo");
                                mApplication.sendBroadcast(intent);
                            }
                        }

                        if(booleans[5] == (byte)0x01){//开启录像
                            if(!isFastDoubleClick(500)) {
                                Intent intent1 = new Intent("com.lanvaria_take_video");
                                intent1.putExtra("com.lanvaria_stop_video", 0);
                                mApplication.sendBroadcast(intent1);
                            }
                        }
                    }else if(bytes[1] == (byte)0x07 && ((int)bytes[6] & 0xFF) == 0x99) {
                        byte[] booleans = BufChangeHex.getBooleanArray(bytes[2]);

                        // Same flag layout as the byte-14 variant, with the end marker at byte 6.
                        booleans = BufChangeHex.getBooleanArray(bytes[4]);
                        if (booleans[6] == (byte) 0x01) {//拍照
                            if (!isFastDoubleClick(500)) {
                                Intent intent = new Intent("com.lanvaria_take_photo");
                                mApplication.sendBroadcast(intent);
                            }
                        }

                        if (booleans[5] == (byte) 0x01) {//开启录像
                            if (!isFastDoubleClick(500)) {
                                Intent intent1 = new Intent("com.lanvaria_take_video");
                                intent1.putExtra("com.lanvaria_stop_video", 0);
                                mApplication.sendBroadcast(intent1);
                            }
                        }
                    }else{

                        // Any other 'f' packet is read by protocol version. Version "2" uses a
                        // command value at byte 2 (1 for photo, 2 for video); other versions use
                        // flags from byte 4 (index 7 for photo, index 6 for video).
                        if(mApplication.getDeviceDesc().getProtocol_version().equals("2")) {
                            if (bytes[2] == (byte) 0x01) {
                                if(!isFastDoubleClick(500)) {
                                    Intent intent1 = new Intent("com.lanvaria_take_photo");
                                    mApplication.sendBroadcast(intent1);
                                }
                            } else if (bytes[2] == (byte) 0x02) {
                                if(!isFastDoubleClick(500)) {
                                    Intent intent1 = new Intent("com.lanvaria_take_video");
                                    intent1.putExtra("com.lanvaria_stop_video", 0);
                                    mApplication.sendBroadcast(intent1);
                                }
                            }
                        } else {
                            byte booleanValue = bytes[4];
                            byte[] booleans = BufChangeHex.getBooleanArray(booleanValue);
                            if (booleans[7] == (byte) 0x01) {//拍照
                                if(!isFastDoubleClick(500)) {
                                    Intent intent1 = new Intent("com.lanvaria_take_photo");
                                    mApplication.sendBroadcast(intent1);
                                }
                            }
                            if (booleans[6] == (byte) 0x01) {//开启录像
                                if(!isFastDoubleClick(500)) {
                                    Intent intent1 = new Intent("com.lanvaria_take_video");
                                    intent1.putExtra("com.lanvaria_stop_video", 0);
                                    mApplication.sendBroadcast(intent1);
                                }
                            }
                        }
                    }
                }else if(bytes[0] == (byte)'F' && bytes[1] == (byte)'H' && (int)(bytes[3] & 0xFF) == 160){
                    // In the 'F','H' format, with byte 3 equal to 160, byte 6 holds the command: 1
                    // for photo, 2 for start and 4 for stop, mapped to extras 1 and 2 as in the
                    // 'Z' format.
                    byte status = bytes[6];
                    int cmdCode = BufChangeHex.byteToInt(status);
                    if(cmdCode == 1){//拍照
                        if(!isFastDoubleClick(500)) {
                            Intent intent = new Intent("com.lanvaria_take_photo");
                            mApplication.sendBroadcast(intent);
                        }
                    }else if(cmdCode == 2){//开始录像
                        if(!isFastDoubleClick(500)) {
                            Intent intent1 = new Intent("com.lanvaria_take_video");
                            intent1.putExtra("com.lanvaria_stop_video", 1);
                            mApplication.sendBroadcast(intent1);
                        }
                    }else if(cmdCode == 4){//停止录像
                        if(!isFastDoubleClick(500)) {
                            Intent intent1 = new Intent("com.lanvaria_take_video");
                            intent1.putExtra("com.lanvaria_stop_video", 2);
                            mApplication.sendBroadcast(intent1);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int code, String message) {

        }
    };

    /**
     * Arms a single roll. rcRunnable clears it when a stick passes rollThreshold; it is public so
     * other code can set it.
     */
    public boolean isRoll = false;



                /**
                 * Deviation from the centre value 128 that a stick must exceed to trigger a roll.
                 */
                public int rollThreshold = 50;//偏移量

    private Runnable rcRunnable = new Runnable() {

        // Runs on sendThread in one of two modes chosen by mApplication.isRockerSend(). When it is
        // off, packageOf0 is handed over every 1000 ms, and only while connected with a client
        // present. When it is on, a packet chosen by protocol version is handed over every 20 ms
        // and a pending roll is checked.
        @Override
        public void run() {
            if (!mApplication.isRockerSend()) {
                if (ClientManager.getClient().isConnected() && clientGPS != null) {
                    clientGPS.setRockerData(protocol1.packageOf0());

                }
                // Removing before posting keeps exactly one pending instance of this loop.
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 1000);
            } else {
                SettingCmd cmd = new SettingCmd();
                cmd.setTopic("FLIGHT_CONTROL");
                cmd.setOperation("PUT");
                if (mApplication.getDeviceDesc().getProtocol_version().equals("2")) {
                    // For version "2" the four channels are copied from protocol1 first, so both
                    // protocols carry the same stick values.
                    protocolHuiYuan.setChannel1(protocol1.getChannel1());
                    protocolHuiYuan.setChannel2(protocol1.getChannel2());
                    protocolHuiYuan.setChannel3(protocol1.getChannel3());
                    protocolHuiYuan.setChannel4(protocol1.getChannel4());
                    String hexStr = BufChangeHex.toHex(protocolHuiYuan.packaging());

                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocolHuiYuan.packaging());
                    }
                } else if (mApplication.getDeviceDesc().getProtocol_version().equals("5")) {
                    // Version "5" uses protocol1's packageOf8 layout instead of its default
                    // packaging.
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packageOf8()));
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packageOf8());
                    }
                } else {
                    cmd.setParams("DRONE_DATA", BufChangeHex.toHex(protocol1.packaging()));
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packaging());
                    } else {
                        // The default branch starts the UDP client when it is missing, so the next
                        // tick has a client to receive data.
                        startGpsUdp();
                    }
                }

                // A roll is one-shot: isRoll is cleared as soon as a stick passes the threshold.
                // Channel 1 is checked before channel 2, so if both pass, only the left/right roll
                // happens. For example, with rollThreshold = 50 and channelOriginal1 = 60, a getSubtract
                // result above 50 rolls left, because 60 < 128.
                if (isRoll) {
                    if (AppUtils.getSubtract(protocol1.channelOriginal1,128) >rollThreshold ) {
                        isRoll = false;
                        // When the raw value is exactly 128, neither rollDirect call runs before
                        // roll().
                        if (protocol1.channelOriginal1 < 128) {//左
                            protocol1.rollDirect(1);
                        } else if (protocol1.channelOriginal1 > 128) {//右
                            protocol1.rollDirect(2);
                        }

                        // Both protocols are rolled, so the version-"2" packet also carries the
                        // roll.
                        protocol1.roll();
                        protocolHuiYuan.roll();
                        BaseFragment f = (BaseFragment) MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                        // After a roll, a VideoFragment in the container is switched to its hold
                        // state.
                        if(f instanceof VideoFragment){
                            VideoFragment videoFragment = (VideoFragment)f;
                            videoFragment.setHoldState();
                        }
                    } else if (AppUtils.getSubtract(protocol1.channelOriginal2,128) > rollThreshold) {
                        isRoll = false;
                        if (protocol1.channelOriginal2 < 128) {//前
                            // Codes 3 and 4 are the forward and back counterparts of the left and
                            // right codes 1 and 2 above.
                            protocol1.rollDirect(3);
                        } else if (protocol1.channelOriginal2 > 128) {//后
                            protocol1.rollDirect(4);
                        }

                        protocol1.roll();
                        protocolHuiYuan.roll();
                        BaseFragment f = (BaseFragment) MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                        if(f instanceof VideoFragment){
                            VideoFragment videoFragment = (VideoFragment)f;
                            videoFragment.setHoldState();
                        }
                    }
                }

                sendHandler.removeCallbacks(rcRunnable);

                // 20 ms spacing gives about 50 packets per second while stick sending is on.
                sendHandler.postDelayed(rcRunnable, 20);
            }

        }
    };

    //快速点击
    public boolean isFastDoubleClick(int interval) {
        // Every call stores the current time, including suppressed ones, so steady repeats keep
        // being suppressed. For example, with interval 500, calls at 0, 300, 600 and 1200 ms
        // return false, true, true and false. The first call ever returns false because
        // lastClickTime starts at 0.
        long time = System.currentTimeMillis();
        if (lastClickTime == 0) {
            lastClickTime = time;
            return false;
        }
        long timeD = time - lastClickTime;
        if (timeD >= interval) {
            lastClickTime = time;
            return false;
        } else {
            lastClickTime = time;
            return true;
        }
    }

}
