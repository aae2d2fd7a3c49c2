// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.utils.ClientContext;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's live picture: create(port, ip) connects to the device (TCP), create(port) takes what
 * the device pushes to that local UDP port. Frames go to each IPlayerListener on the receiving thread,
 * and once configure(videoPort, audioPort) is called also as RTP to those ports on 127.0.0.1:
 * JPEG as payload type 26 (RFC 2435), H.264 as 96 (RFC 6184), audio as 97 (L16, mono).
 */
public class RealtimeStream extends Stream {
    private static final int MTU = 1400;
    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean receiving, started;
    private boolean deviceTimestamp;
    private int width, height, frameRate = 30, sampleRate = 8000;
    private volatile int rtpVideoPort, rtpAudioPort;
    private DatagramSocket rtp;
    private int videoSeq, audioSeq;
    private long frames, samples;
    private final byte[] packet = new byte[MTU + 40];

    public boolean create(int port) {
        reset();
        return bind(port);
    }

    public boolean create(int port, String ip) {
        reset();
        return open(ip, port);
    }

    private void reset() {
        receiving = started = false;
        frames = samples = 0;
    }

    public void useDeviceTimestamp(boolean use) {
        deviceTimestamp = use;
    }

    public void configure(int rtpVideoPort, int rtpAudioPort) {
        this.rtpVideoPort = rtpVideoPort;
        this.rtpAudioPort = rtpAudioPort;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        if (frameRate > 0) this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        if (sampleRate > 0) this.sampleRate = sampleRate;
    }

    /** True from the first frame until the stream stops. */
    public boolean isReceiving() {
        return receiving;
    }

    public void registerStreamListener(OnRealTimeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterStreamListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    @Override
    void onPacket(int type, long time, byte[] data) {
        long timeMs = deviceTimestamp ? time : System.currentTimeMillis();
        if (type == AUDIO) {
            long ts = deviceTimestamp ? time * sampleRate / 1000 : samples;
            samples += data.length / 2;
            for (OnRealTimeListener l : listeners) {
                if (l instanceof IPlayerListener) ((IPlayerListener) l).onAudio(type, 0, data, timeMs, ts);
            }
            if (rtpAudioPort > 0) rtpAudio(data, ts);
        } else if (type == JPEG || type == H264) {
            if (!started) {
                receiving = started = true;
                state(2);
            }
            long ts = deviceTimestamp ? time * 90 : frames * 90000 / frameRate;
            frames++;
            for (OnRealTimeListener l : listeners) {
                if (l instanceof IPlayerListener) ((IPlayerListener) l).onVideo(type, type == H264 ? 1 : 0, data, timeMs, ts);
            }
            if (rtpVideoPort > 0) {
                if (type == H264) rtpH264(data, ts);
                else rtpJpeg(data, ts);
            }
        }
    }

    @Override
    public void close() {
        receiving = false;
        super.close();
    }

    @Override
    void onEnd(final String error, boolean closedHere) {
        boolean wasStarted = started;
        receiving = started = false;
        if (error != null) {
            ClientContext.post(() -> {
                for (OnRealTimeListener l : listeners) l.onError(-1, error);
            });
        }
        if (wasStarted || !closedHere) state(5);
    }

    private void state(final int state) {
        ClientContext.post(() -> {
            for (OnRealTimeListener l : listeners) l.onStateChanged(state);
        });
    }

    private void rtpH264(byte[] f, long ts) {
        for (int s = nalStart(f, 0); s >= 0; ) {
            int next = nalStart(f, s), end = next < 0 ? f.length : next - 3;
            while (end > s && f[end - 1] == 0) end--;
            if (end - s <= MTU) {
                send(rtpVideoPort, 96, next < 0, ts, f, s, end - s);
            } else { // FU-A
                for (int p = s + 1; p < end; p += MTU) {
                    int n = Math.min(MTU, end - p);
                    boolean lastPiece = p + n == end;
                    send(rtpVideoPort, 96, next < 0 && lastPiece, ts, f, p, n, (byte) ((f[s] & 0xe0) | 28),
                            (byte) ((p == s + 1 ? 0x80 : 0) | (lastPiece ? 0x40 : 0) | (f[s] & 0x1f)));
                }
            }
            s = next;
        }
    }

    private static int nalStart(byte[] f, int from) {
        for (int i = from; i + 2 < f.length; i++) {
            if (f[i] == 0 && f[i + 1] == 0 && f[i + 2] == 1) return i + 3;
        }
        return -1;
    }

    private void rtpJpeg(byte[] f, long ts) {
        byte[] tables = new byte[128];
        int count = 0, type = 1, w = width, h = height, scan = -1;
        for (int i = 2; scan < 0; ) {
            if (i + 4 > f.length || (f[i] & 0xff) != 0xff) return;
            int marker = f[i + 1] & 0xff, len = (f[i + 2] & 0xff) << 8 | f[i + 3] & 0xff;
            if (marker == 0xdb) {
                for (int p = i + 4; p + 65 <= i + 2 + len && count < 2; p += 65) {
                    System.arraycopy(f, p + 1, tables, 64 * count++, 64);
                }
            } else if (marker == 0xc0) {
                h = (f[i + 5] & 0xff) << 8 | f[i + 6] & 0xff;
                w = (f[i + 7] & 0xff) << 8 | f[i + 8] & 0xff;
                type = (f[i + 11] & 0xff) == 0x21 ? 0 : 1;
            } else if (marker == 0xda) {
                scan = i + 2 + len;
            }
            i += 2 + len;
        }
        int end = f.length >= 2 && (f[f.length - 2] & 0xff) == 0xff && (f[f.length - 1] & 0xff) == 0xd9 ? f.length - 2 : f.length;
        for (int p = scan; p < end; ) {
            boolean first = p == scan;
            int n = Math.min(MTU - (first ? 4 + 64 * count : 0), end - p), off = p - scan;
            byte[] head = new byte[first ? 12 + 64 * count : 8];
            head[1] = (byte) (off >> 16);
            head[2] = (byte) (off >> 8);
            head[3] = (byte) off;
            head[4] = (byte) type;
            head[5] = (byte) 255;
            head[6] = (byte) (w / 8);
            head[7] = (byte) (h / 8);
            if (first) {
                head[11] = (byte) (64 * count);
                head[10] = (byte) (64 * count >> 8);
                System.arraycopy(tables, 0, head, 12, 64 * count);
            }
            p += n;
            send(rtpVideoPort, 26, p == end, ts, f, p - n, n, head);
        }
    }

    private void rtpAudio(byte[] pcm, long ts) {
        for (int p = 0; p + 1 < pcm.length; p += MTU) {
            int n = Math.min(MTU, pcm.length - p) & ~1;
            byte[] be = new byte[n];
            for (int i = 0; i < n; i += 2) {
                be[i] = pcm[p + i + 1];
                be[i + 1] = pcm[p + i];
            }
            send(rtpAudioPort, 97, true, ts + p / 2, be, 0, n);
        }
    }

    private void send(int port, int payloadType, boolean marker, long ts, byte[] data, int off, int len, byte... head) {
        try {
            if (rtp == null) rtp = new DatagramSocket();
            int seq = port == rtpAudioPort ? audioSeq++ : videoSeq++;
            byte[] p = packet;
            p[0] = (byte) 0x80;
            p[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
            p[2] = (byte) (seq >> 8);
            p[3] = (byte) seq;
            for (int i = 0; i < 4; i++) {
                p[4 + i] = (byte) (ts >> (24 - 8 * i));
                p[8 + i] = (byte) (0x4a4c0000 + payloadType >> (24 - 8 * i));
            }
            System.arraycopy(head, 0, p, 12, head.length);
            System.arraycopy(data, off, p, 12 + head.length, len);
            rtp.send(new DatagramPacket(p, 12 + head.length + len, InetAddress.getLoopbackAddress(), port));
        } catch (IOException ignored) {
            // nobody listens on the RTP port
        }
    }
}
