/*
 * Shows a non-cancelable dialog that downloads one recorded file from the connected device and
 * saves it locally as a video. Once the activity exists, it reads the FileInfo argument, registers
 * with CommandBus and asks the device to start playback at the file's path and offset. When the
 * bus reports a successful TIME_AXIS_PLAY, a PlaybackStream is opened whose download listener
 * starts recording, writes each received frame, drives the progress bar and dismisses the dialog
 * at the end or on error. onDestroy is the shared teardown: it unregisters, tells the device to
 * change playback state, destroys the recording and releases the stream.
 */
package com.lanvaria.normalwifi.ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.model.MediaInfo;
import com.jieli.lib.dv.control.player.OnDownloadListener;
import com.jieli.lib.dv.control.player.PlaybackStream;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.data.OnRecordStateListener;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.IObserver;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.base.BaseDialogFragment;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.FileUtil;
import com.lanvaria.normalwifi.util.ToastUtil;
import com.lanvaria.normalwifi.util.VideoUtil;
import com.lanvaria.normalwifi.video.AbsOutputStream;
import com.lanvaria.normalwifi.video.OutputStreamFactory;

import java.io.File;

/**
 * Gets its data through two callbacks: CmdInfo from CommandBus in onCommand, and stream events
 * through onDownloadListener.
 */
public class DownloadDialog extends BaseDialogFragment implements View.OnClickListener, IObserver<CmdInfo> {
    private static final int MAX_PROGRESS = 100;
    private FileInfo mFileInfo;
    private TextView tvContent;
    private NumberProgressBar pbNumber;
    private DeviceClient mDeviceClient;
    private PlaybackStream mStreamPlayer;
    private AbsOutputStream mRecordVideo;
    /**
     * Counts received frames whose type is not 1; the cancel button compares it with the stream's
     * frame rate.
     */
    private int enoughFrames = 0;

    /**
     * Stores the file under "file_info", the key onActivityCreated reads back; a missing or
     * pathless entry makes the dialog dismiss itself there.
     */
    public static DownloadDialog newInstance(FileInfo fileInfo) {
        DownloadDialog fragment = new DownloadDialog();
        Bundle args = new Bundle();
        args.putParcelable("file_info", fileInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download, container, false);
        if (getDialog() != null) getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches are ignored, so the cancel button and the stream callbacks are
        // the only ways out.
        setCancelable(false);
        TextView tvTitle = view.findViewById(R.id.dialog_download_title);
        tvContent = view.findViewById(R.id.dialog_download_content);
        pbNumber = view.findViewById(R.id.dialog_download_progress_bar);
        Button btnCancel = view.findViewById(R.id.dialog_download_cancel_btn);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvTitle.setText(R.string.download_file);
        btnCancel.setOnClickListener(this);
        // With a maximum of 100, onProgress can turn the stream's fraction straight into a
        // percentage.
        pbNumber.setMax(MAX_PROGRESS);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            int mLayoutWidth = 200;
            int mLayoutHeight = 100;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Uses the shorter screen side in either orientation: on a 1080x1920 screen, portrait
            // gives 1920... no, widthPixels 1080 * 4 / 5 = 864, and landscape gives heightPixels
            // 1080 * 4 / 5 = 864, so the width matches.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLayoutWidth = dm.heightPixels * 4 / 5;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mLayoutWidth = dm.widthPixels * 4 / 5;
            }
            mLayoutHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = mLayoutWidth;
            attributes.height = mLayoutHeight;
            attributes.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(attributes);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

            Bundle bundle = getArguments();
            if (bundle == null) {
                Dbug.e(tag, "Not found File info");
                // Returns before mDeviceClient is set, so onDestroy skips release() and sends no
                // state change for a download that never started.
                dismiss();
                return;
            }
            FileInfo fileInfo = bundle.getParcelable("file_info");
            if (null == fileInfo || TextUtils.isEmpty(fileInfo.getPath())) {
                Dbug.e(tag, "File info error");
                dismiss();
                return;
            }
            mFileInfo = fileInfo;
            updateContent(fileInfo.getPath());
            mDeviceClient = ClientManager.getClient();
            mStreamPlayer = new PlaybackStream();
            // Gives the stream the file's duration so it can report progress as a fraction of that
            // length.
            mStreamPlayer.setDownloadDuration(fileInfo.getDuration());
            Dbug.i(tag, "path " + fileInfo.getPath() + ", offset " + fileInfo.getOffset());
            // Registered before the playback request so the TIME_AXIS_PLAY reply that follows can
            // reach onCommand.
            CommandBus.getInstance().register(this);
            mDeviceClient.tryToStartPlayback(fileInfo.getPath(), fileInfo.getOffset(), new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                    // Any response other than 1 is only logged; the dialog stays open and waits
                    // for a TIME_AXIS_PLAY that may not arrive.
                    if (integer != 1)
                        Dbug.e(tag, "Send failed");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommandBus.getInstance().unregister(this);
        // Ends the download however the dialog goes: cancel, the end of the stream, or the
        // activity being recreated.
        if (mDeviceClient != null) {
            release();
        }
        // Runs after release(), so the device and the recording are stopped before the stream is
        // released and cleared.
        if (mStreamPlayer != null) {
            mStreamPlayer.release();
            mStreamPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null || getDialog() == null)
            return;
        // Cancelling is refused until at least one second of frames has arrived by the stream's
        // frame rate, e.g. at 30 fps it needs 30 counted frames; with no media info yet the user
        // only sees a wait toast.
        if (v != null && v.getId() == R.id.dialog_download_cancel_btn) {
            MediaInfo mediaInfo;
            if ((mediaInfo = mStreamPlayer.getCurrentMediaInfo()) != null &&
                    enoughFrames >= mediaInfo.getFrameRate()) {
                dismiss();
            } else {
                ToastUtil.showToastLong(getString(R.string.dialod_wait));
            }
        }
    }

    @Override
    public void onCommand(CmdInfo data) {
        // Any non-zero error type is logged and dropped, whatever the topic.
        if (data.getErrorType() != 0) {
            Dbug.e(tag, "data" + data);
            return;
        }
        String topic = data.getTopic();
        if ("TIME_AXIS_PLAY".equals(topic)) {
            // Recreates the stream if it was cleared, so a late command still finds a player to
            // attach the listener to.
            if (null == mStreamPlayer) mStreamPlayer = new PlaybackStream();
            mStreamPlayer.setOnDownloadListener(onDownloadListener);
            mStreamPlayer.create(2223, ClientManager.getClient().getAddress(), 2);
        }
    }

    private void updateContent(String content) {
        tvContent.setText(content);
    }

    /**
     * Called from the stream; onReceived is synchronized so frame counting and writes do not
     * interleave.
     */
    private final OnDownloadListener onDownloadListener = new OnDownloadListener() {
        @Override
        public void onStart() {
            startRecording();
        }

        @Override
        public synchronized void onReceived(int type, byte[] data) {
            if (type != 1) {
                enoughFrames++;
            }
            // Frames that arrive before onStart has created the recording are counted but not
            // written.
            if (null != mRecordVideo &&
                    !mRecordVideo.write(type, data)) {
                Dbug.e(tag, "Write failed");
            }
        }

        @Override
        public void onProgress(float progress) {
            // Turns the fraction into a percentage: 0.37 gives 37, and 1.2 gives 120, which
            // setProgress caps at 100.
            setProgress((int) (progress * MAX_PROGRESS));
        }

        @Override
        public void onStop() {
            // Dismisses; onDestroy asks the device to stop playback and closes the recording.
            dismiss();
        }

        @Override
        public void onError(int reCode, String error) {
            // Resetting the count before stopping keeps cancel from counting frames of the failed
            // download.
            enoughFrames = 0;
            stopRecording();
            deleteBadFile();
            dismiss();
        }
    };

    /**
     * The output format comes from the file's metadata, and the writer is tied to the current
     * stream.
     */
    private AbsOutputStream createLocalOutputStream() {
        AbsOutputStream.VideoConfig mConfig = VideoUtil.getDownloadStreamConfig(mFileInfo);
        return OutputStreamFactory.createOutputStream(mStreamPlayer, mConfig);
    }

    private void startRecording() {
        // Replaces any earlier writer; later stopRecording and deleteBadFile act on this one.
        mRecordVideo = createLocalOutputStream();
        mRecordVideo.setOnRecordStateListener(new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                Dbug.i(tag, "onPrepared");
            }

            @Override
            public void onCompletion(String path) {
                // Reads the path from the writer, not the callback argument, and tells the gallery
                // only when that file exists.
                String savedPath = mRecordVideo.getPath();
                if (!TextUtils.isEmpty(savedPath)) {
                    File file = new File(savedPath);
                    if (file.exists()) {
                        FileUtil.notificationGallery(file, MainApplication.getApplication(), true);
                    }
                }
            }

            @Override
            public void onStop() {
                Dbug.i(tag, "onStop");
            }

            // Uses the application context for the toast, so it works after the dialog is
            // detached.
            @Override
            public void onError(String message) {
                ToastUtil.showToastShort(MainApplication.getApplication().getString(R.string.record_fail));
                // A failed recording removes its partial file in the background.
                deleteBadFile();
            }
        });
        mRecordVideo.start();
    }

    private void release() {
        // Device first, then the local writer, so no more frames are expected when the writer is
        // destroyed.
        stopDownload();
        stopRecording();
    }

    private void stopRecording() {
        if (null != mRecordVideo) {
            mRecordVideo.destroy();
        }
    }

    private void stopDownload() {
        Dbug.w(tag, "stopDownload");
        // Sent without waiting; the reply is only checked and logged.
        mDeviceClient.tryToChangePlaybackState(2, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1)
                    Dbug.e(tag, "Send failed");
            }
        });
    }

    private void setProgress(int progress) {
        // Caps the value so progress fractions above 1 still show a full bar.
        int minProgress = Math.min(progress, MAX_PROGRESS);
        if (pbNumber != null) {
            pbNumber.setProgress(minProgress);
        }
    }

    private void deleteBadFile() {
        // Deletes off the calling thread; mRecordVideo is read when the thread runs, so a writer
        // replaced in between has its own file deleted instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mRecordVideo != null) {
                    String path = mRecordVideo.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists() && !file.delete()) {
                            Dbug.w(tag, "Delete failed:" + file.getAbsolutePath());
                        }
                    }
                }
            }
        }).start();
    }
}
