package com.lanvaria.normalwifi.util;

import android.os.Environment;

public interface IConstant {
    /**
     * The device's access point SSIDs start with this.
     */
    String WIFI_PREFIX = "wifi_camera_";
    /**
     * Shared storage root; the app folder name (key_root_path_name) is a path below it.
     */
    String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
}
