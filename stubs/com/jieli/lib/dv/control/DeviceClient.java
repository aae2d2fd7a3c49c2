// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.ClientContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The command link to the device (TCP, port given to create).
 * <p>
 * Wire format, both ways: one UTF-8 line per message, four fields split by single spaces:
 * {@code TOPIC OPERATION ERROR PARAMS}. OPERATION is PUT or GET from the app, NOTIFY from the device;
 * ERROR is 0 from the app and the error type in answers (0 = ok); PARAMS is
 * {@code key=value&key=value} with keys and values URL-encoded (UTF-8), and may be empty, e.g.
 * {@code OPEN_RT_STREAM PUT 0 format=1&w=640&h=480&fps=30} and
 * {@code OPEN_RT_STREAM NOTIFY 0 format=1&w=640&h=480&fps=30&rate=8000}.
 * The device answers each command with the same topic; a list of paths is one value joined by "\n".
 * <p>
 * Request params of the stream-related commands (answered by the device's stream side):
 * <ul>
 * <li>tryToOpenRTStream: OPEN_RT_STREAM (camera 0) / OPEN_PULL_RT_STREAM (camera 1) PUT
 *     format (0 JPEG, 1 H.264), w, h, fps; the answer must carry format, w, h, fps, rate.</li>
 * <li>tryToCloseRTStream: CLOSE_RT_STREAM / CLOSE_PULL_RT_STREAM PUT status=1; answer status ("1" = closed).</li>
 * <li>tryToRTIntercom: RT_TALK_CTL PUT status (1 open, 0 close); answer status.</li>
 * <li>tryToStreamingPush: NET_SCR PUT status (1/0), w, h, fps; answer status. Opening it also opens a TCP
 *     connection to the device's projection port (2230), closed when it is turned off: sendProjectionFrame
 *     writes the phone's JPEGs there as packets player.Stream reads (u8 type 2, u32 length, u64 time ms, payload).</li>
 * <li>tryToStartPlayback: TIME_AXIS_PLAY PUT path, offset (as the app's FileInfo gives it).</li>
 * <li>tryToChangePlaybackState: PLAYBACK_CTRL PUT status (2 = stop).</li>
 * <li>tryToRequestVideoCover: MULTI_COVER_FIGURE PUT path (paths joined by "\n"); answer status
 *     ("0" = frames ready on the thumbnail port, other = done).</li>
 * <li>tryToRequestVideoContentThumbnail: THUMBNAILS PUT path, offset, interval (ms), num; answer as above.</li>
 * </ul>
 */
public class DeviceClient {
    private static final int PROJECTION_PORT = 2230;
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor sender = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "DeviceClient-send");
        t.setDaemon(true);
        return t;
    });
    private volatile Socket socket;
    private volatile int state = -1;
    private volatile String address;
    private int generation;
    private final AtomicReference<byte[]> projectionFrame = new AtomicReference<>();
    private Socket projection; // on the sender thread only
    private long projectionStart;

    public DeviceClient() {
        sender.allowCoreThreadTimeOut(true);
    }

    public void create(final String ip, final int port) {
        final int gen;
        synchronized (this) {
            if (state == 0 || state == 2) return;
            address = ip;
            gen = ++generation;
            setState(2);
        }
        sender.execute(() -> {
            Socket s = new Socket();
            int failure = 0;
            try {
                s.connect(new InetSocketAddress(ip, port), 5000);
            } catch (SocketTimeoutException e) {
                failure = 3;
            } catch (IOException e) {
                failure = 4;
            }
            synchronized (this) {
                if (gen != generation) {
                    closeQuietly(s);
                } else if (failure != 0) {
                    setState(failure);
                } else {
                    socket = s;
                    setState(0);
                    Thread reader = new Thread(() -> read(s), "DeviceClient-read");
                    reader.setDaemon(true);
                    reader.start();
                }
            }
        });
    }

    public synchronized void close() {
        generation++;
        Socket s = socket;
        socket = null;
        if (s != null) closeQuietly(s);
        if (state == 0 || state == 2) setState(-1);
    }

    public boolean isConnected() {
        return state == 0;
    }

    public int getState() {
        return state;
    }

    /** The device address given to create. */
    public String getAddress() {
        return address;
    }

    /** The address of the connected device, or null when not connected. */
    public String getConnectedIP() {
        Socket s = socket;
        return s == null ? null : s.getInetAddress().getHostAddress();
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (!notifyListeners.contains(listener)) notifyListeners.add(listener);
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public void unregisterConnectStateListener(OnConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    public void tryToPut(SettingCmd cmd, SendResponse response) {
        send(cmd, response);
    }

    public void tryToGet(RequestCmd cmd, SendResponse response) {
        send(cmd, response);
    }

    public void tryToAccessDevice(String appVersion, SendResponse response) {
        put("APP_ACCESS", response, "ver", appVersion);
    }

    public void tryToSyncDevDate(String date, SendResponse response) {
        put("DATE_TIME", response, "date", date);
    }

    public void tryToSetTimeWatermark(boolean on, SendResponse response) {
        put("VIDEO_DATE", response, "dat", flag(on));
    }

    public void tryToSetPhotoQuality(int quality, SendResponse response) {
        put("PHOTO_QUALITY", response, "qua", String.valueOf(quality));
    }

    public void tryToSetLanguage(String code, SendResponse response) {
        put("LANGUAGE", response, "lag", code);
    }

    public void tryToRequestApInfo(SendResponse response) {
        get("AP_SSID_INFO", response);
    }

    public void tryToSetApAccount(String ssid, String pwd, boolean immediately, SendResponse response) {
        put("AP_SSID_INFO", response, "ssid", ssid, "pwd", pwd, "status", flag(immediately));
    }

    public void tryToSetWiFiMode(String mode, SendResponse response) {
        put("WIFI_MODE", response, "status", mode);
    }

    public void tryToTakePhoto(SendResponse response) {
        put("PHOTO_CTRL", response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        put("VIDEO_CTRL", response, "status", flag(start));
    }

    public void tryToRequestRecordState(SendResponse response) {
        get("VIDEO_CTRL", response);
    }

    public void tryToRTIntercom(boolean open, SendResponse response) {
        put("RT_TALK_CTL", response, "status", flag(open));
    }

    public void tryToStreamingPush(boolean open, int width, int height, int fps, SendResponse response) {
        put("NET_SCR", response, "status", flag(open), "w", String.valueOf(width), "h", String.valueOf(height),
                "fps", String.valueOf(fps));
        sender.execute(() -> {
            if (projection != null) closeQuietly(projection);
            projection = null;
            if (!open) return;
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(address, PROJECTION_PORT), 3000);
                projection = s;
                projectionStart = System.currentTimeMillis();
            } catch (IOException e) {
                closeQuietly(s);
            }
        });
    }

    /** A JPEG of the phone's picture to the open projection; one the link has not taken yet gives way to it. */
    public void sendProjectionFrame(byte[] jpeg) {
        if (projectionFrame.getAndSet(jpeg) != null) return;
        sender.execute(() -> {
            byte[] frame = projectionFrame.getAndSet(null);
            if (projection == null) return;
            try {
                projection.getOutputStream().write(ByteBuffer.allocate(13 + frame.length).put((byte) 2)
                        .putInt(frame.length).putLong(System.currentTimeMillis() - projectionStart).put(frame).array());
            } catch (IOException e) {
                closeQuietly(projection);
                projection = null;
            }
        });
    }

    public void tryToRequestMediaFiles(int cameraType, SendResponse response) {
        get(cameraType == 1 ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", response);
    }

    public void tryToDeleteFile(List<String> paths, SendResponse response) {
        put("FILES_DELETE", response, "path", String.join("\n", paths));
    }

    public void tryToFileLock(String path, boolean lock, SendResponse response) {
        put("FILE_LOCK", response, "path", path, "status", flag(lock));
    }

    public void tryToOpenRTStream(int cameraType, int format, int width, int height, int fps, SendResponse response) {
        put(cameraType == 1 ? "OPEN_PULL_RT_STREAM" : "OPEN_RT_STREAM", response, "format", String.valueOf(format),
                "w", String.valueOf(width), "h", String.valueOf(height), "fps", String.valueOf(fps));
    }

    public void tryToCloseRTStream(int cameraType, SendResponse response) {
        put(cameraType == 1 ? "CLOSE_PULL_RT_STREAM" : "CLOSE_RT_STREAM", response, "status", "1");
    }

    public void tryToStartPlayback(String path, int offset, SendResponse response) {
        put("TIME_AXIS_PLAY", response, "path", path, "offset", String.valueOf(offset));
    }

    public void tryToChangePlaybackState(int state, SendResponse response) {
        put("PLAYBACK_CTRL", response, "status", String.valueOf(state));
    }

    public void tryToRequestVideoCover(List<String> paths, SendResponse response) {
        put("MULTI_COVER_FIGURE", response, "path", String.join("\n", paths));
    }

    public void tryToRequestVideoContentThumbnail(String path, int offset, int interval, int num, SendResponse response) {
        put("THUMBNAILS", response, "path", path, "offset", String.valueOf(offset),
                "interval", String.valueOf(interval), "num", String.valueOf(num));
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private void get(String topic, SendResponse response) {
        RequestCmd cmd = new RequestCmd();
        cmd.setTopic(topic);
        send(cmd, response);
    }

    private void put(String topic, SendResponse response, String... keyValues) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setOperation("PUT");
        for (int i = 0; i + 1 < keyValues.length; i += 2) cmd.setParams(keyValues[i], keyValues[i + 1]);
        send(cmd, response);
    }

    private void send(final CmdInfo cmd, final SendResponse response) {
        final String line = encode(cmd);
        sender.execute(() -> {
            Socket s = socket;
            int code = -1;
            if (s != null) {
                try {
                    // One stream for the write and the flush: a device that answers and drops the
                    // link at once (an access-point restart) has still received the line.
                    OutputStream out = s.getOutputStream();
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    code = 1;
                } catch (IOException e) {
                    code = -2;
                }
            }
            final int result = code;
            if (response != null) ClientContext.post(() -> response.onResponse(result));
        });
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                final NotifyInfo info = decode(line);
                if (info == null) continue;
                ClientContext.post(() -> {
                    for (OnNotifyListener l : notifyListeners) l.onNotify(info);
                });
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            if (socket == s) {
                socket = null;
                generation++;
                closeQuietly(s);
                setState(1);
            }
        }
    }

    private void setState(final int newState) {
        state = newState;
        ClientContext.post(() -> {
            for (OnConnectStateListener l : stateListeners) l.onStateChanged(newState);
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static String encode(CmdInfo cmd) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cmd.getParams().entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(url(e.getKey())).append('=').append(url(e.getValue()));
        }
        return cmd.getTopic() + " " + cmd.getOperation() + " 0 " + sb + "\n";
    }

    private static NotifyInfo decode(String line) {
        String[] f = line.split(" ", 4);
        if (f.length < 3) return null;
        Map<String, String> params = new LinkedHashMap<>();
        if (f.length == 4 && !f[3].isEmpty()) {
            for (String pair : f[3].split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(unurl(pair.substring(0, eq)), unurl(pair.substring(eq + 1)));
            }
        }
        try {
            return new NotifyInfo(f[0], Integer.parseInt(f[2]), params);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String url(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unurl(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
