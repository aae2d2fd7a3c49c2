// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes H.264 frames (type 3, Annex B) and PCM audio (type 1) into an MP4 file through jcodec's
 * muxer. The video starts at the first frame that carries an SPS; the file is completed by close(),
 * or after setVideoDuration minutes.
 */
public class MovWrapper {
    private int duration, width, height, frameRate = 30, sampleRate, channels = 1, bits = 16;
    private OnRecordListener listener;
    private File file;
    private SeekableByteChannel channel;
    private MP4Muxer muxer;
    private MuxerTrack video;
    private PCMMP4MuxerTrack audio;
    private long frameNo;

    public void setVideoDuration(int minutes) {
        duration = minutes;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public boolean setFrameRate(int frameRate) {
        if (frameRate <= 0) return false;
        this.frameRate = frameRate;
        return true;
    }

    public boolean setAudioTrack(int sampleRate, int channels, int bits) {
        if (sampleRate <= 0 || channels <= 0 || bits != 16) return false;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
        return true;
    }

    public synchronized boolean create(String path) {
        try {
            file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            channel = NIOUtils.writableChannel(file);
            muxer = MP4Muxer.createMP4MuxerToChannel(channel);
            audio = sampleRate > 0 ? muxer.addPCMAudioTrack(new AudioFormat(sampleRate, bits, channels, true, false)) : null;
            video = null;
            frameNo = 0;
            return true;
        } catch (IOException e) {
            muxer = null;
            error(e);
            return false;
        }
    }

    public synchronized boolean write(int type, byte[] data) {
        if (muxer == null || data == null) return false;
        try {
            if (type == Stream.AUDIO && audio != null) {
                audio.addSamples(ByteBuffer.wrap(data));
                return true;
            }
            if (type != Stream.H264) return false;
            if (video == null) {
                if (!hasNal(data, 7)) return false; // wait for a frame with the SPS
                Size size = width > 0 && height > 0 ? new Size(width, height)
                        : new H264Decoder().getCodecMeta(ByteBuffer.wrap(data)).getSize();
                video = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(size, ColorSpace.YUV420J));
            }
            video.addFrame(Packet.createPacket(ByteBuffer.wrap(data), frameNo, frameRate, 1, frameNo,
                    hasNal(data, 5) ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            frameNo++;
        } catch (IOException | RuntimeException e) {
            error(e);
            return false;
        }
        if (duration > 0 && frameNo >= duration * 60L * frameRate) close();
        return true;
    }

    public synchronized boolean close() {
        if (muxer == null) return true;
        boolean ok = true;
        try {
            muxer.finish();
        } catch (IOException | RuntimeException e) {
            error(e);
            ok = false;
        }
        muxer = null;
        NIOUtils.closeQuietly(channel);
        if (ok && listener != null) listener.onStateChanged(2, file.getName());
        if (listener != null) listener.onStateChanged(3, "stopped");
        return ok;
    }

    private static boolean hasNal(byte[] f, int nalType) {
        for (int i = 0; i + 3 < f.length; i++) {
            if (f[i] == 0 && f[i + 1] == 0 && f[i + 2] == 1 && (f[i + 3] & 0x1f) == nalType) return true;
        }
        return false;
    }

    private void error(Exception e) {
        if (listener != null) listener.onError(-1, String.valueOf(e.getMessage()));
    }
}
