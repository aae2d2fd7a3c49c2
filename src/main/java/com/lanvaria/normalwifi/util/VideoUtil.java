package com.lanvaria.normalwifi.util;

import android.content.SharedPreferences;

import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.video.AbsOutputStream;

/**
 * Stream settings for recording, read from the per-camera files that CommandHandler fills from
 * the device ("front_view_info", "rear_view_info"): live_* from the live stream reply, playback_*
 * from VIDEO_PARAM / PULL_VIDEO_PARAM. Format 0 is JPEG (AVI), 1 is H.264 (MOV).
 */
public class VideoUtil {

    private static SharedPreferences getViewInfo(boolean isFrontCamera) {
        return PreferencesHelper.getSharedPreferences(isFrontCamera ? "front_view_info" : "rear_view_info");
    }

    /**
     * The frame format of the live stream of camera cameraType (0 front, 1 rear).
     */
    public static int getLiveFormat(int cameraType) {
        return getViewInfo(cameraType == 0).getInt("live_v_format", 0);
    }

    /**
     * Recording the live stream on the phone (type 2, saved under "Record").
     */
    public static AbsOutputStream.VideoConfig getLiveStreamConfig(int cameraType) {
        SharedPreferences sp = getViewInfo(cameraType == 0);
        return AbsOutputStream.VideoConfig.newInstance()
                .setLiveStream(true)
                .setType(2)
                .setFrontCamera(cameraType == 0)
                .setFormat(sp.getInt("live_v_format", 0))
                .setFrameRate(sp.getInt("live_v_fps", 30))
                .setSampleRate(sp.getInt("live_a_sample", 8000))
                .setWidth(sp.getInt("live_v_width", 640))
                .setHeight(sp.getInt("live_v_height", 480));
    }

    /**
     * Saving a file of the device's SD card (type 1, saved under "Download"); its camera type "1"
     * is the rear camera.
     */
    public static AbsOutputStream.VideoConfig getDownloadStreamConfig(FileInfo fileInfo) {
        boolean isFrontCamera = !"1".equals(fileInfo.getCameraType());
        SharedPreferences sp = getViewInfo(isFrontCamera);
        // CommandHandler stores the height under "playback_a_height".
        return AbsOutputStream.VideoConfig.newInstance()
                .setLiveStream(false)
                .setType(1)
                .setFrontCamera(isFrontCamera)
                .setFormat(sp.getInt("playback_v_format", 0))
                .setFrameRate(sp.getInt("playback_v_fps", 30))
                .setSampleRate(sp.getInt("playback_a_sample", 8000))
                .setWidth(sp.getInt("playback_v_width", 640))
                .setHeight(sp.getInt("playback_a_height", 480));
    }
}
