/*
 * Runs as a started Android service that owns the control link to the device: it takes commands
 * from intent extras, connects the shared client to the device IP on port 3333, reacts to
 * connection state changes and passes each device notification on. Command 1 stores the IP and
 * schedules a connect message on a main-looper Handler 200 ms later. The Handler binds the process
 * to a Wi-Fi network that need not have internet, then creates the client. The state listener
 * treats timeouts and disconnects with the same cleanup, and onNotify feeds CommandHandler and
 * CommandBus. Listeners registered in onCreate are removed in release.
 */
package com.lanvaria.normalwifi.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Constants;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.CommandHandler;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.FileUtil;
import com.lanvaria.normalwifi.util.LogRecorder;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.ToastUtil;
import com.lanvaria.normalwifi.util.UDPClientGPS;

import java.io.File;

public class CommunicationService extends Service implements OnNotifyListener {
    private final static String tag = CommunicationService.class.getSimpleName();

    private MainApplication mApplication;
    /**
     * Receives every notification from onNotify and runs the heartbeat task that the state
     * listener stops on disconnect.
     */
    private CommandHandler mCommandHandler;
    /**
     * Non-null only while a recorder made by command 3 exists; openOrCloseLog uses it as its
     * on/off switch.
     */
    private LogRecorder mLogRecorder;
    /**
     * Default device address, replaced by the "device_ip" extra of command 1 and read later when
     * the connect message runs.
     */
    String ip = "192.168.80.1";

    /**
     * Bound to the main looper, so connect and reconnect messages run on the main thread; it is
     * created at the end of onCreate.
     */
    private Handler mHandler;
    /**
     * Only MSG_CONNECT_CTP is sent in this class; MSG_RECONNECT_CTP is only removed and handled.
     */
    private final static int MSG_CONNECT_CTP = 4;
    private final static int MSG_RECONNECT_CTP = 5;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered on the shared client here and removed in release, so they stay active for the
        // whole life of the service.
        ClientManager.getClient().registerNotifyListener(this);
        ClientManager.getClient().registerConnectStateListener(connectStateListener);
        mApplication = MainApplication.getApplication();

        mCommandHandler = new CommandHandler(this);

        // When the "log_settings" preference is true the service sends itself command 3;
        // mLogRecorder is still null then, so openOrCloseLog starts a recorder rather than
        // stopping one.
        boolean logFlag = PreferencesHelper.getSharedPreferences(mApplication).getBoolean("log_settings", false);
        if (logFlag) {
            Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
            intent.putExtra("service_command", 3);
            startService(intent);
        }
        // onStartCommand for the self-sent intent runs on the main thread only after onCreate
        // returns, so mHandler exists by then.
        mHandler = new Handler(getMainLooper(), callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service; there is no command
        // to run then.
        if (null == intent) {
            return START_STICKY;
        }

        // A missing extra gives -1, which matches no case and is ignored.
        int cmd = intent.getIntExtra("service_command", -1);
        Dbug.i(tag, "ConnectdDevice- onStartCommand: cmd=" + cmd);
        switch (cmd) {
            case 3: {// open or close log system.
                openOrCloseLog();
            }
            break;
            case 1: {// connect the WIFI of device successfully.
                // The local ip shadows the field, so it is copied into this.ip for the Handler to
                // read later; a null extra is stored as it is.
                String ip = intent.getStringExtra("device_ip");
                this.ip = ip;
                Dbug.i(tag, "ConnectdDevice- Second, connect device IP=" + ip + ", isConnected=" + ClientManager.getClient().isConnected());
                // Removing a pending connect first makes several quick command 1 intents collapse
                // into one connect attempt, 200 ms after the last one.
                mHandler.removeMessages(MSG_CONNECT_CTP);
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_CTP, 200);
            }
            break;
            case 2: {
                // Drops a connect still waiting in the Handler so the cleanup is not followed by a
                // new connect.
                mHandler.removeMessages(MSG_CONNECT_CTP);
                clearResource();
            }
            break;

        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Dbug.w(tag, "onDestroy=============");
        release();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Dbug.w(tag, "onTaskRemoved=============");
        // Removing the app's task releases the client and stops the service instead of leaving it
        // running.
        release();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Dbug.e(tag, "onTrimMemory level=" + level);
    }

    /**
     * Maps client states: 0 is handled as connected, 3 and 4 as timeouts, -1 and 1 as disconnects;
     * any other state is ignored.
     */
    private final OnConnectStateListener connectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer state) {
            // Receive the connection state.
            Dbug.e(tag, "ConnectState=" + Constants.getConnectDescription(state));
            switch (state) {
                case 0:
                    Dbug.i(tag, "ConnectdDevice- DEVICE_STATE_CONNECTED");
                    sendBroadcast(new Intent("com.lanvaria_ctp_connected"));
                    // After the socket connects, the app version is sent as an access request; any
                    // response code other than 1 is only logged and not retried.
                    ClientManager.getClient().tryToAccessDevice(String.valueOf(mApplication.getAppVersion()), new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if (code != 1) {
                                Dbug.e(tag, "ConnectdDevice- Send failed!!!");
                            }
                        }
                    });
                    break;
                case 3:
                case 4:
                    sendBroadcast(new Intent("com.lanvaria_connection_timeout"));
                    // fall through: a timeout is also handled as a disconnection.
                case -1:
                case 1:
                    // Clears the app-wide connected flag, shuts the GPS UDP link and the
                    // heartbeat, and closes the client if it still reports connected, so nothing
                    // is left running before the next connect.
                    mApplication.isConnectDevSuccess = false;
                    ToastUtil.showToastShort(getString(R.string.device_disconnected));
                    Dbug.e(tag, "ConnectdDevice- stop mHeartbeatTask:state=" + state);
                    UDPClientGPS.getInstance().disconnectGpsUdp();
                    if (mCommandHandler != null) {
                        mCommandHandler.stopHeartBeatTask();
                    }
                    if (ClientManager.getClient().isConnected()) {
                        ClientManager.getClient().close();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_CTP:
                    // The connectedWifi flag is only logged here; the connect goes ahead either
                    // way.
                    if (!mApplication.connectedWifi) {
                        Dbug.i(tag, "ConnectdDevice- mApplication.connectedWifi false");
                    }

                    // Skips the connect when the client already reports connected, so a repeated
                    // command 1 does not open a second connection.
                    if (!ClientManager.getClient().isConnected()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            final ConnectivityManager connMgr = (ConnectivityManager) CommunicationService.this.getSystemService(Context.CONNECTIVITY_SERVICE);

                            // 网络请求
                            NetworkRequest.Builder builder = new NetworkRequest.Builder();
                            // Asks for a Wi-Fi network without requiring internet access, so a
                            // device hotspot with no internet still matches and cellular is
                            // excluded.
                            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                    .removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                            Dbug.i(tag, "ConnectdDevice- ConnectivityManager");
                            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                                @Override
                                public void onAvailable(@NonNull Network network) {
                                    Dbug.i(tag, "ConnectdDevice- " + "onAvailable.... ");
                                    // 网络绑定
                                    if (connMgr != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        // On API 23 and above the callback unregisters itself at
                                        // the first available network, so binding and create
                                        // happen once per request; below 23 the older process-wide
                                        // default network call is used.
                                        connMgr.unregisterNetworkCallback(this);
                                        connMgr.bindProcessToNetwork(network);
                                    } else {
                                        ConnectivityManager.setProcessDefaultNetwork(network);
                                    }
                                    // With the process bound to that network, the client socket
                                    // goes to the stored ip on port 3333.
                                    ClientManager.getClient().create(ip, 3333);
                                }
                            };
                            if (connMgr != null)
                                connMgr.registerNetworkCallback(builder.build(), networkCallback);
                        } else {
                            // Below API 21 nothing is bound and the client connects over the
                            // current default network.
                            ClientManager.getClient().create(ip, 3333);
                        }
                    }
                    break;
                case MSG_RECONNECT_CTP:
                    // Reconnect only logs, and only while the app flag says Wi-Fi is connected.
                    if (!mApplication.connectedWifi) {
                        break;
                    }
                    Dbug.i("123456", "ConnectdDevice- MSG_RECONNECT_CTP000: ");
                    if (!ClientManager.getClient().isConnected()) {
                        Dbug.i("123456", "ConnectdDevice- MSG_RECONNECT_CTP: ");
                    }

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };

    @Override
    public void onNotify(NotifyInfo info) {
        if (null == info) {
            return;
        }
        // Recreates the command handler if it is null so a notification is not dropped for lack of
        // one.
        if (null == mCommandHandler) {
            mCommandHandler = new CommandHandler(this);
        }
        // A nonzero error type takes the error path, otherwise the normal command path; CommandBus
        // gets the notification in both cases.
        if (info.getErrorType() != 0) {
            mCommandHandler.handleErrorCommand(info);
        } else {
            mCommandHandler.handleCommand(info);
        }
        CommandBus.getInstance().notify(info);   // notify to CommandBus.
        String topic = info.getTopic();
        // An empty topic returns here, after both handlers and CommandBus have already seen the
        // notification.
        if (TextUtils.isEmpty(topic)) {
            Dbug.e(tag, "Cmd topic is invalid");
            return;
        }
        // An APP_ACCESS reply cancels any pending reconnect message.
        if (topic.equals("APP_ACCESS")) {
            mHandler.removeMessages(MSG_RECONNECT_CTP);
        }
    }

    /**
     * Stops the command handler and frees app resources but keeps the listeners registered;
     * command 2 uses it alone, while release calls it as part of full teardown.
     */
    private void clearResource() {
        Dbug.w(tag, "ConnectdDevice- clearResource");
        // stop command Handler.
        if (mCommandHandler != null) {
            mCommandHandler.stopCommandHandler();
        }

        mApplication.releaseAppResource();
    }

    private void release() {
        Dbug.e(tag, "======= (( release )) =====");
        // overall release.
        ClientManager.getClient().unregisterNotifyListener(this);
        ClientManager.getClient().unregisterConnectStateListener(connectStateListener);
        if (mLogRecorder != null) {
            mLogRecorder.stop();
            mLogRecorder = null;
        }
        clearResource();
        // Called last, so the shared client is released only after its listeners are removed and
        // the command handler is stopped.
        ClientManager.release();
    }

    /**
     * Toggles logging: with no recorder it starts one writing into "logs" under the app's external
     * files folder; with a recorder it stops it if running and deletes the whole logs folder.
     * getExternalFilesDir returns null when external storage is unavailable, and then nothing
     * changes.
     */
    private void openOrCloseLog() {
        File logParentFile = getExternalFilesDir(null);
        if (logParentFile == null) {
            Dbug.e(tag, "Open or close log failed");
            return;
        }
        String logFolderPath = logParentFile.getAbsolutePath() + "/logs";
        if (mLogRecorder != null) {
            if (mLogRecorder.isRunning()) {
                mLogRecorder.stop();
                mLogRecorder = null;
            }
            File logFolder = new File(logFolderPath);
            if (logFolder.exists() && !FileUtil.deleteFile(logFolder)) {
                Dbug.e(tag, "Delete failed:" + logFolderPath);
            }
        } else {
            // Passes a file size limit of 2 * 1024 = 2048 in the units LogRecorder defines, level
            // INFO, no filter tag and this process's id.
            mLogRecorder = new LogRecorder.Builder(this)
                    .setLogFolderPath(logFolderPath)
                    .setLogFileNamePrefix("log")
                    .setLogFileSizeLimitation(2 * 1024)
                    .setLogLevel(Log.INFO)
                    .addLogFilterTag(null)
                    .setPID(Process.myPid())
                    .build();
            mLogRecorder.start();
        }
    }
}
