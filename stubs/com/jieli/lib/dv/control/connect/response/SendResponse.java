// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.connect.response;

/** Told whether a command went out: 1 = sent, -1 = not connected, -2 = the write failed. */
public interface SendResponse {
    void onResponse(Integer code);
}
