package com.lanvaria.normalwifi.interfaces;

/**
 * Frames received on the drone's UDP link.
 */
public interface IGpsListener {
    void onGpsResult(byte[] data);

    void onError(int code, String message);
}
