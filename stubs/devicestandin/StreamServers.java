// Part of the device stand-in (stubs/): the device's stream side, on 127.0.0.1 only.
package devicestandin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Ports: 2229 live (TCP; the phone connects, then gets the frames of the stream OPEN_RT_STREAM /
 * OPEN_PULL_RT_STREAM opened, until CLOSE_*), 2224 / 2225 the same frames pushed as UDP to the phone
 * (front / rear, net mode 1), 2223 playback (TCP; the SD file TIME_AXIS_PLAY named, from its offset in
 * seconds, as fast as it goes; PLAYBACK_CTRL status 2 stops it), 2226 thumbnails (TCP; per file of the last
 * MULTI_COVER_FIGURE its first frame, or for THUMBNAILS num frames interval ms apart from offset seconds),
 * 2228 talk (TCP; counts the voice bytes), 2230 projection (TCP; counts the phone's JPEG packets and keeps
 * the last). Packets as com.jieli.lib.dv.control.player.Stream reads them:
 * u8 type (0 end, 1 PCM, 2 JPEG, 3 H.264, 4 info "key=value" lines), u32 length, u64 time ms, payload.
 * Live frames are a moving coloured picture (front: a square, rear: a disc), JPEG or H.264 (jcodec),
 * with a 440 Hz tone. Playback and thumbnails read the MJPEG AVI files of the SD card.
 */
public class StreamServers {
    static final int PLAYBACK = 2223, FRONT = 2224, REAR = 2225, THUMBS = 2226, TALK = 2228, LIVE = 2229, PROJECTION = 2230;
    private static final int RATE = 8000, UDP_PIECE = 8192;
    private final SdCard sd;
    private final List<Closeable> servers = new CopyOnWriteArrayList<>();
    private final List<Thread> acceptors = new CopyOnWriteArrayList<>();
    private final List<DataOutputStream> liveClients = new CopyOnWriteArrayList<>();
    private final Queue<Map<String, String>> thumbJobs = new ConcurrentLinkedQueue<>();
    private final AtomicLong talkBytes = new AtomicLong();
    private final AtomicLong projectedFrames = new AtomicLong();
    private volatile byte[] lastProjectedFrame;
    private volatile Live live;
    private volatile Map<String, String> playback;
    private volatile Socket playing;

    public StreamServers(File sdRoot) {
        sd = new SdCard(sdRoot);
    }

    public void start() throws IOException {
        for (int port : new int[]{PLAYBACK, THUMBS, TALK, LIVE, PROJECTION}) listen(port);
    }

    public void close() {
        stopLive();
        Socket s = playing;
        if (s != null) closeQuietly(s);
        for (Closeable c : servers) closeQuietly(c);
        servers.clear();
        for (Thread t : acceptors) join(t);
    }

    /** A closed server's port is free again only once the accept or receive blocked on it has returned. */
    static void join(Thread t) {
        try {
            if (t != null) t.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Voice bytes the phone has sent to the talk port. */
    public long getTalkBytes() {
        return talkBytes.get();
    }

    /** JPEG frames the phone has projected, and the last of them (null before the first). */
    public long getProjectedFrames() {
        return projectedFrames.get();
    }

    public byte[] getLastProjectedFrame() {
        return lastProjectedFrame;
    }

    /** The answer params for a stream topic, or null for the others. */
    public Map<String, String> onCommand(String topic, Map<String, String> params) {
        Map<String, String> answer = new LinkedHashMap<>();
        switch (topic) {
            case "OPEN_RT_STREAM":
            case "OPEN_PULL_RT_STREAM":
                int format = number(params, "format", 0) == 1 ? 1 : 0;
                int w = Math.max(16, number(params, "w", 640) + 1 & ~1), h = Math.max(16, number(params, "h", 480) + 1 & ~1);
                int fps = Math.max(1, Math.min(30, number(params, "fps", 30)));
                Live old = live;
                if (old != null) old.running = false;
                live = new Live(topic.startsWith("OPEN_PULL"), format, w, h, fps);
                Thread t = new Thread(live, "standin-live");
                t.setDaemon(true);
                t.start();
                answer.put("format", String.valueOf(format));
                answer.put("w", String.valueOf(w));
                answer.put("h", String.valueOf(h));
                answer.put("fps", String.valueOf(fps));
                answer.put("rate", String.valueOf(RATE));
                return answer;
            case "CLOSE_RT_STREAM":
            case "CLOSE_PULL_RT_STREAM":
                stopLive();
                answer.put("status", "1");
                return answer;
            case "RT_TALK_CTL":
            case "NET_SCR":
                answer.put("status", "1".equals(params.get("status")) ? "1" : "0");
                return answer;
            case "TIME_AXIS_PLAY":
                playback = new HashMap<>(params);
                answer.put("path", String.valueOf(params.get("path")));
                answer.put("offset", String.valueOf(number(params, "offset", 0)));
                return answer;
            case "PLAYBACK_CTRL":
                Socket s = playing;
                if ("2".equals(params.get("status")) && s != null) closeQuietly(s);
                answer.put("status", String.valueOf(params.get("status")));
                return answer;
            case "MULTI_COVER_FIGURE":
            case "THUMBNAILS":
                Map<String, String> job = new HashMap<>(params);
                job.put("topic", topic);
                thumbJobs.add(job);
                answer.put("status", "0");
                return answer;
            default:
                return null;
        }
    }

    private void listen(final int port) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        servers.add(server);
        acceptors.add(daemon(() -> {
            try {
                while (true) {
                    final Socket s = server.accept();
                    daemon(() -> serve(port, s));
                }
            } catch (IOException ignored) {
                // closed
            }
        }));
    }

    private void serve(int port, Socket s) {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            if (port == LIVE) {
                liveClients.add(out);
                return; // the live thread writes, stopLive closes
            }
            if (port == TALK) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) talkBytes.addAndGet(n);
            } else if (port == PROJECTION) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    int type = in.readUnsignedByte();
                    byte[] data = new byte[in.readInt()];
                    in.readLong();
                    in.readFully(data);
                    if (type == 2) {
                        lastProjectedFrame = data;
                        projectedFrames.incrementAndGet();
                    }
                }
            } else {
                if (port == PLAYBACK) playback(s, out);
                else thumbnails(out);
                packet(out, 0, 0, new byte[0]);
            }
        } catch (IOException ignored) {
            // the phone went away, or the file is no AVI
        }
        closeQuietly(s);
    }

    private void playback(Socket s, DataOutputStream out) throws IOException {
        Map<String, String> job = playback;
        playback = null;
        File f = job == null ? null : sd.resolve(job.get("path"));
        if (f == null || !f.isFile()) return;
        playing = s;
        try (Avi avi = new Avi(f)) {
            long offset = number(job, "offset", 0) * 1000L;
            info(out, "path", job.get("path"), "w", avi.width, "h", avi.height, "fps", avi.fps, "format", 0,
                    "duration", Math.max(0, avi.totalFrames * 1000L / avi.fps - offset));
            while (playing == s && avi.next()) {
                if (avi.time >= offset) packet(out, avi.type, avi.time, avi.data);
            }
        } finally {
            if (playing == s) playing = null;
        }
    }

    private void thumbnails(DataOutputStream out) throws IOException {
        Map<String, String> job = thumbJobs.poll();
        if (job == null) return;
        boolean cover = "MULTI_COVER_FIGURE".equals(job.get("topic"));
        int num = cover ? 1 : Math.max(1, number(job, "num", 1)), interval = number(job, "interval", 1000);
        long offset = cover ? 0 : number(job, "offset", 0) * 1000L;
        for (String path : String.valueOf(job.get("path")).split("\n")) {
            File f = sd.resolve(path);
            if (f == null || !f.isFile()) return; // frames are matched to files by order: stop here
            int sent = 0;
            try (Avi avi = new Avi(f)) {
                while (sent < num && avi.next()) {
                    if (avi.type == 2 && avi.time >= offset + (long) sent * interval) {
                        info(out, "path", path, "w", avi.width, "h", avi.height);
                        packet(out, 2, avi.time, avi.data);
                        sent++;
                    }
                }
            }
            if (sent == 0) return;
        }
    }

    private void stopLive() {
        Live l = live;
        live = null;
        if (l != null) l.running = false;
        for (DataOutputStream out : liveClients) closeQuietly(out);
        liveClients.clear();
    }

    /** Makes the live frames until stopped. */
    private final class Live implements Runnable {
        final boolean rear;
        final int format, width, height, fps;
        volatile boolean running = true;

        Live(boolean rear, int format, int width, int height, int fps) {
            this.rear = rear;
            this.format = format;
            this.width = width;
            this.height = height;
            this.fps = fps;
        }

        @Override
        public void run() {
            try (DatagramSocket udp = new DatagramSocket()) {
                H264Encoder encoder = null;
                if (format == 1) {
                    encoder = H264Encoder.createH264Encoder();
                    encoder.setKeyInterval(fps);
                    encoder.setMotionSearchRange(0); // keeps up with the frame rate at 640x480
                }
                ByteBuffer buf = ByteBuffer.allocate(width * height * 3);
                BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                long start = System.currentTimeMillis();
                for (int n = 0; running; n++) {
                    long time = System.currentTimeMillis() - start;
                    draw(img, n / (float) fps);
                    send(udp, format == 1 ? 3 : 2, time, encoder != null ? h264(encoder, img, buf) : jpeg(img));
                    send(udp, 1, time, tone(RATE / fps, (long) n * (RATE / fps)));
                    long wait = start + (n + 1) * 1000L / fps - System.currentTimeMillis();
                    if (wait > 0) Thread.sleep(wait);
                }
            } catch (IOException | InterruptedException ignored) {
                // stopped
            }
        }

        private void send(DatagramSocket udp, int type, long time, byte[] data) {
            if (!running) return;
            for (DataOutputStream out : liveClients) {
                try {
                    packet(out, type, time, data);
                } catch (IOException e) {
                    liveClients.remove(out);
                    closeQuietly(out);
                }
            }
            for (int off = 0; off == 0 || off < data.length; off += UDP_PIECE) {
                int n = Math.min(UDP_PIECE, data.length - off);
                ByteBuffer b = ByteBuffer.allocate(17 + n).put((byte) type).putInt(data.length).putLong(time).putInt(off);
                b.put(data, off, n);
                try {
                    udp.send(new DatagramPacket(b.array(), b.capacity(), InetAddress.getLoopbackAddress(), rear ? REAR : FRONT));
                } catch (IOException ignored) {
                    // nobody listens there
                }
            }
        }

        private void draw(BufferedImage img, float t) {
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((t / 10 + (rear ? 0.5f : 0)) % 1, 0.6f, 0.7f));
            g.fillRect(0, 0, width, height);
            int side = height / 4, x = (int) ((width - side) * (0.5 + 0.5 * Math.sin(t * 2)));
            g.setColor(rear ? Color.CYAN : Color.YELLOW);
            if (rear) g.fillOval(x, (height - side) / 2, side, side);
            else g.fillRect(x, (height - side) / 2, side, side);
            g.dispose();
        }
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Encodes the picture as YUV 4:2:0 (full range, jcodec keeps samples less 128). */
    private static byte[] h264(H264Encoder encoder, BufferedImage img, ByteBuffer buf) {
        int w = img.getWidth(), h = img.getHeight();
        Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
        byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
        int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
        int cw = pic.getPlaneWidth(1);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int c = rgb[i * w + j], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                y[i * w + j] = (byte) ((77 * r + 150 * g + 29 * b >> 8) - 128);
                if ((i & 1) == 0 && (j & 1) == 0) {
                    u[(i >> 1) * cw + (j >> 1)] = (byte) (-43 * r - 85 * g + 128 * b >> 8);
                    v[(i >> 1) * cw + (j >> 1)] = (byte) (128 * r - 107 * g - 21 * b >> 8);
                }
            }
        }
        buf.clear();
        ByteBuffer data = encoder.encodeFrame(pic, buf).getData();
        byte[] frame = new byte[data.remaining()];
        data.get(frame);
        return frame;
    }

    /** 16-bit LE mono PCM of a quiet 440 Hz tone. */
    private static byte[] tone(int samples, long first) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int s = (int) (3000 * Math.sin(2 * Math.PI * 440 * (first + i) / RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static void info(DataOutputStream out, Object... keyValues) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) sb.append(keyValues[i]).append('=').append(keyValues[i + 1]).append('\n');
        packet(out, 4, 0, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void packet(DataOutputStream out, int type, long time, byte[] data) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeInt(data.length);
            out.writeLong(time);
            out.write(data);
            out.flush();
        }
    }

    private static int number(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "standin-stream");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads an MJPEG AVI: the headers at once, then next() gives each video (type 2) or audio (type 1) chunk and its time. */
    private static final class Avi implements Closeable {
        private final RandomAccessFile in;
        int fps = 30, width, height, totalFrames, type;
        long time;
        byte[] data;
        private long bytesPerSecond, audioBytes;
        private int frames;
        private boolean inMovi;
        private String stream = "";

        Avi(File f) throws IOException {
            in = new RandomAccessFile(f, "r");
            String riff = fourcc();
            in.readInt();
            if (!"RIFF".equals(riff) || !"AVI ".equals(fourcc())) {
                in.close();
                throw new IOException("Not an AVI file: " + f);
            }
            next();
        }

        boolean next() throws IOException {
            while (in.getFilePointer() + 8 <= in.length()) {
                String id = fourcc();
                int size = Integer.reverseBytes(in.readInt());
                if ("LIST".equals(id)) { // look inside; the headers end where "movi" starts
                    if ("movi".equals(fourcc()) && !inMovi) {
                        inMovi = true;
                        return false;
                    }
                    continue;
                }
                if ("idx1".equals(id) || size < 0) return false;
                byte[] b = new byte[size];
                in.readFully(b);
                if ((size & 1) == 1) in.skipBytes(1);
                ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
                if ("avih".equals(id)) {
                    fps = Math.max(1, Math.round(1e6f / Math.max(1, le.getInt(0))));
                    totalFrames = le.getInt(16);
                    width = le.getInt(32);
                    height = le.getInt(36);
                } else if ("strh".equals(id)) {
                    stream = new String(b, 0, 4, StandardCharsets.US_ASCII);
                } else if ("strf".equals(id) && "auds".equals(stream)) {
                    bytesPerSecond = le.getInt(8);
                } else if (id.startsWith("00d")) {
                    type = 2;
                    time = frames++ * 1000L / fps;
                    data = b;
                    return true;
                } else if ("01wb".equals(id) && bytesPerSecond > 0) {
                    type = 1;
                    time = audioBytes * 1000 / bytesPerSecond;
                    audioBytes += size;
                    data = b;
                    return true;
                }
            }
            return false;
        }

        private String fourcc() throws IOException {
            byte[] b = new byte[4];
            in.readFully(b);
            return new String(b, StandardCharsets.US_ASCII);
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
