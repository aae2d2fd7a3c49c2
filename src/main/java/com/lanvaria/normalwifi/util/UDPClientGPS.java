package com.lanvaria.normalwifi.util;

import com.lanvaria.normalwifi.interfaces.IGpsListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The drone's UDP link to the connected device (the address the command client was created with),
 * device port 2227, the free one in the device's
 * 2223-2229 stream range. The frame given to setRockerData goes out at the next tick of the period
 * given to startGpsUdp: once, or on every tick while update is set. Frames the device sends back
 * reach the listener on the main thread.
 */
public class UDPClientGPS {
    public static final int DEVICE_PORT = 2227;
    private static UDPClientGPS instance;
    private volatile IGpsListener mListener;
    private DatagramSocket mSocket;
    private final AtomicReference<byte[]> rockerData = new AtomicReference<>();
    private volatile boolean isUpdate, isPaused;
    private volatile int period = 20;

    public static synchronized UDPClientGPS getInstance() {
        if (instance == null) {
            instance = new UDPClientGPS();
        }
        return instance;
    }

    public void registerGpsUdpListener(IGpsListener listener) {
        mListener = listener;
    }

    public void releaseListener() {
        mListener = null;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public void setRockerData(byte[] data) {
        rockerData.set(data);
    }

    /**
     * (Re)opens the link to the device's current address; period is in ms. A frame left from the
     * last link is dropped.
     */
    public synchronized void startGpsUdp(int period) {
        this.period = period;
        closeGpsUdp();
        rockerData.set(null);
        try {
            mSocket = new DatagramSocket();
        } catch (IOException e) {
            onError(e);
            return;
        }
        final DatagramSocket socket = mSocket;
        final String ip = ClientManager.getClient().getAddress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(socket, ip);
            }
        }, "UDPClientGPS-send").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(socket);
            }
        }, "UDPClientGPS-receive").start();
    }

    /**
     * Sending stops while the device is gone; resume starts it again.
     */
    public void disconnectGpsUdp() {
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    public synchronized void closeGpsUdp() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    private void send(DatagramSocket socket, String ip) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            while (!socket.isClosed()) {
                byte[] data = isUpdate ? rockerData.get() : rockerData.getAndSet(null);
                if (data != null && !isPaused) {
                    socket.send(new DatagramPacket(data, data.length, address, DEVICE_PORT));
                }
                Thread.sleep(period);
            }
        } catch (IOException e) {
            if (!socket.isClosed()) onError(e);
        } catch (InterruptedException ignored) {
        }
    }

    private void receive(DatagramSocket socket) {
        byte[] buf = new byte[1024];
        try {
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                final byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        IGpsListener listener = mListener;
                        if (listener != null) listener.onGpsResult(frame);
                    }
                });
            }
        } catch (IOException e) {
            if (!socket.isClosed()) onError(e);
        }
    }

    private void onError(final IOException e) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                IGpsListener listener = mListener;
                if (listener != null) listener.onError(-1, String.valueOf(e.getMessage()));
            }
        });
    }
}
