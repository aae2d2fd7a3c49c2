/*
 * Behaviour while the device is recording: the record action asks the device to stop, the
 * keep-file action sends a VIDEO_CYC_SAVEFILE PUT, and the UI keeps the screen awake and shows a
 * blinking record flag. Both commands share one response that only logs failures.
 */
package com.lanvaria.normalwifi.device.record;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;

/**
 * concrete state: the device is recording.
 */
public final class RecordingState implements DeviceRecording.IDeviceOperation {
    private String tag = getClass().getSimpleName();

    /**
     * Shared by both commands; a code other than 1 is only logged.
     */
    private final SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer code) {
            if (code != 1) {
                Dbug.e(tag, "Send failed");
            }
        }
    };

    /**
     * While recording, the record action stops the recording.
     */
    @Override
    public void startRecording(Context context) {
        // false asks the device to stop; this object stays the state until
        // DeviceRecording.setState replaces it.
        ClientManager.getClient().tryToRecordVideo(false, sendResponse);
    }

    /**
     * The device answers VIDEO_CYC_SAVEFILE with status "1" when the file is kept.
     */
    @Override
    public void recordOneFile(Context context) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("VIDEO_CYC_SAVEFILE");
        cmd.setOperation("PUT");
        cmd.setParams("status", "1");
        ClientManager.getClient().tryToPut(cmd, sendResponse);
    }

    /**
     * Keeps the screen on and blinks the record flag once a second, as local recording does.
     */
    @Override
    public void updateUiState(PowerManager.WakeLock wakeLock, ImageView recordFlag, ImageView recordBtn) {
        if (wakeLock != null) {
            // The lock releases itself after 216,000 ms (3 min 36 s) unless updateUiState runs and
            // acquires it again.
            wakeLock.acquire(216_000L);
        }
        recordFlag.setVisibility(View.VISIBLE);
        recordBtn.setImageResource(R.mipmap.ic_record_selected);
        // Starts the blink only when none is attached, so repeated UI updates do not restart it.
        if (recordFlag.getAnimation() == null) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            // A 500 ms fade out followed by the reversed fade in makes one 1-second blink cycle,
            // repeating until NonRecordState clears it.
            animation.setDuration(500);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            recordFlag.startAnimation(animation);
        }
    }
}
