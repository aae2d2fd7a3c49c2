/*
 * Runs a keep-alive loop on its own thread that stays idle until setPeriodAndTimeout gives it a
 * period, then sends a PUT for each period. resetTimeoutCount, called when the device answers,
 * keeps the count of unanswered sends below the limit. stopRunning ends the loop by interrupting
 * the wait.
 */
package com.lanvaria.normalwifi.task;

import android.content.Context;
import android.content.Intent;

import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;

/**
 * Sends CTP_KEEP_ALIVE to the device once a period. Each device keep-alive resets the count of
 * unanswered ones; when it reaches the timeout count, heartbeat_timeout is broadcast and the task
 * ends.
 */
public class HeartbeatTask extends Thread {
    private final String tag = getClass().getSimpleName();
    private final Context mContext;
    private final Object lock = new Object();
    private volatile boolean isRunning = true;
    /**
     * Milliseconds; 0 until setPeriodAndTimeout, and the task waits for it.
     */
    private volatile long period;
    /**
     * Unanswered keep-alives allowed before the timeout broadcast; 6 until setPeriodAndTimeout.
     */
    private volatile int timeout = 6;
    private volatile int timeoutCount;

    public HeartbeatTask(Context context) {
        super("HeartbeatTask");
        mContext = context;
    }

    /**
     * The notify ends the current wait, so a new period takes effect at once and a keep-alive goes
     * out immediately.
     */
    public void setPeriodAndTimeout(int period, int timeout) {
        this.period = period;
        this.timeout = timeout;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void resetTimeoutCount() {
        timeoutCount = 0;
    }

    public void stopRunning() {
        isRunning = false;
        interrupt();
    }

    @Override
    public void run() {
        while (isRunning) {
            synchronized (lock) {
                try {
                    // With period 0, wait(0) blocks until setPeriodAndTimeout notifies or
                    // stopRunning interrupts.
                    lock.wait(period);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // A wake-up while the period is still 0 sends nothing.
            if (!isRunning || period == 0) continue;
            // With timeout 6 and no answers, six sends raise the count from 0 to 6, and the
            // seventh wake-up broadcasts instead of sending.
            if (timeoutCount >= timeout) {
                Dbug.e(tag, "Heartbeat timeout: " + timeoutCount + " keep-alives unanswered");
                mContext.sendBroadcast(new Intent("com.lanvaria_heartbeat_timeout"));
                break;
            }
            timeoutCount++;
            SettingCmd cmd = new SettingCmd();
            cmd.setTopic("CTP_KEEP_ALIVE");
            cmd.setOperation("PUT");
            ClientManager.getClient().tryToPut(cmd, null);
        }
        // Also cleared when the loop ends by break on timeout or interrupt.
        isRunning = false;
    }
}
