/*
 * Single-method callback that hands back one result, such as a parse outcome.
 */
package com.lanvaria.normalwifi.util.json.listener;

public interface OnCompletedListener<T> {
    void onCompleted(T result);
}
