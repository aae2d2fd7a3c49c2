/*
 * Records a stream into a MovWrapper file under the DCIM path. start() checks free storage, sets
 * the wrapper's duration, resolution, frame rate and audio track from videoConfig, and creates the
 * output file. It calls prepared() only if all of that succeeds. write() forwards each typed frame
 * to the wrapper, destroy() closes it, and start-up errors are reported through dispatchError.
 */
package com.lanvaria.normalwifi.video;

import android.text.TextUtils;

import com.jieli.lib.dv.control.player.MovWrapper;
import com.jieli.lib.dv.control.player.Stream;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.PathUtil;

import java.io.File;

public final class MovOutputStream extends AbsOutputStream {

    private MovWrapper mMovWrapper = null;

    MovOutputStream(Stream stream, VideoConfig mediaConfig){
        super(stream);
        this.videoConfig = mediaConfig;
    }

    @Override
    public void start() {
        if (startMovWrapper()) {
            prepared();
        }
    }

    @Override
    public boolean destroy() {
        if (mMovWrapper != null) {
            // A close failure is only logged; the wrapper is dropped anyway, so any later write()
            // returns false.
            if (!mMovWrapper.close()) {
                Dbug.e(tag, "Mov close failed");
            }
        }
        mMovWrapper = null;
        return false;
    }

    @Override
    public boolean write(int type, byte[] data) {
        // Gives false before start(), after destroy(), or when start() stopped before the wrapper
        // was created.
        boolean isSuccess = (mMovWrapper == null) ? false : mMovWrapper.write(type, data);
        if (!isSuccess) {
            Dbug.w(tag, "write data failed." + mMovWrapper);
        }
        return isSuccess;
    }

    @Override
    public String getPath() {
        return mCurrentFilePath;
    }

    private boolean startMovWrapper() {
        String relativePath;
        String filename;
        long storageSize = AppUtils.getAvailableExternalMemorySize();
        // Below MIN_STORAGE_LIMIT no wrapper is created and start() skips prepared().
        if (storageSize < MIN_STORAGE_LIMIT) {
            dispatchError("Not enough storage space");
            return false;
        }
        long value = storageSize / (30 * 2 * 1024 * 1024);
        // Duration grows with free space in 60 MiB steps. For example, 2048 MiB gives 34 steps, so
        // duration is 29. At 2160 MiB or more (over 35 steps) it is capped at 30, and below 360 MiB
        // it is 1.
        int duration = (value > 35 ? 30 : Math.max(1, (int) value - 5));
        mMovWrapper = new MovWrapper();
        mMovWrapper.setVideoDuration(duration);
        mMovWrapper.setResolution(videoConfig.width, videoConfig.height);
        mMovWrapper.setOnRecordListener(onRecordListener);
        // Frame-rate and audio-track failures are only logged, and creation continues.
        if (!mMovWrapper.setFrameRate(videoConfig.frameRate)) {
            Dbug.e(tag, "Set frame rate failed");
        }
        if (!mMovWrapper.setAudioTrack(videoConfig.sampleRate, 1, 16)) {
            Dbug.e(tag, "Set audio track failed");
        }
        if (videoConfig.type == 2) {
            relativePath = "Record";
        } else {
            relativePath = "Download";
        }
        // The file name is built from the config type plus the current time, with a .mp4
        // extension.
        filename = AppUtils.createFilenameWithTime(videoConfig.type, ".mp4");
        String cachePath = AppUtils.splicingFilePath(
                mAppContext.getAppName(),
                mAppContext.getUUID(),
                mAppContext.getCameraDir(), relativePath)
                + File.separator
                + AppUtils.createFilenameWithTime(videoConfig.type, ".mov");
        String outputPath = PathUtil.DCIM_PATH + File.separator + filename;
        if (TextUtils.isEmpty(outputPath)) {
            dispatchError("Output path is incorrect");
            return false;
        }
        Dbug.i(tag, "output path " + outputPath);
        // Set before create(), so getPath() returns this path even when creation fails.
        mCurrentFilePath = outputPath;
        if (!mMovWrapper.create(outputPath)) {
            dispatchError("Create MOV wrapper failed");
            return false;
        }

        Dbug.i(tag, "videoConfig:" + videoConfig.toString());
        return true;
    }
}
