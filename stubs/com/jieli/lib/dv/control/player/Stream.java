// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Receives the frames of a device stream on a thread of its own, from a TCP connection to the device
 * or from UDP datagrams the device pushes to a local port.
 * <p>
 * TCP packets: u8 type, u32 length, u64 time (ms), payload; all big-endian. Types: 0 end of stream,
 * 1 audio (PCM 16-bit LE mono), 2 JPEG, 3 H.264 access unit (Annex B), 4 info (UTF-8 "key=value" lines).
 * A UDP datagram carries a piece of one packet: u8 type, u32 length, u64 time, u32 offset, piece.
 */
public abstract class Stream {
    static final int END = 0, AUDIO = 1, JPEG = 2, H264 = 3, INFO = 4;
    private volatile Closeable channel;
    private int soTimeout = 5000;

    public void setSoTimeout(int timeout) {
        soTimeout = timeout;
        try {
            Closeable ch = channel;
            if (ch instanceof Socket) ((Socket) ch).setSoTimeout(timeout);
            else if (ch instanceof DatagramSocket) ((DatagramSocket) ch).setSoTimeout(timeout);
        } catch (IOException ignored) {
        }
    }

    /** Connects to the device's port and starts receiving. */
    boolean open(final String ip, final int port) {
        close();
        if (ip == null) return false;
        final Socket socket = new Socket();
        // connected on a thread of its own: Android refuses network calls on the main thread
        FutureTask<Void> connect = new FutureTask<>(() -> {
            socket.connect(new InetSocketAddress(ip, port), soTimeout);
            return null;
        });
        new Thread(connect, "connect").start();
        try {
            connect.get();
            socket.setSoTimeout(soTimeout);
            start(socket);
            return true;
        } catch (InterruptedException | ExecutionException | IOException e) {
            closeQuietly(socket);
            return false;
        }
    }

    /** Binds the local UDP port the device pushes to and starts receiving. */
    boolean bind(int port) {
        close();
        try {
            DatagramSocket socket = new DatagramSocket(port);
            socket.setSoTimeout(soTimeout);
            start(socket);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        Closeable ch = channel;
        channel = null;
        if (ch != null) closeQuietly(ch);
    }

    private void start(final Closeable ch) {
        channel = ch;
        Thread t = new Thread(() -> receive(ch), getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
    }

    private void receive(Closeable ch) {
        String error = null;
        try {
            if (ch instanceof Socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(((Socket) ch).getInputStream()));
                while (channel == ch) {
                    int type = in.readUnsignedByte();
                    byte[] data = new byte[in.readInt()];
                    long time = in.readLong();
                    in.readFully(data);
                    if (type == END || channel != ch) break;
                    onPacket(type, time, data);
                }
            } else {
                DatagramSocket socket = (DatagramSocket) ch;
                DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                byte[] data = null;
                int filled = 0;
                while (channel == ch) {
                    socket.receive(packet);
                    ByteBuffer b = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                    int type = b.get() & 0xff, length = b.getInt();
                    long time = b.getLong();
                    int offset = b.getInt();
                    if (offset == 0) {
                        data = new byte[length];
                        filled = 0;
                    }
                    if (data == null || offset != filled || length != data.length) {
                        data = null; // a piece was lost: wait for the next packet
                        continue;
                    }
                    int n = Math.min(b.remaining(), length - filled);
                    b.get(data, filled, n);
                    filled += n;
                    if (filled == length) {
                        if (type == END || channel != ch) break;
                        onPacket(type, time, data);
                        data = null;
                    }
                }
            }
        } catch (EOFException ignored) {
        } catch (IOException e) {
            error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        boolean closedHere = channel != ch;
        if (!closedHere) close();
        onEnd(closedHere ? null : error, closedHere);
    }

    /** One packet, on the receiving thread. */
    abstract void onPacket(int type, long time, byte[] data);

    /** The stream ended: by close() (closedHere), by the device, or by an error (error != null). */
    abstract void onEnd(String error, boolean closedHere);

    static Map<String, String> info(byte[] data) {
        Map<String, String> map = new HashMap<>();
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) map.put(line.substring(0, eq), line.substring(eq + 1));
        }
        return map;
    }

    static int number(Map<String, String> map, String key) {
        try {
            return Integer.parseInt(map.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
