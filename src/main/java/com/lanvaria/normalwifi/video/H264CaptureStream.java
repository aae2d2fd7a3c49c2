/*
 * Takes single still photos from a live H.264 stream. After start(), write() passes frames of type
 * 3 to handleCapturing, which skips frames until one begins with an SPS NAL unit. That frame goes
 * to a lazily created FrameCodec for conversion to JPEG. The codec's listener decodes the JPEG,
 * saves a resized copy under the DCIM path and reports a thumbnail to the capture listener.
 * enableCapture is set by start() and cleared when a key frame arrives, so each start() leads to
 * at most one conversion.
 */
package com.lanvaria.normalwifi.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jieli.lib.dv.control.player.Stream;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;
import com.lanvaria.normalwifi.baidu.utils.BitmapUtil;
import com.lanvaria.normalwifi.data.OnVideoCaptureListener;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.HandlerUtil;
import com.lanvaria.normalwifi.util.PathUtil;

import java.io.File;

public final class H264CaptureStream extends CaptureStream{
    /**
     * Counts non-key frames seen in a row while capture is enabled; it is reset to 0 when a key
     * frame arrives or after a failure is posted.
     */
    private int mRetryTime = 0;
    /**
     * Created on the first key frame and reused for later captures until destroy() releases it.
     */
    private FrameCodec mFrameCodec = null;

    H264CaptureStream(Stream stream) {
        super(stream);
    }

    @Override
    public void start() {
        enableCapture = true;
    }

    @Override
    public boolean destroy() {
        if (mFrameCodec != null) {
            mFrameCodec.destroy();
            mFrameCodec.setOnFrameCodecListener(null);
            mFrameCodec = null;
        }
        return true;
    }

    @Override
    public void setOnCaptureListener(OnVideoCaptureListener listener) {
        onCaptureListener = listener;
    }

    @Override
    public boolean write(int type, byte[] data) {
        // Frames are ignored unless start() has armed capture, and the method returns true whether
        // or not a frame was used.
        if (enableCapture && type == 3) {
            handleCapturing(data);
        }
        return true;
    }

    @Override
    public String getPath() {
        return mCurrentFilePath;
    }

    private void handleCapturing(byte[] data) {
        // Wait for a frame starting with an SPS NAL unit, report failure after too many misses
        if (!findKeyFrame(data)) {
            mRetryTime++;
            // The 31st miss in a row posts onFailed to the handler; enableCapture stays set, so
            // later frames are still searched.
            if (mRetryTime > 30) {
                if (onCaptureListener != null) {
                    HandlerUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            onCaptureListener.onFailed();
                        }
                    });
                    mRetryTime = 0;
                }
            }
            return;
        }
        // Cleared before conversion so that frames arriving meanwhile are not converted; another
        // start() is needed for the next photo.
        enableCapture = false;
        mRetryTime = 0;
        if (mFrameCodec == null) {
            mFrameCodec = new FrameCodec();
            mFrameCodec.setOnFrameCodecListener(mOnFrameCodecListener);
        }
        // The target width and height come from the current stream resolution level, as
        // resolution[0] and resolution[1].
        int level = AppUtils.getStreamResolutionLevel();
        int[] resolution = AppUtils.getRtsResolution(level);
        mFrameCodec.convertToJPG(data, resolution[0], resolution[1], null);
    }

    /**
     * Returns true only for buffers of at least 6 bytes that start with 00 00 01 followed by 0x67,
     * or with 00 00 00 01 followed by 0x67; for example 00 00 00 01 67 matches, while 00 00 01 65
     * does not.
     */
    private boolean findKeyFrame(byte[] data) {
        if (data == null || data.length <= 5) {
            return false;
        }
        byte[] keyBytes = new byte[5];
        System.arraycopy(data, 0, keyBytes, 0, keyBytes.length);
        return ((keyBytes[0] == 0 && keyBytes[1] == 0 && (keyBytes[2] == 1 ? (keyBytes[3] == 0x67)
                : (keyBytes[2] == 0 && keyBytes[3] == 1 && keyBytes[4] == 0x67)))) ;
    }

    private final FrameCodec.OnFrameCodecListener mOnFrameCodecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] data, MediaMeta mediaMeta) {
            String fileName = AppUtils.getLocalPhotoName();
            String cachePath = AppUtils.splicingFilePath(
                    mAppContext.getAppName(),
                    mAppContext.getUUID(),
                    mAppContext.getCameraDir(),
                    "Download")
                    + File.separator
                    + AppUtils.getLocalPhotoName();
            String dstPath = PathUtil.DCIM_PATH
                    + File.separator
                    + fileName;
            if (data != null && !TextUtils.isEmpty(dstPath)) {
                // The JPEG is decoded once, and both the 256x144 thumbnail and the photo scaled to
                // the saved photo size are derived from that bitmap.
                Bitmap tempMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap thumbBitmap = BitmapUtil.getBitmapSizeByC(tempMap,256.0f, 144.0f);
                Bitmap photoBitmap = BitmapUtil
                        .zoomImg(tempMap, mAppContext.getPhotoWidthSave(), mAppContext.getPhotoHeightSave());

                // A failed save is sent through onError, so it is posted to the handler like codec
                // errors.
                boolean isSuccess = AppUtils.bitmapToFile(mAppContext, photoBitmap, dstPath, fileName,100);
                if (!isSuccess) {
                    Dbug.w(tag, "bytesToFile: Save picture failed:" + dstPath);
                    onError("Save picture failed");
                    return;
                }

                // The path is recorded only after a successful save, so after a failure getPath()
                // keeps its earlier value.
                mCurrentFilePath = dstPath;
                if (onCaptureListener != null) {
                    // Called directly on the thread that runs the codec callback, unlike the
                    // failure paths, which post through HandlerUtil.
                    onCaptureListener.onCompleted(thumbBitmap);
                }
            }
        }

        @Override
        public void onError(String errorMesg) {
            Dbug.e(tag, "Codec error:" + errorMesg);
            if (onCaptureListener != null) {
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the listener can be replaced or cleared between
                        // posting and running.
                        if (onCaptureListener != null) {
                            onCaptureListener.onFailed();
                        }
                    }
                });
            }
        }
    };
}
