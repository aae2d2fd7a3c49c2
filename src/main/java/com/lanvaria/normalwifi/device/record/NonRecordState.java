/*
 * Behaviour while the device is not recording: the record action asks the device to start, the
 * keep-file action only shows a failure toast, and the UI is reset to idle.
 */
package com.lanvaria.normalwifi.device.record;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.ToastUtil;

/**
 * concrete state: the device is not recording.
 */
public final class NonRecordState implements DeviceRecording.IDeviceOperation {
    /**
     * Log tag.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Only asks the device; the state changes when its VIDEO_CTRL answer arrives.
     */
    @Override
    public void startRecording(Context context) {
        ClientManager.getClient().tryToRecordVideo(true, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                // A code other than 1 is only logged; the state is left as it is.
                if (code != 1) {
                    Dbug.e(tag, "Send failed");
                }
            }
        });
    }

    /**
     * There is no file being recorded to keep.
     */
    @Override
    public void recordOneFile(Context context) {
        ToastUtil.showToastShort(context.getString(R.string.cyc_save_video_failed));
    }

    @Override
    public void updateUiState(PowerManager.WakeLock wakeLock, ImageView recordFlag, ImageView recordBtn) {
        // Released only while held, since releasing a reference-counted wake lock that is not held
        // throws a RuntimeException.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Clearing the blink leaves getAnimation null, so RecordingState starts a fresh one next
        // time.
        recordFlag.clearAnimation();
        recordFlag.setVisibility(View.GONE);
        recordBtn.setImageResource(R.drawable.drawable_record_control);
    }
}
