// stubs/: stands in for the camera library's GL recording encoder (not served by any registry);
// written from its callers. The RGBA frames it is given are encoded to H.264 in an MP4 file by
// jcodec (org.jcodec:jcodec), on a worker thread.
package com.yang.camera.component;

import android.content.Context;
import android.opengl.EGLContext;

import com.yang.camera.RecordOpenGLCallback;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraRecordEncoder2 {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean recording;
    private RecordOpenGLCallback callback;
    // Touched on the worker thread only.
    private EncoderConfig config;
    private FileChannelWrapper channel;
    private SequenceEncoder encoder;

    /**
     * What to record: the output file, the size of the frames given (src) and of the video
     * (dst; each frame is scaled to it).
     */
    public static class EncoderConfig {
        final String outputPath;
        final int srcWidth;
        final int srcHeight;
        final int dstWidth;
        final int dstHeight;

        /**
         * jcodec chooses its own rate, so the bit rate is not used; neither are the flag (the
         * caller passes false, its meaning is not shown), the shared GL context (frames come as
         * pixels, not textures) and the context.
         */
        public EncoderConfig(String outputPath, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                             int bitRate, boolean flag, EGLContext sharedContext, Context context) {
            this.outputPath = outputPath;
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.dstWidth = dstWidth;
            this.dstHeight = dstHeight;
        }
    }

    public void setCallback(RecordOpenGLCallback callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Opens the output file; frames given after this are recorded until stopRecording.
     */
    public void startRecording(final EncoderConfig config) {
        recording = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                CameraRecordEncoder2.this.config = config;
                encoder = null;
                try {
                    channel = NIOUtils.writableChannel(new File(config.outputPath));
                } catch (IOException e) {
                    fail();
                }
            }
        });
    }

    /**
     * Frames come as pixels (see frameAvailable), so no texture is read.
     */
    public void setTextureId(int textureId) {
    }

    /**
     * Adds one frame lasting durationMs. The frame rate is taken from the first frame's duration.
     * The buffer holds srcWidth x srcHeight pixels as glReadPixels gives them: rows from the
     * bottom up, each int one pixel with R, G, B, A bytes in memory order (R the low byte). The
     * frames are written in the order given; the index is not needed for that.
     */
    public void frameAvailable(final int durationMs, int index, IntBuffer rgba) {
        if (!recording) {
            return;
        }
        final IntBuffer pixels = rgba.duplicate();
        pixels.rewind();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (channel == null) {
                    return;
                }
                try {
                    if (encoder == null) {
                        encoder = SequenceEncoder.createWithFps(channel, Rational.R(1000, durationMs));
                    }
                    encoder.encodeNativeFrame(toPicture(pixels));
                } catch (IOException e) {
                    fail();
                }
            }
        });
    }

    /**
     * Finishes the file, then tells the callback on the worker thread.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (channel == null) {
                    return;
                }
                try {
                    if (encoder != null) {
                        encoder.finish();
                    }
                    channel.close();
                    channel = null;
                    if (callback != null) {
                        callback.onSuccess(config.outputPath);
                    }
                } catch (IOException e) {
                    fail();
                }
            }
        });
    }

    /**
     * Scales the frame to dst size (nearest pixel) and turns it upright, as jcodec RGB (each
     * byte the value less 128).
     */
    private Picture toPicture(IntBuffer pixels) {
        Picture picture = Picture.create(config.dstWidth, config.dstHeight, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        int i = 0;
        for (int y = 0; y < config.dstHeight; y++) {
            int row = (config.srcHeight - 1 - y * config.srcHeight / config.dstHeight) * config.srcWidth;
            for (int x = 0; x < config.dstWidth; x++) {
                int pixel = pixels.get(row + x * config.srcWidth / config.dstWidth);
                rgb[i++] = (byte) ((pixel & 0xff) - 128);
                rgb[i++] = (byte) (((pixel >> 8) & 0xff) - 128);
                rgb[i++] = (byte) (((pixel >> 16) & 0xff) - 128);
            }
        }
        return picture;
    }

    private void fail() {
        recording = false;
        if (channel != null) {
            NIOUtils.closeQuietly(channel);
            channel = null;
        }
        if (callback != null) {
            callback.onFailed();
        }
    }
}
