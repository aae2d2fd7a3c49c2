package com.lanvaria.normalwifi.interfaces;

/**
 * The confirm and cancel choices of a dialog.
 */
public interface OnClickStateListener {
    void onConfirm();

    void onCancel();
}
