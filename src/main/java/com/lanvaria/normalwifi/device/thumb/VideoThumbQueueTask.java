package com.lanvaria.normalwifi.device.thumb;

import com.lanvaria.normalwifi.util.Dbug;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands queued requests to the callback one at a time. After a request is sent the task waits
 * until wake() (the device finished sending) or WAIT_TIMEOUT, so one lost answer does not stall
 * the queue.
 */
public class VideoThumbQueueTask extends Thread {
    private static final long WAIT_TIMEOUT = 10 * 1000;
    private final String tag = getClass().getSimpleName();
    private final LinkedBlockingQueue<ThumbRequest> queue = new LinkedBlockingQueue<>();
    private final RequestCallback<ThumbRequest> callback;
    private final Object lock = new Object();
    private volatile boolean isRunning;
    private boolean waiting;

    public VideoThumbQueueTask(RequestCallback<ThumbRequest> callback) {
        super("VideoThumbQueueTask");
        this.callback = callback;
        setDaemon(true);
    }

    @Override
    public synchronized void start() {
        isRunning = true;
        super.start();
    }

    public void add(ThumbRequest request) {
        if (request != null) queue.offer(request);
    }

    /**
     * Ends the wait for the current request, so the next one runs.
     */
    public void wake() {
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void stopRunning() {
        isRunning = false;
        queue.clear();
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (isRunning) {
                ThumbRequest request = queue.take();
                // Set before sending: the answer can come back before onRequest returns.
                synchronized (lock) {
                    waiting = true;
                }
                boolean sent = callback.onRequest(request);
                synchronized (lock) {
                    long end = System.currentTimeMillis() + WAIT_TIMEOUT;
                    long left;
                    while (sent && waiting && isRunning && (left = end - System.currentTimeMillis()) > 0) {
                        lock.wait(left);
                    }
                    if (waiting && sent) Dbug.w(tag, "No answer, next request");
                    waiting = false;
                }
            }
        } catch (InterruptedException e) {
            Dbug.i(tag, "stopped");
        }
        isRunning = false;
    }
}
