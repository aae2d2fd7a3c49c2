package com.lanvaria.normalwifi.device.thumb;

/**
 * Runs one queued request. Returns true when it was sent and the queue must wait for the answer
 * (VideoThumbQueueTask.wake), false when there was nothing to send.
 */
public interface RequestCallback<T> {
    boolean onRequest(T request);
}
