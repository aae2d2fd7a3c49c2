/*
 * A callback that receives one value of type T per onCommand call.
 */
package com.lanvaria.normalwifi.device.cmd;

public interface IObserver<T> {
    void onCommand(T cmd);
}
