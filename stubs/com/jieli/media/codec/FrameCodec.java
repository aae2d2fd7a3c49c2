// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.media.codec;

import android.graphics.Bitmap;

import com.jieli.media.codec.bean.MediaMeta;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns a frame into a JPEG on a thread of its own: a JPEG is passed on as it is, an H.264 key frame
 * (SPS, PPS, IDR; Annex B) is decoded with jcodec and compressed. The listener is called on that thread.
 */
public class FrameCodec {
    public interface OnFrameCodecListener {
        void onCompleted(byte[] jpeg, MediaMeta meta);

        void onError(String message);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FrameCodec");
        t.setDaemon(true);
        return t;
    });
    private volatile OnFrameCodecListener listener;

    public void setOnFrameCodecListener(OnFrameCodecListener listener) {
        this.listener = listener;
    }

    /** Queues the conversion (path: the file the frame is from); false when the frame or size is unusable or the codec is destroyed. */
    public boolean convertToJPG(final byte[] frame, final int width, final int height, String path) {
        if (frame == null || frame.length < 4 || width <= 0 || height <= 0 || worker.isShutdown()) return false;
        worker.execute(() -> {
            byte[] jpeg = null;
            String error = null;
            try {
                jpeg = (frame[0] & 0xff) == 0xff && (frame[1] & 0xff) == 0xd8 ? frame : decode(frame, width, height);
            } catch (RuntimeException e) {
                error = "Decode failed: " + e;
            }
            OnFrameCodecListener l = listener;
            if (l == null) return;
            if (jpeg != null) l.onCompleted(jpeg, new MediaMeta());
            else l.onError(error != null ? error : "Not a key frame");
        });
        return true;
    }

    public void destroy() {
        worker.shutdownNow();
    }

    private static byte[] decode(byte[] frame, int width, int height) {
        Size size = new H264Decoder().getCodecMeta(ByteBuffer.wrap(frame)).getSize();
        int w = Math.max(width, size.getWidth()) + 15 & ~15, h = Math.max(height, size.getHeight()) + 15 & ~15;
        Picture pic = new H264Decoder().decodeFrame(ByteBuffer.wrap(frame), Picture.create(w, h, ColorSpace.YUV420J).getData());
        if (pic == null) return null;
        int cw = pic.getCroppedWidth(), ch = pic.getCroppedHeight(), stride = pic.getPlaneWidth(0), cstride = pic.getPlaneWidth(1);
        byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
        int[] argb = new int[cw * ch];
        for (int row = 0; row < ch; row++) {
            for (int col = 0; col < cw; col++) {
                int c = (row >> 1) * cstride + (col >> 1);
                int l = y[row * stride + col] + 128, cb = u[c], cr = v[c];
                int r = clamp(l + 1.402 * cr), g = clamp(l - 0.344136 * cb - 0.714136 * cr), b = clamp(l + 1.772 * cb);
                argb[row * cw + col] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(argb, cw, ch, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int clamp(double value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
