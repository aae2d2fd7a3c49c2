package com.lanvaria.normalwifi.device.record;

import android.content.Context;
import android.os.PowerManager;
import android.widget.ImageView;

/**
 * The device-side recording context (the SD card of the device records). CommandHandler sets the
 * state from the device's VIDEO_CTRL / VIDEO_FINISH answers; every call is forwarded to it.
 */
public enum DeviceRecording {
    INSTANCE;

    /**
     * Actions whose result depends on whether the device is recording.
     */
    public interface IDeviceOperation {
        void startRecording(Context context);

        void recordOneFile(Context context);

        void updateUiState(PowerManager.WakeLock wakeLock, ImageView recordFlag, ImageView recordBtn);
    }

    private IDeviceOperation deviceOperation = new NonRecordState();

    public void setState(IDeviceOperation deviceOperation) {
        this.deviceOperation = deviceOperation;
    }

    /**
     * Starts the device's recording, or stops it while it records.
     */
    public void startRecording(Context context) {
        deviceOperation.startRecording(context);
    }

    /**
     * Asks the device to keep the file being recorded out of the loop recording.
     */
    public void recordOneFile(Context context) {
        deviceOperation.recordOneFile(context);
    }

    public void updateUiState(PowerManager.WakeLock wakeLock, ImageView recordFlag, ImageView recordBtn) {
        deviceOperation.updateUiState(wakeLock, recordFlag, recordBtn);
    }

    /**
     * Without an SD card the device cannot record: back to not recording, and the UI follows.
     */
    public void offline(PowerManager.WakeLock wakeLock, ImageView recordFlag, ImageView recordBtn) {
        setState(new NonRecordState());
        updateUiState(wakeLock, recordFlag, recordBtn);
    }

    public boolean isRecording() {
        return deviceOperation instanceof RecordingState;
    }
}
