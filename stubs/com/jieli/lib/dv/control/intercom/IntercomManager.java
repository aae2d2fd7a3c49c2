// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.intercom;

import com.jieli.lib.dv.control.projection.OnSendStateListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Voice to the device while RT_TALK_CTL is on: the PCM given to send() goes, as it is, over a TCP
 * connection to the device's talk port (2228), from a thread of its own.
 */
public class IntercomManager {
    static final int TALK_PORT = 2228;
    private static IntercomManager instance;
    private final String address;
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile OnSendStateListener listener;
    private volatile Thread sender;

    private IntercomManager(String address) {
        this.address = address;
    }

    public static synchronized IntercomManager getInstance(String address) {
        if (instance == null || !Objects.equals(instance.address, address)) {
            if (instance != null) instance.closeClient();
            instance = new IntercomManager(address);
        }
        return instance;
    }

    public void setOnSendStateListener(OnSendStateListener listener) {
        this.listener = listener;
    }

    public synchronized void initSendThread() {
        if (sender != null) return;
        queue.clear();
        Thread t = new Thread(this::sendLoop, "Intercom");
        t.setDaemon(true);
        sender = t;
        t.start();
    }

    public void send(byte[] data) {
        if (sender != null && data != null) queue.offer(data);
    }

    public synchronized void stopSendDataThread() {
        Thread t = sender;
        sender = null;
        if (t != null) t.interrupt();
    }

    public void closeClient() {
        stopSendDataThread();
        synchronized (IntercomManager.class) {
            if (instance == this) instance = null;
        }
    }

    private void sendLoop() {
        Thread self = Thread.currentThread();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, TALK_PORT), 3000);
            OutputStream out = socket.getOutputStream();
            while (sender == self) {
                byte[] data = queue.poll(200, TimeUnit.MILLISECONDS);
                if (data != null) out.write(data);
            }
        } catch (InterruptedException ignored) {
        } catch (IOException e) {
            if (sender == self) {
                synchronized (this) {
                    if (sender == self) sender = null;
                }
                OnSendStateListener l = listener;
                if (l != null) l.onState(-1, e.getMessage());
            }
        }
    }
}
