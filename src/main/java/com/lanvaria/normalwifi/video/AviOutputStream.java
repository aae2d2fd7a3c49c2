/*
 * Records player packets into an AVI file through AviWrapper. start checks free external storage,
 * closes any previous wrapper and builds a timestamped .avi path under the DCIM directory. It then
 * creates and configures a wrapper, starts recording and reports prepared; a failed step reports
 * an error and start returns without recording. write forwards packets only while a wrapper
 * exists, and destroy stops and closes it.
 */
package com.lanvaria.normalwifi.video;

import android.text.TextUtils;

import com.jieli.lib.dv.control.player.AviWrapper;
import com.jieli.lib.dv.control.player.Stream;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.PathUtil;

import java.io.File;

public final class AviOutputStream extends AbsOutputStream {
    private AviWrapper mAviWrapper;

    AviOutputStream(Stream stream, VideoConfig config) {
        super(stream);
        this.videoConfig = config;
    }

    @Override
    public void start() {
        if (startAviWrapper()) {
            prepared();
        }
    }

    @Override
    public boolean destroy() {
        // Stops recording before closing; a close failure is only logged and the reference is
        // dropped either way, so later writes fail.
        if (mAviWrapper != null) {
            if (mAviWrapper.isRecording()) {
                mAviWrapper.stopRecording();
            }
            if (!mAviWrapper.close()) {
                Dbug.e(tag, "Avi close failed");
            }
            mAviWrapper = null;
        }
        return false;
    }

    @Override
    public boolean write(int type, byte[] data) {
        // False while the wrapper is null, before start succeeds or after destroy, so packets
        // arriving then are dropped with a warning.
        boolean result = mAviWrapper != null && mAviWrapper.write(type, data);
        if (!result) {
            Dbug.w(tag, "write data failed." + mAviWrapper);
        }
        return result;
    }

    @Override
    public String getPath() {
        return mCurrentFilePath;
    }

    private boolean startAviWrapper() {
        if (AppUtils.getAvailableExternalMemorySize() < MIN_STORAGE_LIMIT) {
            dispatchError("Not enough storage space");
            return false;
        }
        // Closing an earlier wrapper first means a second start replaces the recording instead of
        // leaving the old wrapper open.
        if (mAviWrapper != null) {
            if (mAviWrapper.isRecording()) {
                mAviWrapper.stopRecording();
            }
            mAviWrapper.close();
            mAviWrapper = null;
        }
        // Type 2 selects the Record name and any other type selects Download;
        // createFilenameWithTime also receives the type.
        String relativePath = videoConfig.type == 2 ? "Record" : "Download";
        AppUtils.splicingFilePath(mAppContext.getAppName(),
                mAppContext.getUUID(), mAppContext.getCameraDir(), relativePath);
        String basePath = PathUtil.DCIM_PATH;
        String path = basePath + File.separator + AppUtils.createFilenameWithTime(videoConfig.type, ".avi");

        if (TextUtils.isEmpty(path)) {
            dispatchError("Output path is incorrect");
            return false;
        }
        Dbug.i(tag, "Output path " + path);
        mCurrentFilePath = path;

        mAviWrapper = new AviWrapper();
        // In loop mode the wrapper is created with only the base directory and setPath is skipped;
        // otherwise the computed path is set after create.
        if (videoConfig.isLoop) {
            if (!mAviWrapper.create(basePath)) {
                dispatchError("Create failed");
                return false;
            }
        } else {
            if (!mAviWrapper.create()) {
                dispatchError("Create failed");
                return false;
            }
            mAviWrapper.setPath(path);
        }

        mAviWrapper.setVideoDuration(300L);
        mAviWrapper.setOnRecordListener(onRecordListener);
        mAviWrapper.setAudioTrack(videoConfig.sampleRate, 1, 16);
        int[] rts = new int[2];
        // Live streams take their size from the current stream resolution level; other recordings
        // use the width and height in the config.
        if (videoConfig.isLive) {
            rts = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        } else {
            rts[0] = videoConfig.width;
            rts[1] = videoConfig.height;
        }
        int videoWidth = rts[0];
        int videoHeight = rts[1];

        Dbug.i(tag, "videoWidth: " + videoWidth + ", videoHeight " + videoHeight);
        // A zero or negative frame rate, width or height closes the wrapper before recording starts.
        if (videoConfig.frameRate <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            destroy();
            dispatchError("params is incorrect");
            return false;
        }
        mAviWrapper.configureVideo(videoConfig.frameRate, videoWidth, videoHeight);
        Dbug.i(tag, "videoConfig: " + videoConfig);
        mAviWrapper.startRecording();
        return true;
    }
}
