// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

/** A message from the device: an answer to a command or a notice of its own. */
public class NotifyInfo extends CmdInfo {
    public NotifyInfo(String topic, int errorType, Map<String, String> params) {
        this.topic = topic;
        this.operation = "NOTIFY";
        this.errorType = errorType;
        if (params != null) this.params.putAll(params);
    }
}
