package com.lanvaria.normalwifi.device.thumb;

/**
 * Result of one thumbnail request, called on the main thread: onStart when the device begins to
 * send, onCompleted once per received picture (JPEG bytes), onFailure on a bad frame.
 */
public interface OnRequestListener<T> {
    void onStart();

    void onCompleted(T item, byte[] data);

    void onFailure(String msg);
}
