package com.lanvaria.normalwifi.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lanvaria.normalwifi.util.Dbug;

import java.util.Arrays;

/**
 * The phone's microphone for the voice intercom: 16-bit mono PCM at 8000 Hz, the device's audio
 * rate, handed to the RecorderListener block by block from a thread of its own.
 */
public class AudioRecordManager {
    private static final String TAG = "AudioRecordManager";
    private static final int SAMPLE_RATE = 8000;
    private static AudioRecordManager instance;
    private volatile RecorderListener mListener;
    private volatile AudioRecord mAudioRecord;

    public interface RecorderListener {
        /** data holds exactly size bytes of PCM. */
        void onRecord(byte[] data, int size);

        /** The recording stopped by itself (state -1) because the microphone failed. */
        void onState(int state, String msg);
    }

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    public void setRecordListener(RecorderListener listener) {
        mListener = listener;
    }

    /**
     * Starts the microphone. Returns 1 when it runs (also when it already ran), -1 when it cannot
     * be opened, e.g. without the RECORD_AUDIO permission.
     */
    public synchronized int startRecord() {
        if (mAudioRecord != null) return 1;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1280);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return -1;
            }
            record.startRecording();
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Dbug.e(TAG, "startRecord failed: " + e);
            return -1;
        }
        mAudioRecord = record;
        // 40 ms blocks: 320 samples of 2 bytes.
        final byte[] buffer = new byte[640];
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mAudioRecord == record) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        if (mAudioRecord == record) {
                            stopRecord();
                            RecorderListener listener = mListener;
                            if (listener != null) listener.onState(-1, "read error " + read);
                        }
                        break;
                    }
                    RecorderListener listener = mListener;
                    if (read > 0 && listener != null) {
                        listener.onRecord(Arrays.copyOf(buffer, read), read);
                    }
                }
                record.release();
            }
        }, "AudioRecord").start();
        return 1;
    }

    /** The reading thread ends and frees the microphone. */
    public synchronized void stopRecord() {
        AudioRecord record = mAudioRecord;
        mAudioRecord = null;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                Dbug.w(TAG, "stop: " + e);
            }
        }
    }

    public void release() {
        stopRecord();
        mListener = null;
        synchronized (AudioRecordManager.class) {
            if (instance == this) instance = null;
        }
    }
}
