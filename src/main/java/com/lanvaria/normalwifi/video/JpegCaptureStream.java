/*
 * Takes single still photos from a stream that already delivers JPEG frames. Once start() arms
 * capture, the next type 2 frame passed to write() is decoded, a resized copy is saved under the
 * DCIM path, and a 256x144 thumbnail is reported to the capture listener. All of this runs on the
 * thread that calls write().
 */
package com.lanvaria.normalwifi.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jieli.lib.dv.control.player.Stream;
import com.lanvaria.normalwifi.baidu.utils.BitmapUtil;
import com.lanvaria.normalwifi.data.OnVideoCaptureListener;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.PathUtil;

import java.io.File;

public final class JpegCaptureStream extends CaptureStream {

    JpegCaptureStream(Stream stream) {
        super(stream);
    }

    @Override
    public void start() {
        enableCapture = true;
    }

    @Override
    public void setOnCaptureListener(OnVideoCaptureListener listener) {
        onCaptureListener = listener;
    }

    @Override
    public boolean write(int type, byte[] data) {
        if (enableCapture && 2 == type) {
            handleCapturing(data);
        }
        return true;
    }

    @Override
    public String getPath() {
        return mCurrentFilePath;
    }

    private void handleCapturing(byte[] data) {
        // Cleared first, so each start() yields exactly one attempt; a null frame ends that
        // attempt with no callback at all.
        enableCapture = false;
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
            Bitmap tempMap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap thumbBitmap = BitmapUtil.getBitmapSizeByC(tempMap,256.0f, 144.0f);
            Bitmap photoBitmap = BitmapUtil.zoomImg(tempMap, mAppContext.getPhotoWidthSave(), mAppContext.getPhotoHeightSave());

            boolean isSuccess = AppUtils.bitmapToFile(mAppContext, photoBitmap, dstPath, fileName,100);
            if (!isSuccess) {
                Dbug.w(tag, "bytesToFile: Save picture failed:" + dstPath);
                // Failure is reported directly on the calling thread, not posted to a handler.
                if (onCaptureListener != null) {
                    onCaptureListener.onFailed();
                }
                return;
            }
            // The path is updated only after a successful save.
            mCurrentFilePath = dstPath;

            if (onCaptureListener != null) {
                onCaptureListener.onCompleted(thumbBitmap);
            }
        }
    }

    @Override
    public boolean destroy() {
        // Nothing is held here, so there is nothing to release.
        return true;
    }
}
