// Device stand-in (stubs/): a plain Java program that plays the Wi-Fi camera for the app, on 127.0.0.1 only.
package devicestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The camera: command link on 127.0.0.1:3333 (line format in DeviceClient: {@code TOPIC OP ERROR k=v&k=v},
 * URL-encoded), HTTP on 127.0.0.1:8080 (GET: SD files by path, /dev_desc.txt, /media_list_0.json and
 * /media_list_1.json, see SdCard; POST/PUT: stores the body as the SD file at that path). Settings live in
 * memory, one param map per topic: a PUT merges its params and the answer carries the topic's params, so
 * later answers follow. Stream topics go to StreamServers. UDP 127.0.0.1:2227: the drone link (UDPClientGPS); the
 * stick frames the app sends are kept, and remote-control frames go back to where the last one came from. Run: {@code java devicestandin.DeviceStandIn [sdDir]}.
 */
public final class DeviceStandIn {
    /** Sent after access is granted, in this order. */
    private static final String[] STATE_TOPICS = {"KEEP_ALIVE_INTERVAL", "UUID", "SD_STATUS", "TF_CAP", "VIDEO_PARAM",
            "PULL_VIDEO_PARAM", "PULL_VIDEO_STATUS", "PHOTO_QUALITY", "WIFI_MODE", "WIFI_RUN_MODE", "VIDEO_CTRL"};
    private static final Map<String, String> NONE = Collections.emptyMap();

    private final SdCard sd;
    private final StreamServers streams;
    private final Map<String, Map<String, String>> settings = new HashMap<>();
    private final Map<String, String> description = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<byte[]> rockerFrames = Collections.synchronizedList(new ArrayList<>());
    private DatagramSocket gps;
    private volatile SocketAddress gpsPeer;
    private volatile boolean refuseAccess, answerKeepAlive = true;
    private ServerSocket commandServer;
    private Thread acceptor, gpsReceiver;
    private HttpServer http;
    private long recordStart;
    private boolean lockRecording;

    private DeviceStandIn(File sdRoot) {
        sd = new SdCard(sdRoot);
        streams = new StreamServers(sdRoot);
        set("KEEP_ALIVE_INTERVAL", "timeout", "12000");
        set("UUID", "uuid", "standin-0001");
        set("SD_STATUS", "online", "1");
        set("VIDEO_PARAM", "w", "640", "h", "480", "format", "0", "fps", "15", "rate", "8000");
        set("PULL_VIDEO_PARAM", "w", "640", "h", "480", "format", "0", "fps", "15", "rate", "8000");
        set("PULL_VIDEO_STATUS", "status", "1");
        set("PHOTO_QUALITY", "qua", "1");
        set("WIFI_MODE", "status", "0");
        set("WIFI_RUN_MODE", "status", "0");
        set("VIDEO_CTRL", "status", "0");
        set("AP_SSID_INFO", "ssid", "wifi_camera_standin", "pwd", "12345678");
        set("FLIGHT_FLIP", "fsd", "0");
        description.put("firmware_version", "1.0.0");
        description.put("product_type", "standin_camera");
        description.put("protocol_version", "1");
        description.put("device_type", "0");
        description.put("net_mode", "0");
        description.put("support_projection", "1");
    }

    public static DeviceStandIn start(File sdRoot) throws IOException {
        sdRoot.mkdirs();
        DeviceStandIn d = new DeviceStandIn(sdRoot);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try {
            d.commandServer = new ServerSocket();
            d.commandServer.setReuseAddress(true);
            d.commandServer.bind(new InetSocketAddress(local, 3333));
            d.http = HttpServer.create(new InetSocketAddress(local, 8080), 0);
            d.http.createContext("/", d::serve);
            d.http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "standin-http")));
            d.http.start();
            d.streams.start();
            d.gps = new DatagramSocket(new InetSocketAddress(local, 2227));
        } catch (IOException e) {
            d.close();
            throw e;
        }
        d.acceptor = daemon(d::accept, "standin-accept");
        d.acceptor.start();
        d.gpsReceiver = daemon(d::receiveGps, "standin-gps");
        d.gpsReceiver.start();
        return d;
    }

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "sdcard");
        start(root);
        System.out.println("Device stand-in: 127.0.0.1:3333 commands, :8080 HTTP, SD card " + root.getAbsolutePath());
        Thread.currentThread().join();
    }

    public void close() {
        try {
            if (commandServer != null) commandServer.close();
        } catch (IOException ignored) {
        }
        if (http != null) http.stop(0);
        if (gps != null) gps.close();
        for (Link l : links) l.close();
        streams.close();
        StreamServers.join(acceptor);
        StreamServers.join(gpsReceiver);
    }

    // ---- test hooks ----

    /** Answers APP_ACCESS with error 1 while on. */
    public void setRefuseAccess(boolean refuse) {
        refuseAccess = refuse;
    }

    /** Leaves CTP_KEEP_ALIVE unanswered while off. */
    public void setAnswerKeepAlive(boolean answer) {
        answerKeepAlive = answer;
    }

    /** Sends a notice of the device's own to every connected app. */
    public void notifyApp(String topic, Map<String, String> params) {
        for (Link l : links) l.send(topic, 0, params);
    }

    /** Changes a setting, e.g. ("SD_STATUS", {online=0}), and tells the apps. */
    public synchronized void update(String topic, Map<String, String> params) {
        state(topic).putAll(params);
        notifyApp(topic, state(topic));
    }

    public synchronized Map<String, String> settings(String topic) {
        return new HashMap<>(state(topic));
    }

    /** The keys of /dev_desc.txt; may be changed before the app connects. */
    public Map<String, String> description() {
        return description;
    }

    /** Every command line received, as sent. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** Records a video of that many seconds now and tells the apps (VIDEO_FINISH). */
    public synchronized File addVideo(int camera, int seconds) throws IOException {
        File f = recordVideo(camera, seconds, System.currentTimeMillis() - seconds * 1000L, false);
        notifyApp("VIDEO_FINISH", map("desc", sd.describe(f)));
        return f;
    }

    /** Takes a photo and tells the apps (PHOTO_CTRL). */
    public synchronized File addPhoto(int camera) throws IOException {
        File f = takePhoto(camera);
        notifyApp("PHOTO_CTRL", map("desc", sd.describe(f)));
        return f;
    }

    /** Voice bytes the app has sent to the talk port. */
    public long talkBytes() {
        return streams.getTalkBytes();
    }

    /** JPEG frames the app has projected to port 2230. */
    public long projectedFrames() {
        return streams.getProjectedFrames();
    }

    /** The last JPEG the app projected, or null. */
    public byte[] lastProjectedFrame() {
        return streams.getLastProjectedFrame();
    }

    /** The last 1000 stick frames received on UDP 2227, oldest first. */
    public List<byte[]> rockerFrames() {
        synchronized (rockerFrames) {
            return new ArrayList<>(rockerFrames);
        }
    }

    /** Sends a remote-control frame to the app's UDP link (after the app has sent one frame). */
    public void sendRemote(byte[] frame) throws IOException {
        gps.send(new DatagramPacket(frame, frame.length, gpsPeer));
    }

    private void receiveGps() {
        byte[] buf = new byte[1024];
        while (!gps.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                gps.receive(p);
                gpsPeer = p.getSocketAddress();
                rockerFrames.add(Arrays.copyOf(p.getData(), p.getLength()));
                if (rockerFrames.size() > 1000) rockerFrames.remove(0);
            } catch (IOException ignored) {
            }
        }
    }

    // ---- command link ----

    private void accept() {
        while (!commandServer.isClosed()) {
            try {
                Link l = new Link(commandServer.accept());
                links.add(l);
                daemon(l::read, "standin-link").start();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void handle(Link link, String topic, String op, Map<String, String> p) throws IOException {
        boolean put = "PUT".equals(op);
        boolean sdOnline = "1".equals(state("SD_STATUS").get("online"));
        switch (topic) {
            case "APP_ACCESS":
                if (refuseAccess) {
                    link.send(topic, 1, NONE);
                } else {
                    link.send(topic, 0, NONE);
                    for (String t : STATE_TOPICS) link.send(t, 0, state(t));
                }
                return;
            case "CTP_KEEP_ALIVE":
                if (answerKeepAlive) link.send(topic, 0, NONE);
                return;
            case "FORWARD_MEDIA_FILES_LIST":
            case "BEHIND_MEDIA_FILES_LIST":
                int camera = topic.startsWith("BEHIND") ? 1 : 0;
                boolean any = sdOnline && !sd.files(camera).isEmpty();
                link.send(topic, 0, map("type", any ? "1" : "0", "path", "/media_list_" + camera + ".json"));
                return;
            case "FILES_DELETE":
                for (String path : p.getOrDefault("path", "").split("\n")) {
                    link.send(topic, sd.delete(path) ? 0 : 11, map("path", path));
                }
                return;
            case "FILE_LOCK":
                String path = p.get("path");
                link.send(topic, path != null && sd.lock(path, "1".equals(p.get("status"))) ? 0 : 11, p);
                return;
            case "PHOTO_CTRL":
                if (!sdOnline) link.send(topic, 2, NONE);
                else link.send(topic, 0, map("desc", sd.describe(takePhoto(0))));
                return;
            case "VIDEO_CTRL":
                boolean recording = recordStart != 0;
                if (put && !sdOnline) {
                    link.send(topic, 2, NONE);
                    return;
                }
                if (put && "1".equals(p.get("status")) && !recording) {
                    recordStart = System.currentTimeMillis();
                    lockRecording = false;
                } else if (put && "0".equals(p.get("status")) && recording) {
                    int seconds = (int) Math.max(1, (System.currentTimeMillis() - recordStart + 999) / 1000);
                    File f = recordVideo(0, seconds, recordStart, lockRecording);
                    recordStart = 0;
                    state(topic).put("status", "0");
                    link.send(topic, 0, state(topic));
                    notifyApp("VIDEO_FINISH", map("status", "0", "desc", sd.describe(f)));
                    return;
                }
                state(topic).put("status", recordStart != 0 ? "1" : "0");
                link.send(topic, 0, state(topic));
                return;
            case "VIDEO_CYC_SAVEFILE":
                lockRecording |= recordStart != 0;
                link.send(topic, 0, map("status", recordStart != 0 ? "1" : "0"));
                return;
            case "AP_SSID_INFO":
                if (put) {
                    state(topic).put("ssid", p.get("ssid"));
                    state(topic).put("pwd", p.get("pwd"));
                }
                link.send(topic, 0, state(topic));
                if (put && "1".equals(p.get("status"))) {
                    for (Link l : links) l.close(); // the access point restarts with the new account
                }
                return;
            case "FLIGHT_FLIP":
                if (put) state(topic).put("fsd", p.get("FLIP_VALUE"));
                link.send(topic, 0, state(topic));
                return;
            case "OPEN_PULL_RT_STREAM":
                if (!"1".equals(state("PULL_VIDEO_STATUS").get("status"))) {
                    link.send(topic, 16, NONE);
                    return;
                }
                break;
            default:
                break;
        }
        Map<String, String> answer = streams.onCommand(topic, p);
        if (answer != null) {
            link.send(topic, 0, answer);
            return;
        }
        if (put) state(topic).putAll(p);
        link.send(topic, 0, state(topic));
        if (put && "WIFI_MODE".equals(topic)) { // the access point now runs in that mode
            state("WIFI_RUN_MODE").put("status", p.get("status"));
            link.send("WIFI_RUN_MODE", 0, state("WIFI_RUN_MODE"));
        }
    }

    private Map<String, String> state(String topic) {
        if ("TF_CAP".equals(topic)) {
            return map("left", String.valueOf(sd.root.getUsableSpace() >> 20),
                    "total", String.valueOf(sd.root.getTotalSpace() >> 20));
        }
        return settings.computeIfAbsent(topic, t -> new LinkedHashMap<>());
    }

    private void set(String topic, String... keyValues) {
        state(topic).putAll(map(keyValues));
    }

    private File takePhoto(int camera) throws IOException {
        Map<String, String> v = state(camera == 1 ? "PULL_VIDEO_PARAM" : "VIDEO_PARAM");
        return sd.addPhoto(camera, Integer.parseInt(v.get("w")), Integer.parseInt(v.get("h")));
    }

    private File recordVideo(int camera, int seconds, long start, boolean lock) throws IOException {
        Map<String, String> v = state(camera == 1 ? "PULL_VIDEO_PARAM" : "VIDEO_PARAM");
        return sd.addVideo(camera, Integer.parseInt(v.get("w")), Integer.parseInt(v.get("h")),
                Integer.parseInt(v.get("fps")), seconds, start, lock);
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** One app connected to the command port. */
    private final class Link {
        private final Socket socket;

        Link(Socket socket) {
            this.socket = socket;
        }

        void read() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    commands.add(line);
                    String[] f = line.split(" ", 4);
                    if (f.length < 2) continue;
                    Map<String, String> params = new LinkedHashMap<>();
                    if (f.length == 4 && !f[3].isEmpty()) {
                        for (String pair : f[3].split("&")) {
                            int eq = pair.indexOf('=');
                            if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                        }
                    }
                    try {
                        handle(this, f[0], f[1], params);
                    } catch (IOException e) { // a file the device could not write
                        send(f[0], 11, NONE);
                    }
                }
            } catch (IOException ignored) {
            }
            close();
        }

        synchronized void send(String topic, int error, Map<String, String> params) {
            StringBuilder sb = new StringBuilder(topic).append(" NOTIFY ").append(error).append(' ');
            String sep = "";
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
                sep = "&";
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = null;
        File file = null;
        int code = 200;
        if ("POST".equals(method) || "PUT".equals(method)) {
            File target = sd.resolve(path);
            if (target == null || target.equals(sd.root)) {
                code = 403;
            } else {
                target.getParentFile().mkdirs();
                Files.copy(ex.getRequestBody(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                body = "OK".getBytes(StandardCharsets.UTF_8);
            }
        } else if ("/dev_desc.txt".equals(path)) {
            body = descriptionJson().getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/media_list_[01]\\.json")) {
            body = sd.listJson(path.charAt(12) - '0').getBytes(StandardCharsets.UTF_8);
        } else {
            file = sd.resolve(path);
            if (file == null || !file.isFile()) {
                file = null;
                code = 404;
            }
        }
        String type = URLConnection.guessContentTypeFromName(path);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        long length = file != null ? file.length() : body != null ? body.length : 0;
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            if (file != null) Files.copy(file.toPath(), out);
            else if (body != null) out.write(body);
        }
    }

    /** /dev_desc.txt: one JSON object of strings, e.g. {"firmware_version":"1.0.0","net_mode":"0",...}. */
    private String descriptionJson() {
        StringBuilder sb = new StringBuilder("{");
        synchronized (description) {
            for (Map.Entry<String, String> e : description.entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
            }
        }
        return sb.append('}').toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
