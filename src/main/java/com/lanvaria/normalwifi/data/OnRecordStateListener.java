package com.lanvaria.normalwifi.data;

/**
 * States of a recording to a file.
 */
public interface OnRecordStateListener {
    void onPrepared();

    void onCompletion(String filePath);

    void onStop();

    void onError(String message);
}
