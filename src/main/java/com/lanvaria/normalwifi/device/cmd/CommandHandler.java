/*
 * Reacts to notifications pushed by a connected camera device, dispatching on each notification's
 * topic. Most topics only copy a parameter into the shared device setting info held by
 * MainApplication, while others become broadcast Intents for the rest of the app. The handler owns
 * two background workers whose lifetimes follow the topics. KEEP_ALIVE_INTERVAL recreates the
 * heartbeat task and CTP_KEEP_ALIVE resets its timeout count. OPEN_RT_STREAM and
 * OPEN_PULL_RT_STREAM start the SDP server, APP_ACCESS stops it, and stopCommandHandler tears both
 * workers down.
 */
package com.lanvaria.normalwifi.device.cmd;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.lanvaria.normalwifi.bean.DeviceDesc;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.device.record.DeviceRecording;
import com.lanvaria.normalwifi.device.record.NonRecordState;
import com.lanvaria.normalwifi.device.record.RecordingState;
import com.lanvaria.normalwifi.task.DeviceDescription;
import com.lanvaria.normalwifi.task.DeviceMediaListTask;
import com.lanvaria.normalwifi.task.HeartbeatTask;
import com.lanvaria.normalwifi.task.SDPServer;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.LangUtil;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.TimeFormat;
import com.lanvaria.normalwifi.util.WifiHelper;
import com.lanvaria.normalwifi.util.json.JSonManager;
import com.lanvaria.normalwifi.util.json.listener.OnCompletedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Routes device notifications to settings updates, broadcasts and worker control. Success and
 * error notifications arrive through separate entry points, handleCommand and handleErrorCommand.
 */
public final class CommandHandler {
    /**
     * Log tag, taken from the runtime class name so every message from this handler carries the
     * same label.
     */
    private String tag = getClass().getSimpleName();
    private Context mContext;
    /**
     * Heartbeat worker. It is null whenever no heartbeat is running, and both startHeartBeatTask
     * and stopHeartBeatTask rely on that null check.
     */
    private HeartbeatTask mHeartbeatTask = null;
    /**
     * SDP server for the live stream. Like the heartbeat field, it is null when stopped, so at
     * most one server runs at a time.
     */
    private SDPServer mSdpServer;
    private MainApplication mApplication;

    /**
     * Keeps the caller's context for sending broadcasts and caches the application singleton that
     * holds the shared device settings and connection flags.
     */
    public CommandHandler(Context context) {
        mContext = context;
        mApplication = MainApplication.getApplication();
    }

    /**
     * Handles one successful notification. An empty or null topic is logged and dropped. A topic
     * with no matching case falls to the default branch and is ignored.
     */
    public void handleCommand(NotifyInfo data) {
        String topic = data.getTopic();
        if (TextUtils.isEmpty(topic)) {
            Dbug.e(tag, "Cmd topic is invalid");
            return;
        }
        Intent intent;
        String tmpValue;
        switch (topic) {
            // The device has accepted the app. The handler pushes the phone's current date and
            // turns the time watermark off, then picks a photo quality. When the connection is not
            // in an upgrade, it also fetches the device description, which is what finally
            // broadcasts the access result.
            case "APP_ACCESS":
                Dbug.i(tag, "ConnectdDevice- APP_ACCESS allow");
                String date = TimeFormat.formatYMD_HMS(Calendar.getInstance().getTime());
                // Each setter's callback treats only a response of 1 as success and logs any other
                // value; nothing is retried.
                ClientManager.getClient().tryToSyncDevDate(date, new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        if (integer != 1) {
                            Dbug.e(tag, "Send failed");
                        }
                    }
                });
                ClientManager.getClient().tryToSetTimeWatermark(false, new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        if (integer != 1) {
                            Dbug.e(tag, "Send failed");
                        }
                    }
                });
                // The photo quality follows the number of stream resolutions. With three or more
                // it sends 2, and with exactly two it sends 1. With fewer, or with a null array,
                // no quality command is sent.
                String[] resolutions = AppUtils.getStreamResolutions();
                if (resolutions != null) {
                    if (resolutions.length > 2) {
                        ClientManager.getClient().tryToSetPhotoQuality(2, new SendResponse() {
                            @Override
                            public void onResponse(Integer integer) {
                                if (integer != 1) {
                                    Dbug.e(tag, "Send failed");
                                }
                            }
                        });
                    } else if (resolutions.length == 2) {
                        ClientManager.getClient().tryToSetPhotoQuality(1, new SendResponse() {
                            @Override
                            public void onResponse(Integer integer) {
                                if (integer != 1) {
                                    Dbug.e(tag, "Send failed");
                                }
                            }
                        });
                    }
                }
                // The description fetch is skipped during an upgrade, so no allow_access=true
                // broadcast comes from this path in that state.
                if (!mApplication.isUpgrading()) {
                    handleDeviceDescription();
                }
                // Any SDP server left from an earlier session is stopped here. The next
                // OPEN_RT_STREAM or OPEN_PULL_RT_STREAM creates a fresh one with the new
                // parameters.
                stopSdpServer();
                sendLanguageCodeToDevice();
                break;
            // Restarts the heartbeat with the device's timeout. The old task is stopped first, so
            // the timeout always goes to a newly created task. If the timeout value is missing, no
            // heartbeat runs afterwards.
            case "KEEP_ALIVE_INTERVAL":
                if (data.getParams() == null) {
                    Dbug.e(tag, "KEEP_ALIVE_INTERVAL: data.getParams is null");
                    return;
                }
                stopHeartBeatTask();
                String timeoutInterval = data.getParams().get("timeout");
                if (timeoutInterval != null) {
                    // The timeout is parsed without a digits check, so a non-numeric value makes
                    // parseInt throw out of handleCommand after the old heartbeat has already been
                    // stopped.
                    startHeartBeatTask(Integer.parseInt(timeoutInterval));
                } else {
                    Dbug.e(tag, "KEEP_ALIVE_INTERVAL: value is null");
                }
                break;
            // Each keep-alive from the device resets the heartbeat's timeout counter. It does
            // nothing when no heartbeat has been started.
            case "CTP_KEEP_ALIVE":
                if (mHeartbeatTask != null)
                    mHeartbeatTask.resetTimeoutCount();
                break;
            // Card presence is true only for online equal to "1"; any other value, including a
            // missing one, counts as removed.
            case "SD_STATUS":
                Dbug.i(tag, "TF Card state:" + data.getParams().get("online"));
                intent = new Intent("com.lanvaria_tf_status");
                if ("1".equals(data.getParams().get("online"))) {
                    mApplication.setSdcardExist(true);
                    intent.putExtra("tf_status", true);
                } else {
                    mApplication.setSdcardExist(false);
                    intent.putExtra("tf_status", false);

                    // When the card is gone, the record state is also forced to non-recording,
                    // alongside the tf_status=false broadcast.
                    updateDeviceRecordState(false);
                }
                mContext.sendBroadcast(intent);
                break;
            case "VIDEO_MIC":
                mApplication.getDeviceSettingInfo().setVideoMic("1".equals(data.getParams().get("mic")));
                break;
            // Compares the reported language with the code saved in preferences, with "-1" when
            // none is saved. Either way, this case only logs.
            case "LANGUAGE":
                tmpValue = data.getParams().get("lag");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    String lastIndex = PreferencesHelper.getSharedPreferences(mApplication).getString("language_code", "-1");
                    if (!tmpValue.equals(lastIndex))
                        break;
                    Dbug.w(tag, "lan=" + tmpValue + ", preIndex=" + lastIndex);
                } else {
                    Dbug.w(tag, "lan=" + tmpValue);
                }
                break;
            // Numeric settings such as this one are applied only when the value is non-empty and
            // all digits. Otherwise the stored setting keeps its previous value.
            case "GRA_SEN":
                tmpValue = data.getParams().get("gra");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setGravitySensor(Integer.parseInt(tmpValue));
                }
                break;
            // Boolean settings are true only for the exact string "1". A missing parameter
            // therefore reads as false.
            case "VIDEO_PAR_CAR":
                mApplication.getDeviceSettingInfo().setVideoParCar("1".equals(data.getParams().get("par")));
                break;
            case "VIDEO_DATE":
                mApplication.getDeviceSettingInfo().setVideoDate("1".equals(data.getParams().get("dat")));
                break;
            case "VIDEO_WDR":
                mApplication.getDeviceSettingInfo().setVideoWdr("1".equals(data.getParams().get("wdr")));
                break;
            case "VIDEO_EXP":
                tmpValue = data.getParams().get("exp");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setVideoExp(Integer.parseInt(tmpValue));
                }
                break;
            case "MOVE_CHECK":
                mApplication.getDeviceSettingInfo().setMoveCheck("1".equals(data.getParams().get("mot")));
                break;
            case "VIDEO_INV":
                tmpValue = data.getParams().get("gap");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setVideoInv(Integer.parseInt(tmpValue));
                }
                break;
            case "PHOTO_RESO":
                tmpValue = data.getParams().get("res");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setPhotoReso(Integer.parseInt(tmpValue));
                }
                break;
            case "SELF_TIMER":
                tmpValue = data.getParams().get("phm");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setSelfTime(Integer.parseInt(tmpValue));
                }
                break;
            case "BURST_SHOT":
                mApplication.getDeviceSettingInfo().setBurstShot("1".equals(data.getParams().get("cyt")));
                break;
            case "PHOTO_SHARPNESS":
                tmpValue = data.getParams().get("acu");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setPhotoSharpness(Integer.parseInt(tmpValue));
                }
                break;
            case "PHOTO_ISO":
                tmpValue = data.getParams().get("iso");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setPhotoIso(Integer.parseInt(tmpValue));
                }
                break;
            case "PHOTO_EXP":
                tmpValue = data.getParams().get("exp");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setPhotoExp(Integer.parseInt(tmpValue));
                }
                break;
            case "ANTI_TREMOR":
                mApplication.getDeviceSettingInfo().setAntiTremor("1".equals(data.getParams().get("sok")));
                break;
            case "PHOTO_DATE":
                mApplication.getDeviceSettingInfo().setPhotoDate("1".equals(data.getParams().get("dat")));
                break;
            case "PHOTO_QUALITY":
                tmpValue = data.getParams().get("qua");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setPhotoQualityIndex(Integer.parseInt(tmpValue));
                }
                break;
            case "KEY_VOICE":
                mApplication.getDeviceSettingInfo().setKeyVoice("1".equals(data.getParams().get("kvo")));
                break;
            case "BOARD_VOICE":
                mApplication.getDeviceSettingInfo().setOpenBootSound("1".equals(data.getParams().get("bvo")));
                break;
            case "BAT_STATUS":
                tmpValue = data.getParams().get("level");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setBatStatus(Integer.parseInt(tmpValue));
                }
                break;
            case "LIGHT_FRE":
                tmpValue = data.getParams().get("fre");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setLightFrequece(Integer.parseInt(tmpValue));
                }
                break;
            case "AUTO_SHUTDOWN":
                tmpValue = data.getParams().get("aff");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setAutoShutdown(Integer.parseInt(tmpValue));
                }
                break;
            case "SCREEN_PRO":
                tmpValue = data.getParams().get("pro");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setScreenOn(Integer.parseInt(tmpValue));
                }
                break;
            case "TV_MODE":
                tmpValue = data.getParams().get("tvm");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setTvMode(Integer.parseInt(tmpValue));
                }
                break;
            case "DOUBLE_VIDEO":
                mApplication.getDeviceSettingInfo().setDoubleVideo("1".equals(data.getParams().get("two")));
                break;
            case "VIDEO_LOOP":
                tmpValue = data.getParams().get("cyc");
                if (!TextUtils.isEmpty(tmpValue) && TextUtils.isDigitsOnly(tmpValue)) {
                    mApplication.getDeviceSettingInfo().setVideoLoop(Integer.parseInt(tmpValue));
                }
                break;
            // Recording start and stop. Status "1" means recording and any other non-empty value
            // means stopped. An empty status leaves the state untouched.
            case "VIDEO_CTRL":
                tmpValue = data.getParams().get("status");
                if (!TextUtils.isEmpty(tmpValue)) {
                    updateDeviceRecordState("1".equals(tmpValue));
                }
                break;
            // Both topics report a finished capture. The status updates the record state first,
            // then the escaped desc JSON is turned into a FileInfo and announced.
            case "VIDEO_FINISH":
            case "PHOTO_CTRL":
                tmpValue = data.getParams().get("status");
                if (!TextUtils.isEmpty(tmpValue)) {
                    updateDeviceRecordState("1".equals(tmpValue));
                }
                tmpValue = data.getParams().get("desc");
                if (!TextUtils.isEmpty(tmpValue)) {
                    // Removes every backslash from the desc text before it is parsed as JSON.
                    tmpValue = tmpValue.replaceAll("\\\\", "");
                    Dbug.w(tag, "-VIDEO_FINISH- desc = " + tmpValue);
                    FileInfo fileInfo = JSonManager.parseFileInfo(tmpValue);
                    if (fileInfo != null) {
                        List<FileInfo> lis = JSonManager.getInstance().getInfoList();
                        if (lis == null) {
                            lis = new ArrayList<>();
                        }
                        // The file's camera type is 1 only for "1" and 0 otherwise. The file is
                        // accepted only when it matches the camera currently selected, so a
                        // rear-camera file that arrives while the front view is active is logged
                        // and dropped.
                        int cameraType = "1".equals(fileInfo.getCameraType()) ? 1 : 0;
                        if (cameraType == mApplication.getDeviceSettingInfo().getCameraType()) {
                            // Inserting at index 0 keeps the newest file at the head of the cached
                            // list before the list is written back through convertJson.
                            lis.add(0, fileInfo);
                            JSonManager.convertJson(lis);
                            intent = new Intent("com.lanvaria_device_file_updated");
                            intent.putExtra("command_topic", topic);
                            intent.putExtra("device_file_updated", fileInfo);
                            mContext.sendBroadcast(intent);
                        } else
                            Dbug.e(tag, "Not cameraType");
                    }
                } else {
                    Dbug.e(tag, "CMD:VIDEO_FINISH:desc is null");
                }
                break;
            // The front live stream opens. The camera type is set to 0 and the stream parameters
            // are stored under the front_view_info preference key.
            case "OPEN_RT_STREAM":
                mApplication.getDeviceSettingInfo().setCameraType(0);
                startSdpServer(data, "front_view_info");
                break;
            // Front playback parameters are cached under the same front key that the live stream
            // uses.
            case "VIDEO_PARAM":
                cachePlaybackVideoParam(data, "front_view_info");
                break;
            // The rear live stream opens and the camera type is set to 1. A pending
            // auto-rear-camera flag is cleared here, since this case consumes it.
            // handleErrorCommand sets that flag.
            case "OPEN_PULL_RT_STREAM":
                mApplication.getDeviceSettingInfo().setCameraType(1);
                String key = AppUtils.getRearCameraKey(mApplication);
                boolean autoRearCamera = PreferencesHelper.getSharedPreferences(mApplication).getBoolean(key, false);
                if (autoRearCamera) {
                    PreferencesHelper.putBooleanValue(mApplication, key, false);
                }
                startSdpServer(data, "rear_view_info");
                break;
            // Records whether a rear view exists. The flag is true only for status "1".
            case "PULL_VIDEO_STATUS":
                if (data.getParams() != null) {
                    boolean isExist = "1".equals(data.getParams().get("status"));
                    mApplication.getDeviceSettingInfo().setExistRearView(isExist);
                }
                break;
            case "PULL_VIDEO_PARAM":
                cachePlaybackVideoParam(data, "rear_view_info");
                break;
            // Announces that the card is being formatted. The notification's parameters are not
            // read.
            case "FORMAT":
                mContext.sendBroadcast(new Intent("com.lanvaria_format_sdcard"));
                break;
            // Both capacities default to 0. If left fails to parse, total is never parsed and both
            // stay 0. If only total fails, left keeps its parsed value and total stays 0.
            case "TF_CAP":
                if (data.getParams() != null) {
                    int left = 0;
                    int total = 0;
                    String leftStg = data.getParams().get("left");
                    String totalStg = data.getParams().get("total");
                    try {
                        if (leftStg != null) {
                            left = Integer.parseInt(leftStg);
                        }
                        if (totalStg != null) {
                            total = Integer.parseInt(totalStg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mApplication.getDeviceSettingInfo().setLeftStorage(left);
                    mApplication.getDeviceSettingInfo().setTotalStorage(total);
                }
                break;
            // Stores the SSID of the network the phone is on and the client's address. The
            // password-change broadcast depends on the new SSID text containing the password text.
            case "AP_SSID_INFO":
                String ssid = WifiHelper.getInstance(mApplication).getCurrentConnectedSsid();
                String ipAddress = ClientManager.getClient().getAddress();
                String psw = data.getParams().get("pwd"),
                        newWifiName = data.getParams().get("ssid");
                if (newWifiName.contains(psw)) {
                    intent = new Intent("com.lanvaria_change_pwd");
                    mContext.sendBroadcast(intent);
                }
                PreferencesHelper.putStringValue(mApplication, "current_wifi_ssid", ssid);
                PreferencesHelper.putStringValue(mApplication, "current_ip", ipAddress);
                break;
            // A reset to defaults is signalled by def equal to "1", and it clears the saved
            // rtsp_state flag.
            case "SYSTEM_DEFAULT":
                if (data.getParams() != null) {
                    boolean isReset = "1".equals(data.getParams().get("def"));
                    if (isReset)
                        PreferencesHelper.putBooleanValue(mApplication, "rtsp_state", false);
                }
                break;
            // Sets the real-time voice flag, true only for status "1".
            case "RT_TALK_CTL":
                if (data.getParams() != null) {
                    boolean status = "1".equals(data.getParams().get("status"));
                    mApplication.getDeviceSettingInfo().setRTVoice(status);
                }
                break;
            // The device UUID is stored only when it is non-empty, so an empty value keeps the
            // previous UUID.
            case "UUID":
                String uuid = data.getParams().get("uuid");
                if (!TextUtils.isEmpty(uuid)) {
                    Dbug.i(tag, "device uuid :" + uuid);
                    mApplication.setUUID(uuid);
                }
                break;
            // Front and rear media list notices share this path. A type of "0" means the device
            // has no files, and nothing is requested. Otherwise the list at the given path is
            // downloaded and its JSON is parsed.
            case "FORWARD_MEDIA_FILES_LIST":
            case "BEHIND_MEDIA_FILES_LIST":
                if (data.getParams() == null) {
                    Dbug.e(tag, topic + ": params is null");
                    return;
                }
                if ("0".equals(data.getParams().get("type"))) {
                    Dbug.e(tag, "Not found any device's files");
                    return;
                }
                String path = data.getParams().get("path");
                Dbug.i(tag, "Device list info:" + data);
                DeviceMediaListTask.getInstance().requestMediaFiles(path, new DeviceMediaListTask.OnResultCallback() {
                    @Override
                    public void onFailure(String message) {
                        Dbug.e(tag, "Fail: " + message);
                    }

                    @Override
                    public void onSuccess(String content) {
                        // An empty download is logged and no broadcast is sent, so listeners hear
                        // about a list only after a non-empty parse.
                        if (!TextUtils.isEmpty(content)) {
                            tryToParseJSon(content);
                        } else {
                            Dbug.e(tag, "mediaList is empty!!");
                        }
                    }
                });
                break;
            // The 5G support flag is true only for status "1".
            case "WIFI_MODE":
                boolean status = "1".equals(data.getParams().get("status"));
                mApplication.getDeviceSettingInfo().setSupport5G(status);
                break;
            // Stores the run mode as the string "1" when status is "1", and "0" for every other
            // value.
            case "WIFI_RUN_MODE":
                boolean bool = "1".equals(data.getParams().get("status"));
                if (bool)
                    mApplication.getDeviceSettingInfo().setWifiMode("1");
                else
                    mApplication.getDeviceSettingInfo().setWifiMode("0");
                break;
            default:

                break;
        }
    }

    /**
     * Handles notifications that carry an error. Only APP_ACCESS and CLOSE_PULL_RT_STREAM are
     * acted on; every error is logged first.
     */
    public void handleErrorCommand(NotifyInfo data) {
        String topic = data.getTopic();
        Dbug.e(tag, "data " + data);
        // A refused access clears the connection-success flag and broadcasts allow_access=false,
        // the counterpart of the true broadcast sent after the description loads.
        if ("APP_ACCESS".equals(topic)) {
            Dbug.i(tag, "ConnectdDevice- APP_ACCESS not allow");
            mApplication.isConnectDevSuccess = false;
            Intent intent = new Intent("com.lanvaria_dev_access");
            intent.putExtra("allow_access", false);
            mContext.sendBroadcast(intent);
        } else if ("CLOSE_PULL_RT_STREAM".equals(topic)) {
            // For error type 15, if the rear camera was active, the auto-rear-camera flag is saved
            // as true, which OPEN_PULL_RT_STREAM later clears. The camera type then falls back to
            // front, 0, in every error-15 case.
            if (15 == data.getErrorType()) {
                if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
                    String key = AppUtils.getRearCameraKey(mApplication);
                    PreferencesHelper.putBooleanValue(mApplication, key, true);
                }
                mApplication.getDeviceSettingInfo().setCameraType(0);
            }
        }
    }

    /**
     * Sends the language code from LangUtil to the device. A failure is only logged.
     */
    private void sendLanguageCodeToDevice() {
        String lanCode = LangUtil.getDeviceLanguageCode();
        ClientManager.getClient().tryToSetLanguage(lanCode, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    Dbug.e(tag, "try To SetLanguage failed");
                }
            }
        });
    }

    /**
     * Stops the SDP server and the heartbeat, leaving both fields null so a later session can
     * start new workers.
     */
    public void stopCommandHandler() {
        Dbug.i(tag, "ConnectdDevice- stopCommandHandler");
        stopSdpServer();
        stopHeartBeatTask();
    }

    /**
     * Parses the live stream parameters, persists each valid one under the given key and starts
     * the SDP server. Defaults apply when a value is missing or non-numeric: format -1, sample
     * rate 8000 and frame rate 30.
     */
    private void startSdpServer(NotifyInfo notifyInfo, String key) {
        if (notifyInfo.getParams() == null) {
            Dbug.e(tag, "cachePlaybackVideoParam is null");
            return;
        }
        int format = -1, sampleRate = 8000, frameRate = 30;
        String formatStg = notifyInfo.getParams().get("format"),
                fpsStg = notifyInfo.getParams().get("fps"),
                rateStg = notifyInfo.getParams().get("rate"),
                tmpW = notifyInfo.getParams().get("w"),
                tmpH = notifyInfo.getParams().get("h");

        // Width and height are only persisted; they are not passed to the server.
        if (!TextUtils.isEmpty(tmpW) && TextUtils.isDigitsOnly(tmpW)) {
            int width = Integer.parseInt(tmpW);
            PreferencesHelper.putIntValue(key, "live_v_width", width);
        }
        if (!TextUtils.isEmpty(tmpH) && TextUtils.isDigitsOnly(tmpH)) {
            int height = Integer.parseInt(tmpH);
            PreferencesHelper.putIntValue(key, "live_v_height", height);
        }
        if (!TextUtils.isEmpty(rateStg) && TextUtils.isDigitsOnly(rateStg)) {
            sampleRate = Integer.parseInt(rateStg);
            PreferencesHelper.putIntValue(key, "live_a_sample", sampleRate);
        }
        if (!TextUtils.isEmpty(fpsStg) && TextUtils.isDigitsOnly(fpsStg)) {
            frameRate = Integer.parseInt(fpsStg);
            PreferencesHelper.putIntValue(key, "live_v_fps", frameRate);
        }
        if (!TextUtils.isEmpty(formatStg) && TextUtils.isDigitsOnly(formatStg)) {
            format = Integer.parseInt(formatStg);
            PreferencesHelper.putIntValue(key, "live_v_format", format);
        }
        // The server is built only when none is running. A second open while a server is alive
        // updates the stored preferences but keeps the running server's format and rates. For
        // example, fps "25" with no format gives a server with format -1, frame rate 25 and sample
        // rate 8000.
        if (mSdpServer == null) {
            mSdpServer = new SDPServer(6789, format);
            mSdpServer.setFrameRate(frameRate);
            mSdpServer.setSampleRate(sampleRate);
            Dbug.i(tag, "format " + format + ", frameRate=" + frameRate + ", sampleRate=" + sampleRate);
            // The RTP video and audio ports are set before start() so the server uses them from
            // its first packet.
            mSdpServer.setRtpVideoPort(6666);
            mSdpServer.setRtpAudioPort(1234);
            mSdpServer.start();
        }
    }

    /**
     * Stops the server and nulls the field; calling it with no server running does nothing.
     */
    private void stopSdpServer() {
        if (mSdpServer != null) {
            mSdpServer.stopRunning();
            mSdpServer = null;
        }
    }

    /**
     * Hands the downloaded list JSON to JSonManager and broadcasts the parse outcome as a boolean
     * extra once parsing completes.
     */
    private void tryToParseJSon(String parseMsg) {
        JSonManager.getInstance().parseJSonData(parseMsg, new OnCompletedListener<Boolean>() {

            @Override
            public void onCompleted(Boolean aBoolean) {
                Intent intent = new Intent("com.lanvaria_device_file_json_updated");
                intent.putExtra("device_file_json_updated", aBoolean);
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * Caches playback parameters for the front or rear camera, keyed by the topic: VIDEO_PARAM
     * means front and anything else means rear. Each value is written both to the shared setting
     * info and to preferences under the given key.
     */
    private void cachePlaybackVideoParam(NotifyInfo notifyInfo, String key) {
        if (notifyInfo.getParams() == null) {
            Dbug.e(tag, "cachePlaybackVideoParam is null");
            return;
        }
        String tmpW = notifyInfo.getParams().get("w"),
                tmpH = notifyInfo.getParams().get("h"),
                formatStg = notifyInfo.getParams().get("format"),
                fpsStg = notifyInfo.getParams().get("fps"),
                rateStg = notifyInfo.getParams().get("rate");
        // Size is applied only when width and height are both valid, because the record level
        // comes from the pair through adjustRtsResolution. A valid width alone changes nothing.
        if (!TextUtils.isEmpty(tmpW) && TextUtils.isDigitsOnly(tmpW)
                && !TextUtils.isEmpty(tmpH) && TextUtils.isDigitsOnly(tmpH)) {
            int width = Integer.parseInt(tmpW);
            int height = Integer.parseInt(tmpH);
            PreferencesHelper.putIntValue(key, "playback_v_width", width);
            PreferencesHelper.putIntValue(key, "playback_a_height", height);
            int res = AppUtils.adjustRtsResolution(width, height);
            if ("VIDEO_PARAM".equals(notifyInfo.getTopic())) {// 前置
                mApplication.getDeviceSettingInfo().setFrontRecordLevel(res);
                mApplication.getDeviceSettingInfo().setFrontLevel(res);
            } else { // 后置
                mApplication.getDeviceSettingInfo().setRearRecordLevel(res);
                mApplication.getDeviceSettingInfo().setRearLevel(res);
            }
        }

        if (!TextUtils.isEmpty(formatStg) && TextUtils.isDigitsOnly(formatStg)) {
            // A digits-only string can still be too large for an int, for example "99999999999".
            // parseInt then throws, the exception is caught, and the default of 1 is stored
            // instead.
            int format = 1;
            try {
                format = Integer.parseInt(formatStg);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if ("VIDEO_PARAM".equals(notifyInfo.getTopic()))// 前置
                mApplication.getDeviceSettingInfo().setFrontFormat(format);
            else // 后置
                mApplication.getDeviceSettingInfo().setRearFormat(format);
            PreferencesHelper.putIntValue(key, "playback_v_format", format);
        }
        if (!TextUtils.isEmpty(fpsStg) && TextUtils.isDigitsOnly(fpsStg)) {
            // If fps parses badly in the same way, the default of 30 is stored.
            int frameRate = 30;
            try {
                frameRate = Integer.parseInt(fpsStg);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if ("VIDEO_PARAM".equals(notifyInfo.getTopic()))
                mApplication.getDeviceSettingInfo().setFrontRate(frameRate);
            else
                mApplication.getDeviceSettingInfo().setRearRate(frameRate);
            PreferencesHelper.putIntValue(key, "playback_v_fps", frameRate);
        }
        if (!TextUtils.isEmpty(rateStg) && TextUtils.isDigitsOnly(rateStg)) {
            // If rate parses badly in the same way, the default of 8000 is stored.
            int sampleRate = 8000;
            try {
                sampleRate = Integer.parseInt(rateStg);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if ("VIDEO_PARAM".equals(notifyInfo.getTopic()))
                mApplication.getDeviceSettingInfo().setFrontSampleRate(sampleRate);
            else
                mApplication.getDeviceSettingInfo().setRearSampleRate(sampleRate);
            PreferencesHelper.putIntValue(key, "playback_a_sample", sampleRate);
        }
    }

    /**
     * Downloads and parses the device's description text. Access counts as successful only when
     * the description parses with a non-empty firmware version and a non-empty product type.
     * Success stores the description, sets the connection flag and broadcasts allow_access=true. A
     * failure at any step is only logged, so no allow_access broadcast is sent from here.
     */
    private void handleDeviceDescription() {
        DeviceDescription deviceDescription = new DeviceDescription();
        deviceDescription.start();
        deviceDescription.setOnResultCallback(new DeviceDescription.OnResultCallback() {
            @Override
            public void onFailure(String message) {
                Dbug.e(tag, "handleDeviceDescription: fail to get desc txt");
            }

            @Override
            public void onResponse(String descFile) {
                String descTxt = AppUtils.readTxtFile(descFile);
                if (TextUtils.isEmpty(descTxt)) {
                    Dbug.e(tag, "Device descTxt is empty!");
                    return;
                }
                DeviceDesc deviceDesc = AppUtils.parseDeviceDescTxt(descTxt);
                if (deviceDesc == null || TextUtils.isEmpty(deviceDesc.getFirmware_version())) {
                    Dbug.e(tag, "DeviceDesc is null or Firmware_version is empty !");
                } else {
                    if (TextUtils.isEmpty(deviceDesc.getProduct_type())) {
                        Dbug.e(tag, "Product type is empty!");
                        return;
                    }
                    mApplication.setDeviceDesc(deviceDesc);
                    mApplication.isConnectDevSuccess = true;
                    Intent intent = new Intent("com.lanvaria_dev_access");
                    intent.putExtra("allow_access", true);
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Creates and starts the heartbeat task only when none exists, then sets its period and
     * timeout count. As an example, a timeout of 30 gives a period of 30 / 6 = 5 with a count of
     * 6. Integer division applies, so a timeout of 5 gives a period of 0.
     */
    private void startHeartBeatTask(int interval) {
        if (mHeartbeatTask == null) {
            mHeartbeatTask = new HeartbeatTask(mContext);
            mHeartbeatTask.start();
        }
        Dbug.i(tag, "Timeout interval:" + interval);
        // Beat six times within one timeout interval
        mHeartbeatTask.setPeriodAndTimeout(interval / 6, 6);
    }

    /**
     * Stops and drops the heartbeat. The next KEEP_ALIVE_INTERVAL creates a new task.
     */
    public void stopHeartBeatTask() {
        if (mHeartbeatTask != null) {
            mHeartbeatTask.stopRunning();
            mHeartbeatTask = null;
        }
    }

    /**
     * Keeps the recording state machine and the stored record state in step. Recording maps to
     * record state 1 and not recording maps to 2.
     */
    private void updateDeviceRecordState(boolean isRecording) {
        if (isRecording) {
            DeviceRecording.INSTANCE.setState(new RecordingState());
            mApplication.getDeviceSettingInfo().setRecordState(1);
        } else {
            DeviceRecording.INSTANCE.setState(new NonRecordState());
            mApplication.getDeviceSettingInfo().setRecordState(2);
        }
    }

    /**
     * Broadcasts a take-video request whose extra tells receivers whether to stop rather than
     * start.
     */
    public void handleVideoCommand(boolean isStop) {
        Intent intent = new Intent("com.lanvaria_take_video");
        intent.putExtra("com.lanvaria_stop_video", isStop);
        mContext.sendBroadcast(intent);
    }
}
