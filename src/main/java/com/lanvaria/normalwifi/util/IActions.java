/*
 * Action names for broadcasts and the keys of their extras; every action is "com.lanvaria_"
 * followed by a suffix, for example "com.lanvaria_take_photo".
 */
package com.lanvaria.normalwifi.util;

public interface IActions {
    /**
     * Changing this prefix renames every action below at once; senders and receivers must both use
     * these constants to stay matched.
     */
    String ACTION_PREFIX = "com.lanvaria_";
    String ACTION_DEV_ACCESS = ACTION_PREFIX + "dev_access";
    String ACTION_LANGUAGE_CHANGE = ACTION_PREFIX + "language_change";
    String ACTION_ACCOUNT_CHANGE = ACTION_PREFIX + "account_change";
    String ACTION_CMD_PHOTO = ACTION_PREFIX + "take_photo";
    String ACTION_CMD_VIDEO= ACTION_PREFIX + "take_video";
    String ACTION_CMD_VIDEO_STOP=ACTION_PREFIX + "stop_video";
    String ACTION_CMD_CHANGE_PWD = ACTION_PREFIX + "change_pwd";
    String ACTION_DEVICE_IS_READY = ACTION_PREFIX + "device_is_ready";
    String ACTION_FORMAT_TF_CARD = ACTION_PREFIX + "format_sdcard";
    String ACTION_DEVICE_FILE_JSON_UPDATED = ACTION_PREFIX + "device_file_json_updated";
    String ACTION_DEVICE_FILE_UPDATED = ACTION_PREFIX + "device_file_updated";
    String ACTION_TF_STATUS = ACTION_PREFIX + "tf_status";
    String ACTION_CTP_CONNECTED = ACTION_PREFIX + "ctp_connected";
    String ACTION_HEARTBEAT_TIMEOUT = ACTION_PREFIX + "heartbeat_timeout";
    String ACTION_CONNECTION_TIMEOUT = ACTION_PREFIX + "connection_timeout";

    /**
     * Extra keys have no prefix, and two of them share their text with the suffixes of the
     * matching update actions.
     */
    String KEY_COMMAND_TOPIC = "command_topic";
    String KEY_ALLOW_ACCESS = "allow_access";
    String KEY_TF_STATUS = "tf_status";
    String KEY_DEVICE_FILE_JSON_UPDATED = "device_file_json_updated";
    String KEY_DEVICE_FILE_UPDATED = "device_file_updated";

}
