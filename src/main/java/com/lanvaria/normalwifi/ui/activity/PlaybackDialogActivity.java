package com.lanvaria.normalwifi.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.model.MediaInfo;
import com.jieli.lib.dv.control.player.OnDownloadListener;
import com.jieli.lib.dv.control.player.PlaybackStream;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.IObserver;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.PlaybackManager;
import com.lanvaria.normalwifi.util.ToastUtil;

/**
 * Plays a video of the device's SD card: the file_info extra names it and its offset (seconds).
 * The device is asked to play it (TIME_AXIS_PLAY), then its JPEG frames come over the playback
 * stream and are shown one after the other at the file's frame rate. The page closes when the
 * file ends or the stream fails.
 */
public class PlaybackDialogActivity extends BaseActivity implements IObserver<CmdInfo> {
    private ImageView mFrameView;
    private PlaybackStream mStream;
    private volatile long frameInterval;
    private long nextFrameTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameView = new ImageView(this);
        mFrameView.setBackgroundColor(Color.BLACK);
        setContentView(mFrameView);
        FileInfo fileInfo = getIntent().getParcelableExtra("file_info");
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getPath())) {
            Dbug.e(tag, "No file to play");
            finish();
            return;
        }
        Dbug.i(tag, "play " + fileInfo.getPath() + " from " + fileInfo.getOffset() + " s");
        // Registered before the request, so the device's TIME_AXIS_PLAY answer reaches onCommand.
        CommandBus.getInstance().register(this);
        ClientManager.getClient().tryToStartPlayback(fileInfo.getPath(), fileInfo.getOffset(), new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    failed();
                }
            }
        });
    }

    @Override
    public void onCommand(CmdInfo cmd) {
        if (!"TIME_AXIS_PLAY".equals(cmd.getTopic()) || mStream != null) return;
        if (cmd.getErrorType() != 0) {
            failed();
            return;
        }
        mStream = PlaybackManager.getInstance();
        mStream.setOnDownloadListener(onDownloadListener);
        if (!mStream.create(2223, ClientManager.getClient().getAddress(), 1)) {
            failed();
        }
    }

    private void failed() {
        ToastUtil.showToastShort(getString(R.string.fail_to_play));
        finish();
    }

    private final OnDownloadListener onDownloadListener = new OnDownloadListener() {
        @Override
        public void onStart() {
            MediaInfo info = mStream.getCurrentMediaInfo();
            frameInterval = 1000L / (info.getFrameRate() > 0 ? info.getFrameRate() : 30);
            nextFrameTime = System.nanoTime() / 1000000;
        }

        @Override
        public void onReceived(int type, byte[] data) {
            // Only the JPEG frames (type 2) are shown. The receiving thread waits for each frame's
            // turn, so the device's stream is held back to the file's pace.
            if (type != 2) return;
            final Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
            nextFrameTime += frameInterval;
            long wait = nextFrameTime - System.nanoTime() / 1000000;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (frame != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFrameView.setImageBitmap(frame);
                    }
                });
            }
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onStop() {
            finish();
        }

        @Override
        public void onError(int code, String message) {
            Dbug.e(tag, "playback error " + code + ": " + message);
            failed();
        }
    };

    @Override
    protected void onDestroy() {
        CommandBus.getInstance().unregister(this);
        if (mStream != null) {
            // Stops the device sending the rest of the file.
            ClientManager.getClient().tryToChangePlaybackState(2, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) Dbug.e(tag, "Send failed");
                }
            });
            PlaybackManager.release();
            mStream = null;
        }
        super.onDestroy();
    }
}
