// Part of the device stand-in (stubs/): the device's SD card, a folder on this machine.
package devicestandin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Files of camera 1 (rear) live under "rear/", all others belong to camera 0 (front); new files go to
 * "front/" or "rear/". Only .avi/.mov/.mp4 (videos) and .jpg/.jpeg (photos) count. A file's path on
 * the device is its path below the folder with a leading "/", e.g. "/front/VID_20240101_120000.AVI";
 * HTTP port 8080 serves it under that path.
 * <p>
 * Media list (HTTP /media_list_0.json for camera 0, /media_list_1.json for camera 1), newest first:
 * <pre>
 * {"file_list":[{"path":"/front/VID_20240101_120000.AVI","name":"VID_20240101_120000.AVI",
 *   "createTime":"20240101120000","duration":12,"size":345678,"type":1,"video":true,"cameraType":"0"}]}
 * </pre>
 * createTime: yyyyMMddHHmmss, the start of a video; duration: seconds (0 for a photo); size: bytes;
 * type: 1 unlocked, 2 locked; cameraType: "0" front, "1" rear. The "desc" param of VIDEO_FINISH and
 * PHOTO_CTRL is one such object.
 */
final class SdCard {
    final File root;
    private final Set<String> locked = ConcurrentHashMap.newKeySet();

    SdCard(File root) {
        this.root = root;
    }

    /** The file at a device path, or null when the path leaves the folder. */
    File resolve(String path) {
        try {
            File f = new File(root, path).getCanonicalFile();
            return f.getPath().startsWith(root.getCanonicalPath()) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    String path(File f) {
        try {
            return f.getCanonicalPath().substring(root.getCanonicalPath().length()).replace(File.separatorChar, '/');
        } catch (IOException e) {
            return f.getName();
        }
    }

    static boolean isVideo(String name) {
        return name.matches("(?i).*\\.(avi|mov|mp4)");
    }

    static boolean isMedia(String name) {
        return isVideo(name) || name.matches("(?i).*\\.(jpg|jpeg)");
    }

    List<File> files(int camera) {
        List<File> out = new ArrayList<>();
        collect(root, out);
        out.removeIf(f -> camera(path(f)) != camera);
        out.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) collect(f, out);
            else if (isMedia(f.getName())) out.add(f);
        }
    }

    static int camera(String path) {
        return path.startsWith("/rear/") ? 1 : 0;
    }

    String listJson(int camera) {
        StringBuilder sb = new StringBuilder("{\"file_list\":[");
        for (File f : files(camera)) {
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append(describe(f));
        }
        return sb.append("]}").toString();
    }

    String describe(File f) {
        String path = path(f);
        return "{\"path\":\"" + path + "\",\"name\":\"" + f.getName() + "\",\"createTime\":\""
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(f.lastModified()))
                + "\",\"duration\":" + duration(f) + ",\"size\":" + f.length() + ",\"type\":"
                + (locked.contains(path) ? 2 : 1) + ",\"video\":" + isVideo(f.getName())
                + ",\"cameraType\":\"" + camera(path) + "\"}";
    }

    boolean lock(String path, boolean lock) {
        File f = resolve(path);
        if (f == null || !f.isFile()) return false;
        if (lock) locked.add(path(f));
        else locked.remove(path(f));
        return true;
    }

    boolean delete(String path) {
        File f = resolve(path);
        if (f == null || !f.isFile() || !f.delete()) return false;
        locked.remove(path(f));
        return true;
    }

    File addPhoto(int camera, int width, int height) throws IOException {
        File f = newFile(camera, "IMG_", ".JPG", System.currentTimeMillis());
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(jpeg(width, height, 0));
        }
        return f;
    }

    /** Writes an MJPEG AVI of the given length whose creation time is its start. */
    File addVideo(int camera, int width, int height, int fps, int seconds, long start, boolean lock) throws IOException {
        File f = newFile(camera, "VID_", ".AVI", start);
        int frames = Math.max(1, seconds * fps);
        List<byte[]> jpegs = new ArrayList<>();
        for (int i = 0; i < frames; i++) jpegs.add(jpeg(width, height, i));
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(avi(jpegs, width, height, fps));
        }
        f.setLastModified(start);
        if (lock) locked.add(path(f));
        return f;
    }

    private File newFile(int camera, String prefix, String ext, long time) {
        File dir = new File(root, camera == 1 ? "rear" : "front");
        dir.mkdirs();
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
        File f = new File(dir, name + ext);
        for (int i = 1; f.exists(); i++) f = new File(dir, name + "_" + i + ext);
        return f;
    }

    /** A frame the device "sees": a dark field with a square that moves with n. */
    static byte[] jpeg(int width, int height, int n) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x203040));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.ORANGE);
        int side = height / 4;
        g.fillRect((n * 8) % (width - side), (height - side) / 2, side, side);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** RIFF AVI with one MJPG video stream ("00dc" chunks) and an idx1 index. */
    static byte[] avi(List<byte[]> frames, int width, int height, int fps) {
        Le movi = new Le();
        Le idx = new Le();
        int max = 0;
        for (byte[] f : frames) {
            idx.fourcc("00dc").i32(0x10).i32(4 + movi.size()).i32(f.length);
            movi.fourcc("00dc").i32(f.length).bytes(f);
            if (f.length % 2 == 1) movi.bytes(new byte[1]);
            max = Math.max(max, f.length);
        }
        Le avih = new Le().i32(1000000 / fps).i32(max * fps).i32(0).i32(0x10).i32(frames.size()).i32(0).i32(1)
                .i32(max).i32(width).i32(height).i32(0).i32(0).i32(0).i32(0);
        Le strh = new Le().fourcc("vids").fourcc("MJPG").i32(0).i32(0).i32(0).i32(1).i32(fps).i32(0)
                .i32(frames.size()).i32(max).i32(-1).i32(0).i32(0).i32(width | (height << 16));
        Le strf = new Le().i32(40).i32(width).i32(height).i32(1 | (24 << 16)).fourcc("MJPG").i32(width * height * 3)
                .i32(0).i32(0).i32(0).i32(0);
        Le strl = new Le().fourcc("strl").chunk("strh", strh).chunk("strf", strf);
        Le hdrl = new Le().fourcc("hdrl").chunk("avih", avih).chunk("LIST", strl);
        Le body = new Le().fourcc("AVI ").chunk("LIST", hdrl).chunk("LIST", new Le().fourcc("movi").bytes(movi.toByteArray()))
                .chunk("idx1", idx);
        return new Le().chunk("RIFF", body).toByteArray();
    }

    /** Seconds of an AVI (avih) or MOV/MP4 (mvhd) file; 0 when unknown. */
    static int duration(File f) {
        if (!isVideo(f.getName())) return 0;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            if (f.getName().toLowerCase(Locale.US).endsWith(".avi")) {
                in.seek(0x20);
                long usPerFrame = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.seek(0x30);
                long frames = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                return (int) Math.round(usPerFrame * frames / 1e6);
            }
            return movDuration(in, 0, in.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static int movDuration(RandomAccessFile in, long pos, long end) throws IOException {
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) return 0;
            if (type == 0x6d6f6f76) return movDuration(in, pos + header, pos + size); // moov
            if (type == 0x6d766864) { // mvhd
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long scale = in.readInt() & 0xffffffffL;
                long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return scale == 0 ? 0 : (int) Math.round((double) length / scale);
            }
            pos += size;
        }
        return 0;
    }

    /** Little-endian RIFF writer. */
    private static final class Le extends ByteArrayOutputStream {
        Le i32(int v) {
            write(v);
            write(v >> 8);
            write(v >> 16);
            write(v >> 24);
            return this;
        }

        Le fourcc(String s) {
            for (int i = 0; i < 4; i++) write(s.charAt(i));
            return this;
        }

        Le bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }

        Le chunk(String id, Le content) {
            return fourcc(id).i32(content.size()).bytes(content.toByteArray());
        }
    }
}
