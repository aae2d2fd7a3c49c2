// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.json.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** One message of the command link: topic, operation, error type (0 = ok) and string params. */
public class CmdInfo {
    String topic;
    String operation;
    int errorType;
    final Map<String, String> params = new LinkedHashMap<>();

    public String getTopic() {
        return topic;
    }

    public String getOperation() {
        return operation;
    }

    public int getErrorType() {
        return errorType;
    }

    /** Never null. */
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return topic + " " + operation + " " + errorType + " " + params;
    }
}
