package com.lanvaria.normalwifi.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;

import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The phone's camera during screen projection (NET_SCR): opens the back camera and runs its preview
 * into the SurfaceTexture it is given; while the device has the projection on, each preview frame,
 * at most FPS a second, goes to the device as a JPEG of WIDTH x HEIGHT (the middle of the picture).
 */
@SuppressWarnings("deprecation")
public class CameraPresenter implements Camera.PreviewCallback {
    private static final String TAG = "CameraPresenter";
    /** The size and rate the projection asks the device for (VideoFragment's NET_SCR w, h, fps). */
    private static final int WIDTH = 480, HEIGHT = 272, FPS = 30;
    private Camera mCamera;
    private SurfaceTexture mTexture;
    private Camera.Size mSize;
    private boolean mProjecting;
    private long mLastFrame;

    /** Without the CAMERA permission, or without a back camera, nothing is opened. */
    public void open() {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Dbug.e(TAG, "open camera failed: " + e);
        }
    }

    public void startPreview(SurfaceTexture texture) {
        mTexture = texture;
        if (mCamera == null) return;
        try {
            mSize = mCamera.getParameters().getPreviewSize(); // NV21 frames of this size
            mCamera.setPreviewCallback(this);
            mCamera.setPreviewTexture(texture);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Dbug.e(TAG, "start preview failed: " + e);
        }
    }

    public void stopPreview() {
        if (mCamera != null) mCamera.stopPreview();
    }

    public void close() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        if (mTexture != null) {
            mTexture.release();
            mTexture = null;
        }
    }

    /** The device's projection state: when it is off the preview stops. */
    public void setDeviceState(boolean on) {
        mProjecting = on;
        if (!on) stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = SystemClock.uptimeMillis();
        if (!mProjecting || now - mLastFrame < 1000 / FPS) return;
        mLastFrame = now;
        // The middle part of the NV21 picture with the projection's aspect, scaled to its size.
        int width = mSize.width, height = mSize.height;
        int w = Math.min(width, height * WIDTH / HEIGHT), h = Math.min(height, width * HEIGHT / WIDTH);
        int left = (width - w) / 2, top = (height - h) / 2;
        int[] argb = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            int sy = top + y * h / HEIGHT;
            for (int x = 0; x < WIDTH; x++) {
                int sx = left + x * w / WIDTH, uv = width * height + (sy >> 1) * width + (sx & ~1);
                int l = data[sy * width + sx] & 0xff, v = (data[uv] & 0xff) - 128, u = (data[uv + 1] & 0xff) - 128;
                argb[y * WIDTH + x] = Color.rgb(clamp(l + (359 * v >> 8)), clamp(l - (88 * u + 183 * v >> 8)),
                        clamp(l + (454 * u >> 8)));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap frame = Bitmap.createBitmap(argb, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        frame.recycle();
        ClientManager.getClient().sendProjectionFrame(out.toByteArray());
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }
}
