// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

/** A command that carries params, usually a "PUT". */
public class SettingCmd extends RequestCmd {
    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public void setParams(Map<String, String> map) {
        params.putAll(map);
    }
}
