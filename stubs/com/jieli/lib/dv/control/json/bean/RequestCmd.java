// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.json.bean;

/** A command to the device; the operation is "GET" unless set. */
public class RequestCmd extends CmdInfo {
    public RequestCmd() {
        operation = "GET";
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
