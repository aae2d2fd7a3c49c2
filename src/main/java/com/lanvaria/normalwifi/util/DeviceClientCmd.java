/*
 * Builds device setting and request commands and hands each one to the shared client from
 * ClientManager, which sends it and reports back through the caller's SendResponse. Every method
 * fills a SettingCmd or RequestCmd with a topic, an operation and optional string parameters, then
 * calls tryToPut or tryToGet. No state is kept besides the lazily created single instance, so
 * calls can be made in any order.
 */
package com.lanvaria.normalwifi.util;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

/**
 * 对外提供的方法 及 命令回复内部调用
 */
public class DeviceClientCmd {

    private static String TAG = DeviceClientCmd.class.getSimpleName();

    private static DeviceClientCmd deviceClientCmd;

    /**
     * Private so that getInstance is the only way to get an object.
     */
    private DeviceClientCmd() {
    }

    /**
     * Creates the instance on first call without locking, so two threads calling at once the first
     * time could each build one; the class holds no fields, so both would behave the same.
     */
    public static DeviceClientCmd getInstance() {

        if (deviceClientCmd == null) {
            deviceClientCmd = new DeviceClientCmd();
        }
        return deviceClientCmd;

    }

    //翻转命令
    public void tryToPutFlip(int flipValue, SendResponse response) {

        SettingCmd model = new SettingCmd();
        model.setTopic("FLIGHT_FLIP");
        model.setOperation("PUT");

        // The value sent is the opposite of the one passed in: 0 sends "1", and any other value,
        // such as 1 or 5, sends "0".
        if (flipValue == 0) {
            Dbug.i(TAG, "值为1");
            model.setParams("FLIP_VALUE", "1");
        } else {
            Dbug.i(TAG, "值为0");
            model.setParams("FLIP_VALUE", "0");
        }
        ClientManager.getClient().tryToPut(model, response);
    }

    //请求是否翻转
    public void tryToGetFlip(SendResponse response) {
        RequestCmd model = new RequestCmd();
        model.setTopic("FLIGHT_FLIP");
        model.setOperation("GET");
        ClientManager.getClient().tryToGet(model, response);
    }

    // 无人机控制
    public void tryToPutControl(String control, SendResponse response) {

        // A null control string sends nothing, and the response callback is never called.
        if (null != control) {
            SettingCmd model = new SettingCmd();
            model.setTopic("FLIGHT_CONTROL");
            model.setOperation("PUT");
            model.setParams("DRONE_DATA", control);
            ClientManager.getClient().tryToPut(model, response);
        }

    }


    //请求打开实时流
    public void tryToOpenFixRTStream(int format, int width, int height, int fps, int rate, SendResponse response) {
        SettingCmd model = new SettingCmd();
        model.setTopic("OPEN_FIX_RT_STREAM");
        model.setOperation("PUT");

        // Every number is sent as a decimal string under short keys; for example 1280x720 at 30
        // fps sends w="1280", h="720", fps="30".
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("format", String.valueOf(format));
        params.put("w", String.valueOf(width));
        params.put("h", String.valueOf(height));
        params.put("fps", String.valueOf(fps));
        params.put("rate", String.valueOf(rate));
        model.setParams(params);

        ClientManager.getClient().tryToPut(model, response);
    }

    //关闭实时流
    public void tryToCloseFixRTStream(SendResponse response) {
        SettingCmd model = new SettingCmd();
        model.setTopic("CLOSE_FIX_RT_STREAM");
        model.setOperation("PUT");
        // Closing the stream always sends status "1".
        model.setParams("status", "1");

        ClientManager.getClient().tryToPut(model, response);
    }

    //切换实时流格式
    public void tryToChgFixRTStream(int format, int width, int height, int fps, int rate, SendResponse response) {
        SettingCmd model = new SettingCmd();
        model.setTopic("CHG_FIX_RT_STREAM");
        model.setOperation("PUT");

        // Same parameter layout as opening the stream, so the device gets the new format, size,
        // frame rate and rate in one command.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("format", String.valueOf(format));
        params.put("w", String.valueOf(width));
        params.put("h", String.valueOf(height));
        params.put("fps", String.valueOf(fps));
        params.put("rate", String.valueOf(rate));
        model.setParams(params);

        ClientManager.getClient().tryToPut(model, response);
    }

    // 问是否已开启
    public void tryToGetFixState(SendResponse response) {

        SettingCmd model = new SettingCmd();
        model.setTopic("CLOSE_FIX_RT_STREAM");
        model.setOperation("GET");
        // Asks on the close-stream topic, passing status "0".
        model.setParams("status", "0");

        ClientManager.getClient().tryToPut(model, response);
    }

    //获取摄像机类型
    public void tryToGetCameraType(SendResponse response) {
        SettingCmd model = new SettingCmd();
        model.setTopic("CAMERA_TYPE");
        model.setOperation("GET");
        ClientManager.getClient().tryToPut(model, response);
    }

    //获取WIFI模式
    public void tryToGetWifiRunMode(SendResponse response) {
        RequestCmd model = new RequestCmd();
        model.setTopic("WIFI_RUN_MODE");
        ClientManager.getClient().tryToGet(model, response);
    }

//    获取WIFI状态(开关）
    public void tryToGetWifiMode(SendResponse response) {
        RequestCmd model = new RequestCmd();
        model.setTopic("WIFI_MODE");
        model.setOperation("GET");
        ClientManager.getClient().tryToGet(model, response);
    }

    //设置WIFI状态(开关）
    public void tryToPutWifiMode(boolean status, SendResponse response) {
        // true sends status "1" (0x01) and false sends "0" (0x00); both branches build the same
        // command except for this value.
        if (status) {
            SettingCmd model = new SettingCmd();
            model.setTopic("WIFI_MODE");
            model.setOperation("PUT");
            model.setParams("status", String.valueOf(0x01));
            ClientManager.getClient().tryToPut(model, response);
        } else {
            SettingCmd model = new SettingCmd();
            model.setTopic("WIFI_MODE");
            model.setOperation("PUT");
            model.setParams("status", String.valueOf(0x00));
            ClientManager.getClient().tryToPut(model, response);
        }
    }
}
