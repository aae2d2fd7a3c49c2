// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes JPEG frames (type 2) and PCM audio (type 1) into a RIFF AVI file: an MJPG video stream
 * ("00dc" chunks), an optional PCM stream ("01wb") and an idx1 index. create(dir) writes a new file
 * in dir every setVideoDuration seconds; create() writes the one file given to setPath.
 */
public class AviWrapper {
    private String dir, path;
    private long duration;
    private OnRecordListener listener;
    private int sampleRate, channels = 1, bits = 16, fps = 30, width, height;
    private RandomAccessFile out;
    private File file;
    private int frames, maxChunk;
    private long audioBytes;
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();

    public boolean create() {
        dir = null;
        return true;
    }

    public boolean create(String dir) {
        this.dir = dir;
        File d = new File(dir);
        return d.isDirectory() || d.mkdirs();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideoDuration(long seconds) {
        duration = seconds;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void setAudioTrack(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public void configureVideo(int fps, int width, int height) {
        this.fps = fps;
        this.width = width;
        this.height = height;
    }

    public synchronized void startRecording() {
        if (out != null) return;
        file = dir != null ? new File(dir, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".avi")
                : path != null ? new File(path) : null;
        try {
            if (file == null || fps <= 0) throw new IOException("No output path");
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            frames = maxChunk = 0;
            audioBytes = 0;
            index.reset();
            out.write(header());
        } catch (IOException e) {
            out = null;
            error(e);
        }
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    public synchronized void stopRecording() {
        if (out == null) return;
        finish();
        if (listener != null) listener.onStateChanged(3, "stopped");
    }

    public synchronized boolean write(int type, byte[] data) {
        if (out == null || data == null || (type != Stream.JPEG && (type != Stream.AUDIO || sampleRate <= 0))) return false;
        try {
            long pos = out.length();
            String id = type == Stream.JPEG ? "00dc" : "01wb";
            ByteBuffer chunk = le(8).put(id.getBytes("US-ASCII")).putInt(data.length);
            out.seek(pos);
            out.write(chunk.array());
            out.write(data);
            if (data.length % 2 == 1) out.write(0);
            index.write(le(16).put(id.getBytes("US-ASCII")).putInt(0x10).putInt((int) (pos - moviStart())).putInt(data.length).array());
            maxChunk = Math.max(maxChunk, data.length);
            if (type == Stream.JPEG) frames++;
            else audioBytes += data.length;
        } catch (IOException e) {
            error(e);
            return false;
        }
        if (type == Stream.JPEG && dir != null && duration > 0 && frames >= duration * fps) {
            finish();
            startRecording();
        }
        return true;
    }

    public synchronized boolean close() {
        boolean ok = true;
        if (out != null) {
            ok = finish();
            if (listener != null) listener.onStateChanged(3, "stopped");
        }
        return ok;
    }

    /** Completes the file: index, and the header with the final counts. */
    private boolean finish() {
        RandomAccessFile f = out;
        out = null;
        try {
            f.seek(f.length());
            f.write(le(8).put("idx1".getBytes("US-ASCII")).putInt(index.size()).array());
            f.write(index.toByteArray());
            f.seek(0);
            f.write(header());
            f.close();
        } catch (IOException e) {
            error(e);
            return false;
        }
        if (listener != null) listener.onStateChanged(2, file.getName());
        return true;
    }

    private boolean hasAudio() {
        return sampleRate > 0;
    }

    /** Offset of the "movi" fourcc, which idx1 offsets count from. */
    private long moviStart() {
        return hasAudio() ? 322 : 220;
    }

    private byte[] header() throws IOException {
        long length = out != null ? out.length() : file.length();
        long moviEnd = Math.max(length - (out != null ? 0 : 8 + index.size()), moviStart() + 4);
        int block = channels * bits / 8;
        ByteBuffer b = le((int) moviStart() + 4);
        fourcc(b, "RIFF").putInt((int) (length - 8));
        fourcc(b, "AVI ");
        fourcc(b, "LIST").putInt(hasAudio() ? 294 : 192);
        fourcc(b, "hdrl");
        fourcc(b, "avih").putInt(56).putInt(1000000 / fps).putInt(maxChunk * fps).putInt(0).putInt(0x10)
                .putInt(frames).putInt(0).putInt(hasAudio() ? 2 : 1).putInt(maxChunk).putInt(width).putInt(height)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(116);
        fourcc(b, "strl");
        fourcc(fourcc(fourcc(b, "strh").putInt(56), "vids"), "MJPG").putInt(0).putInt(0).putInt(0).putInt(1)
                .putInt(fps).putInt(0).putInt(frames).putInt(maxChunk).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        fourcc(b, "strf").putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
        fourcc(b, "MJPG").putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        if (hasAudio()) {
            fourcc(b, "LIST").putInt(94);
            fourcc(b, "strl");
            fourcc(b, "strh").putInt(56);
            fourcc(b, "auds").putInt(0).putInt(0).putInt(0).putInt(0).putInt(block).putInt(sampleRate * block)
                    .putInt(0).putInt((int) (audioBytes / Math.max(1, block))).putInt(0).putInt(-1).putInt(block)
                    .putInt(0).putInt(0);
            fourcc(b, "strf").putInt(18).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * block).putShort((short) block).putShort((short) bits).putShort((short) 0);
        }
        fourcc(b, "LIST").putInt((int) (moviEnd - moviStart()));
        fourcc(b, "movi");
        return b.array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer fourcc(ByteBuffer b, String id) {
        for (int i = 0; i < 4; i++) b.put((byte) id.charAt(i));
        return b;
    }

    private void error(IOException e) {
        if (listener != null) listener.onError(-1, e.getMessage());
    }
}
