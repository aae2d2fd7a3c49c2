package com.lanvaria.normalwifi.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.lanvaria.normalwifi.util.Dbug;

import java.io.IOException;

/**
 * The phone's camera during screen projection (NET_SCR): opens the back camera and runs its preview
 * into the SurfaceTexture it is given while the device has the projection open.
 */
@SuppressWarnings("deprecation")
public class CameraPresenter {
    private static final String TAG = "CameraPresenter";
    private Camera mCamera;
    private SurfaceTexture mTexture;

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
        if (!on) stopPreview();
    }
}
