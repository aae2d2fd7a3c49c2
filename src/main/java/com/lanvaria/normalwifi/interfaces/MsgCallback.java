package com.lanvaria.normalwifi.interfaces;

import android.os.Message;

/**
 * Stick and motion views report their channel values through this.
 */
public interface MsgCallback {
    void onCallback(Message msg);

    void onReset(Message msg);
}
