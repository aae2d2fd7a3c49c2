/*
 * Drives a camera device's live-view and recorded-video screen. It switches between a preview mode
 * that plays the real-time stream with capture, intercom, projection and resolution controls, and
 * a browse mode that pages the device's videos into a cover-flow carousel tied to a time seek bar.
 * Taps are debounced through mHandler and sent via ClientManager; replies return through onCommand
 * and mReceiver, which update flags and views. Outside RTSP mode, createStream, openRTS and the
 * OPEN_RT_STREAM reply start playback in that order, and isSwitchCamera and isAdjustResolution
 * tell a CLOSE_RT_STREAM reply to reopen. File lists arrive by broadcast and load at most ten
 * thumbnails per page.
 */
package com.lanvaria.normalwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.jieli.lib.dv.control.utils.Code;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.audio.AudioRecordManager;
import com.lanvaria.normalwifi.bean.DeviceDesc;
import com.lanvaria.normalwifi.bean.DeviceSettingInfo;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.data.OnRecordStateListener;
import com.lanvaria.normalwifi.data.OnVideoCaptureListener;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.IObserver;
import com.lanvaria.normalwifi.device.record.DeviceRecording;
import com.lanvaria.normalwifi.device.thumb.OnRequestListener;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.interfaces.OnItemClickListener;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.adapter.CoverAdapter;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.dialog.DownloadDialog;
import com.lanvaria.normalwifi.ui.dialog.NotifyDialog;
import com.lanvaria.normalwifi.ui.widget.PlaybackSeekbar;
import com.lanvaria.normalwifi.ui.widget.PopupMenu;
import com.lanvaria.normalwifi.ui.widget.coverflow.CoverFlowLayoutManger;
import com.lanvaria.normalwifi.ui.widget.coverflow.RecyclerCoverFlow;
import com.lanvaria.normalwifi.ui.widget.media.IMediaController;
import com.lanvaria.normalwifi.ui.widget.media.IjkVideoView;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.DeviceThumbHelper;
import com.lanvaria.normalwifi.util.HandlerUtil;
import com.lanvaria.normalwifi.util.LiveStreamManager;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.RecordFileType;
import com.lanvaria.normalwifi.util.SoundPoolHelper;
import com.lanvaria.normalwifi.util.ToastUtil;
import com.lanvaria.normalwifi.util.VideoUtil;
import com.lanvaria.normalwifi.util.json.JSonManager;
import com.lanvaria.normalwifi.video.AbsOutputStream;
import com.lanvaria.normalwifi.video.CaptureStream;
import com.lanvaria.normalwifi.video.LiveRecordManager;
import com.lanvaria.normalwifi.video.OutputStreamFactory;
import com.lanvaria.normalwifi.video.record.LocalRecording;
import com.lanvaria.normalwifi.video.record.NonRecordingState;
import com.lanvaria.normalwifi.video.record.RecordingState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.model.UriInfo;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * @描述： 回放页面
 */
public class PlaybackActivity extends BaseActivity implements View.OnClickListener, AudioRecordManager.RecorderListener, OnSendStateListener,
        IObserver<CmdInfo> {
    //录像
    private static final int MSG_TAKE_VIDEO = 2560;
    //拍照
    private static final int MSG_TAKE_PHOTO = 2561;
    //投屏
    private static final int MSG_PROJECTION_CONTROL = 2562;
    //实时语音
    private static final int MSG_RT_VOICE_CONTROL = 2563;
    //循环锁定
    private static final int MSG_CYC_SAVE_VIDEO = 0xA04;

    /**
     * playbackMode holds one of these two values. MODE_PREVIEW shows the stream view and preview
     * controls. MODE_BROWSE hides them, closes the stream and shows the carousel layout.
     * updateModeUI switches between the two.
     */
    private static final int MODE_PREVIEW = 0x101;
    private static final int MODE_BROWSE = 0x102;
    /**
     * Base debounce delay in milliseconds. The projection toggle waits five times this (500 ms),
     * the device-triggered local recording start waits twice this (200 ms), and the device-ready
     * refresh and most button messages wait it once.
     */
    private static final long DELAY_TIME = 100L;
    /**
     * Operation codes passed to showOperationFileDialog to choose between the locked-file delete
     * warning and the lock/unlock confirmation.
     */
    private static final int OP_DELETE_FILE = 0x00;
    private static final int OP_LOCK_FILE = 0x01;
    //远程视频数据
    private List<FileInfo> mFileInfoList;
    //适配器
    private CoverAdapter mAdapter;

    /**
     * Touch slop in pixels, set in onCreate from 20 dp. An ACTION_UP farther than this from the
     * ACTION_DOWN point on either axis counts as a drag instead of a tap.
     */
    private int threshold;
    private PlaybackSeekbar playbackSeekbar;
    private RecyclerCoverFlow mCoverFlowCarousel;
    private PopupMenu popupMenu;
    private AudioRecordManager mAudioManager;
    private IntercomManager intercomManager;

    //预览
    private RelativeLayout layoutPreview;
    private RelativeLayout layoutBrowse;

    private LinearLayout leftControlBar;
    private LinearLayout centerControlBar;

    private RelativeLayout topBar;
    private TextView tvTop;
    private ImageView mReturn;
    private ImageView mCancel;
    private ImageView mAdjustResolutionBtn;
    private ImageView mProjectionBtn;
    private ImageView mBrowseGallery;
    private ImageView mPhotoBtn;
    private ImageView mVoiceBtn;
    private ImageView mVideoBtn;
    private ImageView mSwitchCameraBtn;
    private ImageView mCycSaveVideo;
    private ImageButton mRTSPlayButton;
    private ImageView mLockFileBtn;
    private ImageView mDeleteFileBtn;

    private ImageView mRecordFlag;
    private ImageView mProjectionFlag;

    private TextView mPositionTime;
    private TextView tvAutoPlayTip;

    private IjkVideoView mStreamView;

    /**
     * Non-null only while a local recording from the live stream is running: startLocalRecording
     * sets it, and stopLocalRecording destroys and clears it.
     */
    private AbsOutputStream mRecordVideo;
    /**
     * Created on the first local photo and reused for later ones. Its stream listener is
     * registered for each shot and removed when the capture completes.
     */
    private CaptureStream mCaptureVideo;
    /**
     * Obtained from LiveStreamManager in createStream. While it is null, isPlaying reports false
     * outside RTSP mode.
     */
    private RealtimeStream mRealtimeStream;
    private ProgressBar mLoadingView;

    /**
     * Shown while the file list is requested. Its dismiss listener moves the carousel to the file
     * that opened this screen in browse mode.
     */
    private NotifyDialog mLoadingDialog;
    private NotifyDialog mErrorDialog;
    private NotifyDialog mFileDeletedDialog;
    private NotifyDialog mDeleteFileDialog;
    /**
     * Holds whichever of the delete-locked-file or lock/unlock dialogs was built last. Each of its
     * buttons sets it back to null, so the next request builds a fresh dialog.
     */
    private NotifyDialog operationFileDialog;
    private NotifyDialog mLocalRecordingDialog;
    private NotifyDialog mStopLocalRecordingDialog;

    //待删除文件路径
    private final List<String> mReady2DeleteList = new ArrayList<>();
    /**
     * Camera whose files and stream are shown; the code treats 0 as the front view and 1 as the
     * rear view. checkCameraType compares it with the device setting to detect a switch.
     */
    private int mCameraType = 0;
    /**
     * Screen-dim wake lock held while a recording is shown. It is acquired in showVideoUI and
     * released in hideVideoUI and onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private int playbackMode;

    /*参数标志*/
    private boolean isRtVoiceOpen;
    private boolean isProjection;
    /**
     * True between initPlayer and deinitPlayer, so native_profileEnd is called only after a
     * matching native_profileBegin.
     */
    private boolean isIJKPlayerOpen;
    //是否使用RTSP
    private boolean isRtspEnable;
    /**
     * Set while a camera switch is in progress. A successful CLOSE_RT_STREAM reply clears it and
     * recreates the stream for the new camera. openRTS clears it in RTSP mode, where no reply is
     * awaited.
     */
    private boolean isSwitchCamera;
    /**
     * Mirrors the delete-all checkbox of the delete dialog and is reset to false each time that
     * dialog is built.
     */
    private boolean isChecked = false;
    /**
     * Set when every video is being deleted, which stops FILES_DELETE from loading further
     * thumbnail pages. It is cleared once mReady2DeleteList is empty.
     */
    private boolean isDeleteAll = false;
    /**
     * Set by error 17 when opening the stream. The next close reply with a pending resolution or
     * camera change then skips recreating the stream and clears this flag.
     */
    private boolean rtsOpenFailed = false;
    /**
     * Set when a new resolution is picked outside RTSP mode, so the following CLOSE_RT_STREAM
     * reply reopens the stream at the saved level. Any command error clears it.
     */
    private boolean isAdjustResolution;

    /**
     * Formats start times given in milliseconds as year-month-day and 24-hour time in the default
     * locale, for mPositionTime.
     */
    private final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Debounces the control buttons. onClick removes any pending message of the same kind and
     * sends it again after a delay, so a burst of taps collapses into one request handled here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                // With a card in the device, recording is toggled on the device through
                // DeviceRecording. Without one, the phone records the received stream; this needs
                // a playing non-RTSP stream and is throttled to one start per 2000 ms by
                // isFastDoubleClick.
                case MSG_TAKE_VIDEO:
                    if (MainApplication.getApplication().isSdcardExist()) {
                        DeviceRecording.INSTANCE.startRecording(mApplication);
                    } else {
                        if (isPlaying()) {
                            if (isRtspEnable) {
                                ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                            } else {
                                if (!AppUtils.isFastDoubleClick(2000)) {
                                    LocalRecording.INSTANCE.startRecording(PlaybackActivity.this);
                                } else {
                                    ToastUtil.showToastShort(getString(R.string.dialod_wait));
                                }
                            }
                        } else {
                            ToastUtil.showToastShort(getString(R.string.open_rts_tip));
                        }
                    }
                    break;
                // With a card, the device takes the photo itself. Without one, savePhotoToLocal
                // captures a frame from the local stream. A reply code other than 1 is only
                // logged.
                case MSG_TAKE_PHOTO:
                    if (MainApplication.getApplication().isSdcardExist()) {
                        ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                                if (code != 1) {
                                    Dbug.e(tag, "Send failed");
                                }
                            }
                        });
                    } else {
                        savePhotoToLocal();
                    }
                    break;
                // Asks the device to set the intercom to the opposite of isRtVoiceOpen. The flag,
                // recorder and icon change only when the RT_TALK_CTL reply reaches handleCommand.
                case MSG_RT_VOICE_CONTROL:
                    if (isRtspEnable) {
                        ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                    } else {
                        ClientManager.getClient().tryToRTIntercom(!isRtVoiceOpen, new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                            }
                        });
                    }
                    break;
                // Turning projection on goes through the screen-capture permission and
                // onActivityResult. Turning it off tells the device to stop the push with zero
                // size and rate, clears the flag at once, and restarts the preview if it is not
                // playing.
                case MSG_PROJECTION_CONTROL:
                    if (!isProjection) {
                        //request continuous screen capture permission
                        requestCapturePermission();
                    } else {
                        ClientManager.getClient().tryToStreamingPush(false, 0, 0, 0, new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                            }
                        });
                        isProjection = false;
                        handlerProjectionUI();
                        if (!isPlaying()) {
                            openRTS();
                        }
                    }
                    break;
                // Asks the device to lock the current loop-recording file; the VIDEO_CYC_SAVEFILE
                // reply shows success or failure.
                case MSG_CYC_SAVE_VIDEO:
                    DeviceRecording.INSTANCE.recordOneFile(mApplication);
                    break;


            }

            // Returning false marks the message as not fully handled, so Handler.handleMessage
            // runs next; this Handler does not override it.
            return false;
        }
    });


    /**
     * Registered on the application context in onStart and unregistered in onStop, so device
     * events are processed only between those two calls.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.lanvaria_device_file_updated":
                    // A VIDEO_FINISH topic inserts the reported file into the sorted list; a
                    // PHOTO_CTRL topic only plays the shutter sound.
                    FileInfo fileInfo = intent.getParcelableExtra("device_file_updated");
                    String topic = intent.getStringExtra("command_topic");
                    if ("VIDEO_FINISH".equals(topic)) {
                        updateVideoFileFromDevice(fileInfo);
                    } else if ("PHOTO_CTRL".equals(topic)) {
                        SoundPoolHelper.getInstance().play();
                    }
                    break;
                case "com.lanvaria_device_file_json_updated":
                    // The file list is rebuilt only when the extra is true. The loading dialog is
                    // dismissed either way, which runs its reselect listener.
                    boolean isUpdated = intent.getBooleanExtra("device_file_json_updated", false);
                    updateFilesFromDeviceJSon(isUpdated);
                    dismissLoadingDialog();
                    break;
                case "com.lanvaria_device_is_ready":
                    // Once connected, the current mode is reapplied after 100 ms, which in preview
                    // reopens the stream. If still disconnected, only the manual play button is
                    // offered.
                    Dbug.w(tag, "ACTION_DEVICE_IS_READY=" + ClientManager.getClient().isConnected());
                    if (ClientManager.getClient().isConnected()) {
                        HandlerUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateModeUI(playbackMode);
                            }
                        }, DELAY_TIME);
                    } else {
                        mRTSPlayButton.setVisibility(View.VISIBLE);
                    }
                    break;

                // Formatting the card is handled the same way as the card going offline.
                case "com.lanvaria_format_sdcard":
                    handleTFOffline();
                    break;
            }

        }
    };
    /**
     * True between onPause and onResume; handleAutoPlay does nothing while it is set.
     */
    private boolean isOnPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The window feature and fullscreen flag go in before setContentView,
        // initUI must run before playbackSeekbar and mAdapter are used, and the mode is chosen
        // before requestFileMsgText loads files.
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        attributes.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        setContentView(R.layout.activity_playback);
        SharedPreferences preferences = PreferencesHelper.getSharedPreferences(mApplication);
        // In RTSP mode the view plays the device's RTSP URL directly instead of receiving through
        // RealtimeStream. Local recording, local photos and the intercom are refused in that mode.
        isRtspEnable = preferences.getBoolean("rtsp_state", false);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
        }
        // Not reference-counted, so a single release frees the lock however many times showVideoUI
        // acquired it.
        wakeLock.setReferenceCounted(false);
        threshold = AppUtils.dp2px(this, 20);
        initUI();
        Intent intent = getIntent();
        // A file passed in the intent opens the screen in browse mode, with the seek bar in mode 0
        // and that file selected after loading. Otherwise the screen opens in preview with the
        // seek bar in mode 2.
        FileInfo fileInfo = intent != null ? intent.getParcelableExtra("file_info") : null;
        if (fileInfo != null) {
            playbackMode = MODE_BROWSE;
            playbackSeekbar.setModeNotCallback(0);
        } else {
            playbackSeekbar.setModeNotCallback(2);
            playbackMode = MODE_PREVIEW;
        }
        // Without a card there is no file list, so the seek bar is hidden.
        if (!mApplication.isSdcardExist()) {
            playbackSeekbar.setVisibility(View.INVISIBLE);
        }
        // Device replies reach onCommand from here on; handleBackPressedEvent and onDestroy
        // unregister.
        CommandBus.getInstance().register(this);
        requestFileMsgText();

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While the device records, opening a file first asks to stop the recording, and
                // tryToStopRecording opens the file once the stop request is sent. Otherwise the
                // file opens at once in PlaybackDialogActivity.
                if (DeviceRecording.INSTANCE.isRecording()) {
                    mHandler.removeCallbacks(autoPlayRunnable);
                    tryToStopRecording(position);
                } else {
                    FileInfo info = mAdapter.getItem(position);
                    ToastUtil.showToastShort(info.getName());
                    showPlaybackDialog(info);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press offers a download of the file instead of playback, and cancels any
                // pending auto-play.
                mHandler.removeCallbacks(autoPlayRunnable);
                FileInfo info = mAdapter.getItem(position);
                if (info != null) {
                    showProgressDialog(info);
                }
            }
        });

        mCoverFlowCarousel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag puts the seek bar in mode 1 and shows the cancel button, but
                // only when the carousel has items.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mAdapter.getItemCount() > 0) {
                    mHandler.removeCallbacks(autoPlayRunnable);
                    playbackSeekbar.setMode(1);
                    mCancel.setVisibility(View.VISIBLE);
                }
            }
        });

        mCoverFlowCarousel.setOnItemSelectedListener(new CoverFlowLayoutManger.OnSelected() {
            @Override
            public void onItemSelected(final int position) {
                // Rejects positions outside either the loaded adapter items or the full file list
                // before any lookup.
                if (position < 0 || position >= mAdapter.getItemCount() || position >= mFileInfoList.size()) {
                    Dbug.e(tag, "onItemSelected position=" + position);
                } else {
                    handleSelectedFile(position);
                }
            }
        });
    }

    private void handleSelectedFile(int position) {
        // When the last loaded cover is reached and the full list has more, the next page starts
        // at the adapter's count. Example: with 10 of 25 files loaded, selecting position 9 loads
        // files 10 to 19.
        if (position == (mAdapter.getItemCount() - 1)
                && mAdapter.getItemCount() < mFileInfoList.size()) {
            Dbug.i(tag, "position=" + position + ", getItemCount=" + mAdapter.getItemCount());
            loadMoreThumbnails(mAdapter.getItemCount());
        }
        // Reads the carousel's own selected position rather than the callback argument, then
        // copies that file's start time, seek bar data and lock icon to the view.
        FileInfo mSelectedFileInfo = mAdapter.getItem(mCoverFlowCarousel.getSelectedPos());
        if (mSelectedFileInfo != null) {
            Dbug.i(tag, "mSelectedFileInfo--> name=" + mSelectedFileInfo.getName() + "  time=" +
                    mSelectedFileInfo.getCreateTime());
            mPositionTime.setText(yyyyMMddHHmmss.format(mSelectedFileInfo.getStartTime().getTimeInMillis()));
            playbackSeekbar.setFileInfo(mSelectedFileInfo);
            handlerFileLockState(mSelectedFileInfo);
            handleAutoPlay();
        }
    }

    /**
     * Binds every view once and routes all buttons to onClick. The adapter is created here and
     * attached to the carousel before onCreate sets listeners on it.
     */
    private void initUI() {
        topBar = findViewById(R.id.playback_top_bar);
        mReturn = findViewById(R.id.return_back);
        tvTop = findViewById(R.id.playback_top_tv);
        mCancel = findViewById(R.id.cancle_time_select_ibtn);

        mStreamView = findViewById(R.id.playback_rt_stream_view);
        mStreamView.setAspectRatio(3);
        mStreamView.setOnErrorListener(mOnErrorListener);
        // The stream view reports through this controller: its setEnabled(true) hides the loading
        // spinner, and isShowing reflects the center control bar.
        mStreamView.setMediaController(iMediaController);
        mStreamView.setOnTouchListener(mOnTouchListener);
        mLoadingView = findViewById(R.id.playback_rt_stream_loading);

        layoutPreview = findViewById(R.id.playback_preview_mode);

        leftControlBar = findViewById(R.id.preview_mode_left_bar);
        mAdjustResolutionBtn = findViewById(R.id.left_bar_adjust_resolution_btn);
        mProjectionBtn = findViewById(R.id.left_bar_projection_btn);
        mBrowseGallery = findViewById(R.id.left_bar_browse_photo_btn);

        centerControlBar = findViewById(R.id.preview_mode_center_bar);
        mPhotoBtn = findViewById(R.id.center_bar_photo_btn);
        mVoiceBtn = findViewById(R.id.center_bar_voice_btn);
        mVideoBtn = findViewById(R.id.center_bar_video_btn);

        mRecordFlag = findViewById(R.id.status_bar_record_flag);
        mProjectionFlag = findViewById(R.id.status_bar_projection_flag);
        mSwitchCameraBtn = findViewById(R.id.left_bar_switch_camera_btn);
        mCycSaveVideo = findViewById(R.id.left_bar_cyc_save_video);
        mRTSPlayButton = findViewById(R.id.rts_play);
        layoutBrowse = findViewById(R.id.playback_browse_mode);

        mPositionTime = findViewById(R.id.position_of_time);
        tvAutoPlayTip = findViewById(R.id.auto_play_tip);

        mCoverFlowCarousel = findViewById(R.id.carousel);
        // With no item animator, notifyDataSetChanged and notifyItemChanged redraw covers without
        // change animations.
        mCoverFlowCarousel.setItemAnimator(null);
        playbackSeekbar = findViewById(R.id.time_seekbar);
        mLockFileBtn = findViewById(R.id.left_bar_lock_btn);
        mDeleteFileBtn = findViewById(R.id.left_bar_delete_file_btn);

        tvAutoPlayTip.setVisibility(View.INVISIBLE);
        mReturn.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mAdjustResolutionBtn.setOnClickListener(this);
        mProjectionBtn.setOnClickListener(this);
        mBrowseGallery.setOnClickListener(this);
        mPhotoBtn.setOnClickListener(this);
        mVoiceBtn.setOnClickListener(this);
        mVideoBtn.setOnClickListener(this);

        playbackSeekbar.setOnStatechangeListener(onStateChangeListener);

        mSwitchCameraBtn.setOnClickListener(this);
        mLockFileBtn.setOnClickListener(this);
        mDeleteFileBtn.setOnClickListener(this);
        mCycSaveVideo.setOnClickListener(this);
        mRTSPlayButton.setOnClickListener(this);
        DeviceDesc desc = MainApplication.getApplication().getDeviceDesc();
        // The projection button follows the device description's support flag. With no description
        // yet, it keeps its layout visibility.
        if (desc != null) {
            if (!desc.isSupport_projection()) {
                mProjectionBtn.setVisibility(View.GONE);
            } else {
                mProjectionBtn.setVisibility(View.VISIBLE);
            }
        }

        mAdapter = new CoverAdapter(this);
        mCoverFlowCarousel.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcast();
    }

    /**
     * Four device actions are filtered. The receiver is registered on the application, which
     * matches the unregister in onStop.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter("com.lanvaria_device_is_ready");//连接成功
        filter.addAction("com.lanvaria_format_sdcard");//格式SD卡
        filter.addAction("com.lanvaria_device_file_updated");//文件更新
        filter.addAction("com.lanvaria_device_file_json_updated");//列表更新
        MainApplication.getApplication().registerReceiver(mReceiver, filter);
    }

    /**
     * Writes a log line only when the screen is not paused, the handler still exists and the
     * carousel holds items; it changes no state.
     */
    private void handleAutoPlay() {
        if (!isOnPause && mHandler != null && mAdapter.getItemCount() > 0) {
            Dbug.i(tag, "handleAutoPlay");
        }
    }

    /**
     * In preview mode with covers loaded, the selected file, the count and the start time go to
     * the seek bar and label before switching; with no covers, pending auto-play is cancelled.
     * updateModeUI then closes the stream and shows the browse layout.
     */
    private void enterVideosBrowserMode() {
        mCancel.setVisibility(View.INVISIBLE);//进入回放模式&视频模式

        if (playbackMode == MODE_PREVIEW) {
            if (mAdapter.getItemCount() > 0) {
                FileInfo fileInfo = mAdapter.getItem(mCoverFlowCarousel.getSelectedPos());
                playbackSeekbar.setFileInfo(fileInfo);
                playbackSeekbar.setFileInfoCount(mAdapter.getItemCount());
                mPositionTime.setText(yyyyMMddHHmmss.format(fileInfo.getStartTime().getTimeInMillis()));
                handleAutoPlay();
            } else {
                mHandler.removeCallbacks(autoPlayRunnable);
            }
        }
        updateModeUI(MODE_BROWSE);
    }

    /**获取文件信息*/
    private void requestFileMsgText() {
        // Without a card nothing is requested and no loading dialog appears. Otherwise the dialog
        // stays until the JSON-updated broadcast or a failed send dismisses it.
        if (!mApplication.isSdcardExist()) {
            Dbug.w(tag, "TF card offline!");
            return;
        }
        showLoadingDialog();
        //获取远程视频数据
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w(tag, "requestFileMsgText: mCameraType=" + mCameraType);
        // The list is requested for the camera just stored in mCameraType, so checkCameraType can
        // tell when a later stream belongs to another camera.
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    Dbug.e(tag, "Send failed");
                    dismissLoadingDialog();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == mReturn) {
            // Leaving is delegated to the LocalRecording state object, the same as for the
            // hardware back key.
            LocalRecording.INSTANCE.returnBack(this);
        } else if (v == mCancel) {
            // Cancels the time selection: scrolling stops, the seek bar returns to mode 0, and 50
            // ms later the seek bar moves to the cover the carousel settled on.
            mCoverFlowCarousel.stopScroll();
            playbackSeekbar.setMode(0);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Dbug.i(tag, " click mCancle btn setBrowsePosition ");
                    playbackSeekbar.setBrowsePosition(mCoverFlowCarousel.getSelectedPos());
                }
            }, 50);
        } else if (v == mAdjustResolutionBtn) {
            // Resolution changes need a playing stream. On a device whose type string is "1", they
            // are also refused while the device is recording.
            if (mStreamView.isPlaying() || isPlaying()) {
                boolean isRecording = DeviceRecording.INSTANCE.isRecording();//开始本地录像 互斥操作
                if (("1".equals(mApplication.getDeviceDesc().getDevice_type())) && isRecording) {//行车记录仪
                    ToastUtil.showToastShort(getString(R.string.stop_recording_first));
                } else {
                   showPopupMenu(v);
                }
            } else {
                ToastUtil.showToastShort(getString(R.string.open_rts_tip));
            }
        } else if (v == mProjectionBtn) {//投屏
            if (mHandler != null) {
                mHandler.removeMessages(MSG_PROJECTION_CONTROL);
                mHandler.sendEmptyMessageDelayed(MSG_PROJECTION_CONTROL, DELAY_TIME * 5);
            }
        } else if (v == mBrowseGallery) {//浏览
            // Opens the device video gallery only when the card is online and the video
            // description JSON is non-empty; the JSON is passed to GenericActivity in a bundle.
            final String videosJson = JSonManager.getInstance().getVideosDescription();
            if (isSdOnline() && !TextUtils.isEmpty(videosJson)) {
                Bundle mBundle = new Bundle();
                mBundle.putString("video_list", videosJson);
                Intent intent = new Intent(this, GenericActivity.class);
                intent.putExtra("key_fragment_tag", 6);
                intent.putExtra("key_data", mBundle);
                startActivityForResult(intent, 4133);
            }
        } else if (v == mPhotoBtn) {//拍照
            if (mHandler != null) {
                mHandler.removeMessages(MSG_TAKE_PHOTO);
                mHandler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, DELAY_TIME);
            }
        } else if (v == mVoiceBtn) {//实时语音
            if (mHandler != null) {
                mHandler.removeMessages(MSG_RT_VOICE_CONTROL);
                mHandler.sendEmptyMessageDelayed(MSG_RT_VOICE_CONTROL, DELAY_TIME);
            }
        } else if (v == mVideoBtn) {//录像
            if (mHandler != null) {
                mHandler.removeMessages(MSG_TAKE_VIDEO);
                mHandler.sendEmptyMessageDelayed(MSG_TAKE_VIDEO, DELAY_TIME);
            }
        } else if (v == mSwitchCameraBtn) {//切换前后摄像头
            // Camera switching is debounced by 300 ms through switchCameraRunnable.
            if (mHandler != null) {
                mHandler.removeCallbacks(switchCameraRunnable);
                mHandler.postDelayed(switchCameraRunnable, 300);
            }
        } else if (v == mLockFileBtn) {//锁定文件
            if (mHandler != null) {
                mHandler.removeCallbacks(autoPlayRunnable);
            }
            // The lock dialog acts on the cover currently selected and carries that FileInfo in
            // its bundle.
            if (mAdapter == null) return;
            FileInfo info = mAdapter.getItem(mCoverFlowCarousel.getSelectedPos());
            if (info != null) {
                showOperationFileDialog(OP_LOCK_FILE, info);//锁文件
            }
        } else if (v == mDeleteFileBtn) {//删除
            // Deleting waits 100 ms, then deleteFileRunnable picks either the warning for a locked
            // file or the normal delete dialog.
            if (mHandler != null) {
                mHandler.removeCallbacks(autoPlayRunnable);
                mHandler.removeCallbacks(deleteFileRunnable);
                mHandler.postDelayed(deleteFileRunnable, DELAY_TIME);
            }
        } else if (v == mCycSaveVideo) {
            // Locking a loop file needs the card online; isSdOnline shows a toast otherwise.
            if (isSdOnline()) {
                if (mHandler != null) {//循环锁文件
                    mHandler.removeMessages(MSG_CYC_SAVE_VIDEO);
                    mHandler.sendEmptyMessageDelayed(MSG_CYC_SAVE_VIDEO, DELAY_TIME);
                }
            }
        } else if (v == mRTSPlayButton) {
            // The manual play button rebuilds the stream, which in turn asks the device to start
            // pushing.
            createStream();
        }
    }

    @Override
    public void onBackPressed() {
        LocalRecording.INSTANCE.returnBack(this);

    }

    /**
     * Unregisters from CommandBus before finishing, so no more device replies touch this
     * activity's views.
     */
    public void handleBackPressedEvent() { /* If BACK button is pressed */
        CommandBus.getInstance().unregister(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCommand(CmdInfo cmd) {
        if (cmd == null) return;
        String topic = cmd.getTopic();
        // Keep-alive and topic-less commands are dropped. A non-zero error type goes to
        // handleCommandError instead of the normal handler.
        if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
            return;
        }
        if (cmd.getErrorType() != 0) {
            handleCommandError(cmd);
        } else {
            handleCommand(cmd);
        }
    }

    /**
     * Dispatches device replies by topic. The stream-open branch uses mRealtimeStream, so it
     * relies on createStream having run first.
     */
    private void handleCommand(CmdInfo info) {
        String mTopic = info.getTopic();
        boolean isFrontCamera;
        SharedPreferences preferences;
        switch (mTopic) {
            case "OPEN_PULL_RT_STREAM"://open real time stream
            case "OPEN_RT_STREAM":
                // Stream settings are saved separately per camera. With live_v_format 0, the saved
                // width and height (default 640x480) are applied; frame rate and audio sample rate
                // default to 30 and 8000.
                isFrontCamera = mApplication.getDeviceSettingInfo().getCameraType() == 0;
                Dbug.i(tag, "isFrontCamera: " + isFrontCamera + ", Open result:" + info);
                if (isFrontCamera) {
                    preferences = PreferencesHelper.getSharedPreferences("front_view_info");
                } else {

                    preferences = PreferencesHelper.getSharedPreferences("rear_view_info");
                }
                if (preferences.getInt("live_v_format", 0) == 0) {//自定义分辨率播放
                    int width = preferences.getInt("live_v_width", 640);
                    int height = preferences.getInt("live_v_height", 480);
                    mRealtimeStream.setResolution(width, height);
                }
                mRealtimeStream.setFrameRate(preferences.getInt("live_v_fps", 30));
                mRealtimeStream.setSampleRate(preferences.getInt("live_a_sample", 8000));

                // The configured stream is played by the IjkVideoView from a local TCP URL. The
                // resolution icon is then refreshed and any camera change is detected.
                initPlayer("tcp://127.0.0.1:6789");
                updateResolutionIcon();
                checkCameraType();
                break;
            case "CLOSE_PULL_RT_STREAM":
            case "CLOSE_RT_STREAM"://关闭远程视频流
                // A close reply reopens the stream only when its status is "1" and a resolution
                // change or camera switch is pending; both flags are cleared together. If the last
                // open failed, the reopen is skipped once and the failure flag reset.
                if (info.getParams() != null) {
                    String status = info.getParams().get("status");
                    boolean result = "1".equals(status);
                    Dbug.w(tag, "close rt stream result : " + result + ", isAdjustResolution: " + isAdjustResolution + ", " +
                            isSwitchCamera);
                    if (result && (isAdjustResolution || isSwitchCamera)) {//调整分辨率，切换前后摄像头
                        if (isAdjustResolution) isAdjustResolution = false;
                        if (isSwitchCamera) isSwitchCamera = false;

                        if (!rtsOpenFailed) {
                            createStream();
                        } else {
                            rtsOpenFailed = false;
                        }
                    }
                }
                break;
            // Refreshes the record flag, record button and wake lock from the device recording
            // state.
            case "VIDEO_CTRL":
                DeviceRecording.INSTANCE.updateUiState(wakeLock, mRecordFlag, mVideoBtn);
                break;
            case "SD_STATUS"://SD卡通知
                // Card online: the browse views return and the list is requested again. Card
                // offline: device and local recordings stop, and handleTFOffline clears the list
                // or closes the screen.
                if (info.getParams() == null) return;
                String SDCardState = info.getParams().get("online");
                if ("1".equals(SDCardState)) {
                    mPositionTime.setVisibility(View.VISIBLE);
                    tvAutoPlayTip.setVisibility(View.VISIBLE);
                    playbackSeekbar.setVisibility(View.VISIBLE);
                    requestFileMsgText();
                } else {
                    DeviceRecording.INSTANCE.offline(wakeLock, mRecordFlag, mVideoBtn);
                    stopLocalRecording();
                    handleTFOffline();
                }
                break;
            case "FILES_DELETE":
                // Each reply carries one deleted path. An empty path, an empty list or a missing
                // adapter only closes the waiting dialog.
                String delPath = info.getParams().get("path");
                if (TextUtils.isEmpty(delPath) || mFileInfoList == null
                        || mFileInfoList.size() <= 0 || mAdapter == null) {//删除失败
                    Dbug.e(tag, "FILES DELETE: data param is null");
                    dismissWaitingDeleteDialog();
                    return;
                }
                Dbug.w(tag, "FILES_DELETE: size=" + mFileInfoList.size() + ", Adapter=" + mAdapter.getItemCount()
                        + ", mReady2DeleteList=" + mReady2DeleteList.size()
                        + ", list size=" + JSonManager.getInstance().getVideoInfoList().size());
                // The adapter entry is removed at the same index as in mFileInfoList, because the
                // adapter holds the leading pages of that list. The entry is also dropped from the
                // JSON list, the pending-delete list and the thumbnail cache.
                for (int k = 0; k < mFileInfoList.size(); k++) {
                    FileInfo file = mFileInfoList.get(k);
                    if (delPath != null && delPath.equals(file.getPath())) {
                        Dbug.w(tag, "delPath " + delPath);
                        mFileInfoList.remove(k);
                        JSonManager.getInstance().getInfoList().remove(file);
                        if (mReady2DeleteList.size() > 0) {
                            mReady2DeleteList.remove(delPath);
                        }
                        ImageLoader.getInstance().remove(file.generateKey());
                        mAdapter.remove(k);
                        mAdapter.notifyDataSetChanged();

                        // Keeps at least five covers while more files remain, unless a delete-all
                        // is running, by loading the next page after the last loaded index.
                        if (mAdapter.getItemCount() < 5 && mFileInfoList.size() > mAdapter.getItemCount()
                                && !isDeleteAll) {//删除数量未全部删除的情况
                            loadMoreThumbnails(mAdapter.getItemCount());
                        }

                        // After 300 ms the selection is re-read and fitted to the shrunken list.
                        // Example: with 5 files, deleting the last one at position 4 leaves 4
                        // files and a selection of 4, so the carousel scrolls to 3. An emptied
                        // list resets the adapter on the carousel.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int selectedPos = mCoverFlowCarousel.getSelectedPos();
                                if (selectedPos > mFileInfoList.size()) {
                                    selectedPos = mFileInfoList.size() - 1;
                                }
                                if (mFileInfoList.size() > 0 && mFileInfoList.size() == selectedPos) {
                                    mCoverFlowCarousel.getCoverFlowLayout().scrollToPosition(selectedPos - 1);
                                }
                                if (mFileInfoList.size() == 0) {
                                    mCoverFlowCarousel.setAdapter(mAdapter);
                                }
                                // The lock icon, seek bar and time label then follow the file now
                                // under the selection; a missing item ends the refresh.
                                FileInfo selectedFileInfo = mAdapter.getItem(selectedPos);
                                if (selectedFileInfo == null) {
                                    Dbug.e(tag, "FILES DELETE:fileInfo is null");
                                    return;
                                }
                                Dbug.i(tag, "mFileInfoList selected file -> name=" +
                                        selectedFileInfo.getName() +
                                        "time=" + selectedFileInfo.getCreateTime() + ", " + "selected=" + selectedPos);
                                handlerFileLockState(selectedFileInfo);
                                playbackSeekbar.setBrowsePosition(selectedPos);
                                playbackSeekbar.setFileInfo(selectedFileInfo);
                                playbackSeekbar.setFileInfoCount(mAdapter.getItemCount());
                                mPositionTime.setText(yyyyMMddHHmmss.format(selectedFileInfo.getStartTime().getTimeInMillis()));
                            }
                        }, 300);
                        // Leaves the loop after the first match, since the loop index no longer
                        // lines up after the removal.
                        break;
                    }
                }
                // The waiting dialog closes 1 s after each reply, whether or not a path matched.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDeleteDialog();
                    }
                }, 1000);

                // Once every pending path is confirmed, delete-all mode ends and paging resumes.
                if (mReady2DeleteList.size() <= 0) {//删除文件列表为空
                    if (isDeleteAll) {
                        isDeleteAll = false;
                    }
                }
                break;
            case "RT_TALK_CTL":
                // Status "1" opens the intercom. The microphone recorder starts, and only when
                // startRecord returns 1 is a send thread opened to the device address; onRecord
                // then forwards each chunk. Any other status stops both.
                if (info.getParams() != null) {
                    String opStatus = info.getParams().get("status");
                    isRtVoiceOpen = "1".equals(opStatus);
                    if (isRtVoiceOpen) {//打开实时语音
                        if (mAudioManager == null) {
                            mAudioManager = AudioRecordManager.getInstance();
                            mAudioManager.setRecordListener(this);
                        }
                        if (mAudioManager.startRecord() == 1) {
                            intercomManager = IntercomManager.getInstance(ClientManager.getClient().getAddress());
                            intercomManager.initSendThread();
                            intercomManager.setOnSendStateListener(this);
                        }
                    } else {//停止对话获取语音数据
                        if (mAudioManager != null) {
                            mAudioManager.stopRecord();
                        }
                        if (intercomManager != null) {
                            intercomManager.stopSendDataThread();
                        }
                    }
                    handlerRTVoiceUI();
                }
                break;
            case "PULL_VIDEO_STATUS":
                // Status "1": if the stored rear-camera preference is set and camera 1 is not
                // shown, the switch button is clicked. Any other status hides the switch button,
                // and a playing camera-1 stream falls back.
                if (info.getParams() == null) return;
                String rearStatus = info.getParams().get("status");
                if ("1".equals(rearStatus)) {
                    SharedPreferences pref = PreferencesHelper.getSharedPreferences(mApplication);
                    if (pref.getBoolean(AppUtils.getRearCameraKey(mApplication), false)) {
                        if (mCameraType != 1 && mSwitchCameraBtn != null) {
                            mSwitchCameraBtn.performClick();
                        }
                    }
                } else {//后摄像头不在线
                    if (mSwitchCameraBtn != null) {
                        if (mSwitchCameraBtn.getVisibility() != View.GONE) {
                            mSwitchCameraBtn.setVisibility(View.GONE);
                        }
                    }
                    ToastUtil.showToastShort(getString(R.string.rear_camera_offline));
                    Dbug.w(tag, "is playing " + isPlaying() + ", mCameraType=" + mCameraType);
                    // Falling back: in RTSP mode the setting goes to camera 0 and the rear-camera
                    // key is stored as true. The stream is then closed and reopened 250 ms later,
                    // and the title updated.
                    if (isPlaying() && mCameraType == 1) {
                        if (isRtspEnable) {
                            mApplication.getDeviceSettingInfo().setCameraType(0);
                            String rearCameraKey = AppUtils.getRearCameraKey(mApplication);
                            PreferencesHelper.putBooleanValue(mApplication, rearCameraKey, true);
                        }
                        closeRTS();
                        HandlerUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRtspEnable) {
                                    openRTS();
                                } else {
                                    createStream();
                                }
                                updateTopTv();
                            }
                        }, 250);
                    }
                }
                // Both outcomes end by copying the device setting flags back into the view.
                syncDeviceState();
                break;
            case "FILE_LOCK":
                // The reply carries no path, so the new lock state is applied to the currently
                // selected cover: status "1" marks it EMERGENCY, anything else NORMAL.
                if (info.getParams() != null) {
                    String lock = info.getParams().get("status");
                    boolean isLock = "1".equals(lock);
                    FileInfo fileInfo = mAdapter.getItem(mCoverFlowCarousel.getSelectedPos());
                    if (fileInfo != null) {
                        if (isLock) {
                            fileInfo.setType(RecordFileType.EMERGENCY);
                        } else {
                            fileInfo.setType(RecordFileType.NORMAL);
                        }
                        handlerFileLockState(fileInfo);
                        if (mHandler != null) {
                            // The adapter refresh is posted to run after the current message
                            // rather than inside it.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
                break;
            case "VIDEO_CYC_SAVEFILE"://循环锁文件
                if (info.getParams() != null) {
                    if ("1".equals(info.getParams().get("status"))) {
                        ToastUtil.showToastShort(getString(R.string.record_success));
                    } else {
                        ToastUtil.showToastShort(getString(R.string.cyc_save_video_failed));
                    }
                }
                break;

            case "APP_VIDEO_REC"://开始停止本地录像
                // A device-triggered local recording. It is refused in RTSP mode, and when the
                // device has a card, where recording goes through DeviceRecording instead.
                if (isRtspEnable) {
                    ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                } else {
                    if (mApplication.isSdcardExist()) {
                        ToastUtil.showToastLong(getString(R.string.sdcard_online));
                        break;
                    }
                    String status = info.getParams().get("status");
                    // Status "1" starts a recording after 200 ms if the stream is playing and
                    // nothing is being recorded. Other statuses stop a running local recording.
                    if ("1".equals(status)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isPlaying()) {
                                    if (!LocalRecording.INSTANCE.isRecording()) {
                                        startLocalRecording();
                                    }
                                } else {
                                    Dbug.e(tag, "Current live is stopping");
                                }
                            }
                        }, DELAY_TIME * 2);
                    } else {
                        if (LocalRecording.INSTANCE.isRecording()) {
                            stopLocalRecording();
                        }
                    }
                }
                break;
            // A device-triggered photo is saved from the local stream, the same as in the no-card
            // case.
            case "APP_TAKE_PHOTO":
                savePhotoToLocal();
                break;

        }
    }

    private void handleCommandError(CmdInfo cmd) {
        Dbug.e(tag, "Error :" + cmd);
        // Any error clears a pending resolution change, so a later close reply does not reopen the
        // stream.
        if (isAdjustResolution) {
            isAdjustResolution = false;
        }

        switch (cmd.getErrorType()) {
            // Error 11, on any topic, shows the open-file failure toast.
            case 11:
                ToastUtil.showToastShort(getString(R.string.open_file_failed));
                break;
            case 16://不支持后摄像头
                // Error 16 hides the camera switch, forces camera 0, and resyncs the view with the
                // device settings.
                if (mSwitchCameraBtn != null) {
                    if (mSwitchCameraBtn.getVisibility() != View.GONE) {
                        mSwitchCameraBtn.setVisibility(View.GONE);
                    }
                }
                mApplication.getDeviceSettingInfo().setCameraType(0);
                Dbug.w(tag, "The device does not support rear camera");
                syncDeviceState();
                break;
            case 17://打开视频流失败
                // Error 17 marks the open as failed and closes the stream, which also stops any
                // local recording.
                rtsOpenFailed = true;
                ToastUtil.showToastLong(getString(R.string.preview_failed));
                closeRTS();
                break;
            default:
                // Other errors are told apart by topic; unlisted topics are only logged.
                switch (cmd.getTopic()) {
                    case "VIDEO_CYC_SAVEFILE":
                        Dbug.w(tag, "Loop failed:" + Code.getCodeDescription(cmd.getErrorType()));
                        ToastUtil.showToastShort(getString(R.string.cyc_save_video_failed));
                        break;
                    case "MULTI_COVER_FIGURE"://加载缩略图失败
                        ToastUtil.showToastShort(getString(R.string.thumbnail_load_fail));
                        break;

                    default:
                        Dbug.w(tag, "topic=" + cmd.getTopic());
                        break;
                }
                break;
        }
    }

    private void handleTFOffline() {
        // In seek bar mode 2, the list, carousel and count are cleared and the browse views
        // hidden, while the live view stays. In any other mode the screen exits through
        // onBackPressed.
        if (playbackSeekbar.getMode() == 2) {
            if (mFileInfoList != null) {
                mFileInfoList.clear();
            }
            mAdapter.clear();
            // Setting the same adapter again makes the carousel lay out from the now-empty data.
            mCoverFlowCarousel.setAdapter(mAdapter);
            playbackSeekbar.setFileInfoCount(0);
            mPositionTime.setVisibility(View.INVISIBLE);
            tvAutoPlayTip.setVisibility(View.INVISIBLE);
            playbackSeekbar.setVisibility(View.INVISIBLE);
        } else {
            Dbug.w(tag, "onBackPressed ...........>");
            onBackPressed();
        }
    }

    private void updateFilesFromDeviceJSon(boolean isUpdated) {
        // After a successful parse, the list is taken from JSonManager, sorted newest first, and
        // paged from the adapter's current count. An empty result is only logged.
        if (isUpdated) {
            mFileInfoList = JSonManager.getInstance().getVideoInfoList();
            if (mFileInfoList != null && mFileInfoList.size() > 0) {
                Dbug.i(tag, "total thumbnail count =" + mFileInfoList.size());
                AppUtils.descSortWay(mFileInfoList);
                loadMoreThumbnails(mAdapter.getItemCount());
                mAdapter.notifyDataSetChanged();
            } else {
                Dbug.e(tag, "video fileInfoList is 0");
            }
        } else {
            Dbug.w(tag, "updateFilesFromDeviceJSon false");
        }
    }

    /**
     * Cancels pending auto-play and sends PlaybackDialogActivity a file that carries the seek
     * bar's current offset, then hides the auto-play tip.
     */
    private void showPlaybackDialog(FileInfo fileInfo) {
        mHandler.removeCallbacks(autoPlayRunnable);
        Bundle mBundle = new Bundle();
        FileInfo newFileInfo = fileInfo.clone();//克隆一份，避免修改原对象
        newFileInfo.setOffset(playbackSeekbar.getOffset());//设置新克隆对象的offset
        mBundle.putParcelable("file_info", newFileInfo);
        Intent intent = new Intent(this, PlaybackDialogActivity.class);
        intent.putExtras(mBundle);
        startActivity(intent);
        tvAutoPlayTip.setVisibility(View.INVISIBLE);
    }


    private final PopupMenu.OnPopItemClickListener mOnPopItemClickListener = new PopupMenu.OnPopItemClickListener() {
        @Override
        public void onItemClick(int level, Integer position, int tag) {
            // A resolution change first closes a playing stream. In RTSP mode the level is saved
            // and the URL reopened after 200 ms. Otherwise the level is saved and
            // isAdjustResolution set, and the CLOSE_RT_STREAM reply recreates the stream at that
            // level.
            if (isPlaying()) {
                closeRTS();
            }
            if (isRtspEnable) {
                AppUtils.saveRtspResolutionLevel(level);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openRTS();
                        updateResolutionIcon();
                    }
                }, 200);
            } else {
                isAdjustResolution = true;
                AppUtils.saveStreamResolutionLevel(level);
            }
        }
    };

    /*显示PoPMenu*/
    private void showPopupMenu(View view) {
        // The offered levels depend on RTSP mode, the device recording state and the camera; a
        // null map means there is nothing to choose. Any earlier menu is dismissed so that only
        // one is shown.
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        boolean isRecording = DeviceRecording.INSTANCE.isRecording();
        Map<Integer, Integer> levelMap = AppUtils.getLiveResolutionLevels(isRtspEnable, isRecording, cameraType);
        if (levelMap == null) {//不可以调整分辨率
            Dbug.e(tag, "showPopupMenu: levels <=1 ");
            return;
        }
        dismissPopMenu();//防止重复添加
        popupMenu = new PopupMenu(mApplication, levelMap);
        popupMenu.setOnPopItemClickListener(mOnPopItemClickListener);
        popupMenu.showAsRight(view);
    }

    /**
     * Dismisses a visible menu and drops any existing reference.
     */
    private void dismissPopMenu() {
        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            popupMenu = null;
        }
    }

    //显示文件锁定&删除dialog
    private void showOperationFileDialog(int op, FileInfo info) {
        // Only one operation dialog is shown at a time; while one is visible, the request is
        // ignored. The builder methods only create the dialog. This method attaches the file in a
        // bundle, which the positive button reads, and shows the dialog.
        if (info != null) {
            if (operationFileDialog != null) {
                if (operationFileDialog.isShowing()) {
                    return;
                }
            }
            switch (op) {
                case OP_DELETE_FILE:
                    showDeleteEmergencyFileDialog();
                    break;
                case OP_LOCK_FILE:
                    boolean isLockedFile = info.getType() == RecordFileType.EMERGENCY;
                    String value = isLockedFile ? getString(R.string.unlock_file_tip) : getString(R.string.lock_file_tip);
                    showLockingFileDialog(value);
                    break;
            }
            if (operationFileDialog != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("file_info", info);
                operationFileDialog.setBundle(bundle);
                if (!operationFileDialog.isShowing()) {
                    operationFileDialog.show(getSupportFragmentManager(),"operation_dialog");
                }
            }
        }
    }


    /**
     * Deletes one file. The pending list is replaced by its path so the FILES_DELETE reply can be
     * matched, and the waiting dialog appears only when the request was sent (code 1).
     */
    private void deleteFile(FileInfo fileInfo) {
        if (fileInfo != null) {
            mReady2DeleteList.clear();//先清除删除数据列表
            mReady2DeleteList.add(fileInfo.getPath());
            ClientManager.getClient().tryToDeleteFile(mReady2DeleteList, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code == 1) {
                        showWaitingDeleteDialog();
                    }
                }
            });
        } else {
            Dbug.e(tag, "delete file failed");
        }
    }

    /**
     * Collects every video path from JSonManager into the pending list and sends them in one
     * request; isDeleteAll is set only once the send succeeds. With no videos, nothing is sent.
     */
    private void deleteAllFiles() {
        mReady2DeleteList.clear();
        for (FileInfo videoInfo : JSonManager.getInstance().getVideoInfoList()) {
            mReady2DeleteList.add(videoInfo.getPath());
        }

        if (mReady2DeleteList.size() > 0) {
            ClientManager.getClient().tryToDeleteFile(mReady2DeleteList, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code == 1) {
                        isDeleteAll = true;
                        showWaitingDeleteDialog();
                    }
                }
            });
        } else {
            Dbug.e(tag, "delete files failed");
        }
    }

    /**
     * Builds a new cancellable progress dialog on each call and keeps the last one in
     * mFileDeletedDialog for dismissWaitingDeleteDialog.
     */
    private void showWaitingDeleteDialog() {
        mFileDeletedDialog = new NotifyDialog.Builder(this)
                .setTitle(getString(R.string.dialog_tips))//设置标题
                .enableProgressBar(true)    //设置进度条是否显示
                .setMessage(getString(R.string.deleting_tip))    //提示消息
                .setCancelable(true)//设置是否可以按返回键取消
                .create();
        if (!mFileDeletedDialog.isShowing()) {
            mFileDeletedDialog.show(getSupportFragmentManager(),"waiting_dialog");
        }
    }

    /*dismissWaitingFileDeletedDialog*/
    private void dismissWaitingDeleteDialog() {
        // Skips dismissing after the activity is destroyed, but still drops the reference.
        Dbug.e(tag, "dismissWaitingDialog ...");
        if (mFileDeletedDialog != null) {
            if (mFileDeletedDialog.isShowing() && !isDestroyed()) {
                mFileDeletedDialog.dismiss();
            }
            mFileDeletedDialog = null;
        }
    }

    //异常dialog
    private void showErrorDialog(String message) {
        // An empty message shows nothing. The OK button closes the dialog and leaves the screen.
        if (!TextUtils.isEmpty(message)) {
            mErrorDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(message)
                    .setNeutralButton(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissErrorDialog();
                            onBackPressed();
                        }
                    })
                    .create();

            if (!mErrorDialog.isShowing()) {
                mErrorDialog.show(getSupportFragmentManager(),"ViewDialog");
            }
        }
    }

    /**
     * Follows the same pattern as the waiting dialog: dismiss only while showing and not
     * destroyed, then drop the reference.
     */
    private void dismissErrorDialog() {
        if (mErrorDialog != null) {
            if (mErrorDialog.isShowing() && !isDestroyed()) {
                mErrorDialog.dismiss();
            }
            mErrorDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4169 is the screen-capture request from requestCapturePermission. When it
        // is granted, the device is asked to start the projection push at 640x480 and 30 fps, and
        // the icons update once the device accepts (code 1).
        if (requestCode == 4169 && resultCode == RESULT_OK && data != null) {
            ClientManager.getClient().tryToStreamingPush(true, 640, 480, 30, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code == 1) {
                        handlerProjectionUI();
                    }
                }
            });
        } else if (requestCode == 4169) {
            // Refused: the flags set before the request are cleared, so onResume restarts the preview.
            isProjection = false;
            mApplication.getDeviceSettingInfo().setOpenProjection(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview mode reopens the stream on return when connected, since onPause closed it.
        // Without a connection, only the play button is shown.
        isOnPause = false;
        Dbug.i(tag, "onResume=" + ClientManager.getClient().isConnected());
        if (ClientManager.getClient().isConnected()) {
            updateModeUI(playbackMode);
        } else {
            mRTSPlayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the stream and detaching the listener here stops the device push while the
        // screen is hidden. An open intercom is switched off by simulating a voice button tap,
        // which sends the toggle after 100 ms.
        isOnPause = true;
        closeRTS();
        if (mRealtimeStream != null) {
            mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
        }

        if (isRtVoiceOpen) {
            mVoiceBtn.performClick();
        }
        mHandler.removeCallbacks(autoPlayRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must match registerBroadcast, which registered on the application.
        MainApplication.getApplication().unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        // The menu and dialogs are closed before the superclass call. Afterwards the wake lock,
        // the command subscription, pending handler work and the audio recorder are released.
        // mHandler is set to null, so callbacks that check it skip posting.
        isOnPause = false;
        dismissPopMenu();
        if (operationFileDialog != null) {
            if (operationFileDialog.isShowing()) {
                operationFileDialog.dismiss();
            }
            operationFileDialog = null;
        }
        dismissErrorDialog();
        super.onDestroy();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        CommandBus.getInstance().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mAudioManager != null) {
            mAudioManager.release();
            mAudioManager = null;
        }
    }

    /*
       开启本地视频流
    */
    private void openRTS() {
        // Hides the play button and shows the spinner. In RTSP mode the view plays the URL at once
        // and no close reply is awaited, so isSwitchCamera is cleared here.
        mRTSPlayButton.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        if (isRtspEnable) {
            initPlayer(AppUtils.getRtspUrl());
            isSwitchCamera = false;
            return;
        }

        // Outside RTSP mode, an already-receiving stream is left alone. The request uses the
        // camera, the format, the saved resolution level and the per-camera frame rate; playback
        // begins when the OPEN_RT_STREAM reply arrives.
        if (isPlaying()) {
            Dbug.e(tag, "rts is playing, please stop it first.");
            return;
        }
        int format = AppUtils.getRtsFormat();
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.i(tag, "open rts...........");
        int[] resolution = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        ClientManager.getClient().tryToOpenRTStream(cameraType, format, resolution[0], resolution[1],
                getVideoRate(cameraType), new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != 1) {
                            Dbug.e(tag, "Send failed!!!");
                        }
                    }
                });
    }

    /*
       关闭本地视频流
    */
    private void closeRTS() {
        Dbug.i(tag, "close rts................");
        // Tears the player down first. Outside RTSP mode, the device is told to stop when the
        // stream is receiving or a camera switch is pending, and the local receiver is closed. Any
        // local recording is stopped in both modes.
        deinitPlayer();
        if (!isRtspEnable) {
            if (isPlaying() || isSwitchCamera) {
                int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
                ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != 1) {
                            Dbug.e(tag, "Send failed!!!");
                        }
                    }
                });
            }

            if (mRealtimeStream != null) {
                mRealtimeStream.close();
            }
        }
        stopLocalRecording();
    }

    private void initPlayer(String videoPath) {
        // Only logs when the view is missing or the path is empty. The native libraries load once
        // per process, and the profile started here is ended by deinitPlayer.
        if (mStreamView != null && !TextUtils.isEmpty(videoPath)) {
            Dbug.w(tag, "init player " + videoPath);
            Uri uri = Uri.parse(videoPath);
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
            mStreamView.setRealtime(true);
            mStreamView.setVideoURI(uri);
            mStreamView.start();
        } else {
            Dbug.e(tag, "init player fail");
        }
    }

    private void deinitPlayer() {
        // Stops playback, releases the player and stops background playback. native_profileEnd
        // runs only when initPlayer had started a profile.
        Dbug.w(tag, "deinit player");
        if (mStreamView != null) {
            mStreamView.stopPlayback();
            mStreamView.release(true);
            mStreamView.stopBackgroundPlay();
        }

        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    //请求获取录屏数据
    public void requestCapturePermission() {
        // Screen capture needs API 21 or later. The flags are set before the permission result, so
        // onActivityResult clears them on refusal.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtil.showToastLong(getString(R.string.projection_not_support));
        } else {
            isProjection = true;
            mApplication.getDeviceSettingInfo().setOpenProjection(true);
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            if (manager != null) {
                Intent intent = manager.createScreenCaptureIntent();
                startActivityForResult(intent, 4169);
            }
        }
    }

    //检测SD卡是否在线
    private boolean isSdOnline() {
        // Shows a toast when the card is offline, and returns the current card state.
        if (!MainApplication.getApplication().isSdcardExist()) {
            ToastUtil.showToastShort(getResources().getString(R.string.sdcard_offline));
        }
        return MainApplication.getApplication().isSdcardExist();
    }

    private void handlerProjectionUI() {
        // The projection and voice icons belong to preview mode, so both UI updaters return early
        // in browse mode.
        if (playbackMode != MODE_PREVIEW) return;

        if (mProjectionFlag != null) {
            if (isProjection) {
                mProjectionBtn.setImageResource(R.mipmap.ic_projection_selected);
                mProjectionFlag.setVisibility(View.VISIBLE);
            } else {
                mProjectionFlag.setVisibility(View.GONE);
                mProjectionBtn.setImageResource(R.drawable.drawable_projection);
            }
        }
    }

    private void handlerRTVoiceUI() {
        if (playbackMode != MODE_PREVIEW) return;
        if (isRtVoiceOpen) {
            mVoiceBtn.setImageResource(R.mipmap.ic_hor_voice_selected);
        } else {
            mVoiceBtn.setImageResource(R.drawable.drawable_hor_voice);
        }
    }

    private void showVideoUI() {
        // The wake lock times out after 216000 ms, that is 3 minutes 36 seconds, unless
        // hideVideoUI releases it first.
        if (wakeLock != null) {
            wakeLock.acquire(216_000L);
        }
        mRecordFlag.setVisibility(View.VISIBLE);
        mVideoBtn.setImageResource(R.mipmap.ic_record_selected);
        // Makes the record flag blink: alpha fades from 1 to 0 in 500 ms and back, one full cycle
        // per second, until hideVideoUI clears the animation.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        mRecordFlag.startAnimation(animation);
    }

    private void hideVideoUI() {
        //Enable screen off
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        mRecordFlag.clearAnimation();
        mRecordFlag.setVisibility(View.GONE);
        mVideoBtn.setImageResource(R.drawable.drawable_record_control);
    }

    //控制topbar和底部工具条
    private void handlerControlBarUI() {
        // The center bar's visibility decides the direction. Showing animates in the top bar, both
        // side bars and, with a card present, the seek bar. Hiding happens only in preview mode
        // without projection, so the bars stay while browsing or projecting.
        boolean visible = (centerControlBar != null && centerControlBar.getVisibility() == View.VISIBLE);
        final boolean sdcardExist = mApplication.isSdcardExist();
        if (!visible) {
            if (topBar != null && topBar.getVisibility() != View.VISIBLE) {
                topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
                topBar.setVisibility(View.VISIBLE);
            }
            if (leftControlBar != null) {
                if (leftControlBar.getVisibility() != View.VISIBLE) {
                    leftControlBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_enter));
                    leftControlBar.setVisibility(View.VISIBLE);
                }
            }
            if (centerControlBar != null) {
                if (centerControlBar.getVisibility() != View.VISIBLE) {
                    centerControlBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.right_enter));
                    centerControlBar.setVisibility(View.VISIBLE);
                }
            }

            if (playbackSeekbar != null) {
                if (playbackSeekbar.getVisibility() != View.VISIBLE && sdcardExist) {
                    playbackSeekbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
                    playbackSeekbar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (!isProjection) {
                if (playbackMode == MODE_PREVIEW) {
                    if (topBar != null && topBar.getVisibility() != View.INVISIBLE) {
                        topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
                        topBar.setVisibility(View.INVISIBLE);
                    }
                    if (leftControlBar != null && leftControlBar.getVisibility() != View.INVISIBLE) {
                        leftControlBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_exit));
                        leftControlBar.setVisibility(View.INVISIBLE);
                    }
                    if (centerControlBar != null && centerControlBar.getVisibility() != View.INVISIBLE) {
                        centerControlBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.right_exit));
                        centerControlBar.setVisibility(View.INVISIBLE);
                    }
                    if (playbackSeekbar != null && playbackSeekbar.getVisibility() != View.INVISIBLE) {
                        playbackSeekbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
                        playbackSeekbar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void updateModeUI(int mode) {
        // Registers with CommandBus on every call, so onResume and the device-ready refresh renew
        // the subscription, then stores the mode and switches its views.
        CommandBus.getInstance().register(this);
        if (playbackMode != mode) {
            playbackMode = mode;
        }
        switch (mode) {
            case MODE_PREVIEW://预览模式
                if (layoutBrowse != null && layoutBrowse.getVisibility() != View.GONE) {
                    layoutBrowse.setVisibility(View.GONE);
                }
                if (mStreamView != null && mStreamView.getVisibility() != View.VISIBLE) {
                    mStreamView.setVisibility(View.VISIBLE);
                }
                if (layoutPreview != null && layoutPreview.getVisibility() != View.VISIBLE) {
                    layoutPreview.setVisibility(View.VISIBLE);
                }
                // Entering preview syncs flags from the device settings and starts the stream
                // unless projection is active. While projecting with no stream, the control bars
                // are toggled instead.
                syncDeviceState();
                if (!isPlaying() && isProjection) {//正在投屏&&未预览
                    handlerControlBarUI();
                }
                if (!isProjection) {
                    if (isRtspEnable) {
                        openRTS();
                    } else {
                        createStream();
                    }
                }
                break;
            case MODE_BROWSE://视频模式
                Dbug.i(tag, "updateModeUI");
                // Entering browse mode closes the live stream before hiding its view.
                closeRTS();
                if (mStreamView != null && mStreamView.getVisibility() != View.INVISIBLE) {
                    mStreamView.setVisibility(View.INVISIBLE);
                }
                if (layoutPreview != null && layoutPreview.getVisibility() != View.GONE) {
                    layoutPreview.setVisibility(View.GONE);
                }
                if (layoutBrowse != null && layoutBrowse.getVisibility() != View.VISIBLE) {
                    layoutBrowse.setVisibility(View.VISIBLE);
                }
                break;
        }
        updateTopTv();
    }

    /**
     * A locked (EMERGENCY) file shows the unlock icon and any other type shows the lock icon, so
     * the button shows the action a tap would take.
     */
    private void handlerFileLockState(FileInfo fileInfo) {
        if (fileInfo == null) return;
        if (mLockFileBtn != null) {
            int resid = fileInfo.getType() == RecordFileType.EMERGENCY ?
                    R.drawable.drawable_unlock : R.drawable.drawable_lock;
            mLockFileBtn.setImageResource(resid);
        }
    }

    private void syncDeviceState() {
        // Runs only in preview mode. When settings exist, it copies projection, intercom and
        // camera state from the application's device settings and refreshes each icon only when
        // its flag changed. The record UI, the resolution icon and the switch button are refreshed
        // on every call.
        if (playbackMode != MODE_PREVIEW) return;

        DeviceSettingInfo settingInfo = mApplication.getDeviceSettingInfo();
        if (settingInfo != null) {
            DeviceRecording.INSTANCE.updateUiState(wakeLock, mRecordFlag, mVideoBtn);
            if (isProjection != settingInfo.isOpenProjection()) { //屏幕同往
                isProjection = settingInfo.isOpenProjection();
                handlerProjectionUI();
            }
            if (isRtVoiceOpen != settingInfo.isRTVoice()) {
                isRtVoiceOpen = settingInfo.isRTVoice();
                handlerRTVoiceUI();
            }
            if (mCameraType != settingInfo.getCameraType()) {
                mCameraType = settingInfo.getCameraType();
            }
            updateResolutionIcon();
            if (settingInfo.isExistRearView()) {
                mSwitchCameraBtn.setVisibility(View.VISIBLE);
            } else {
                mSwitchCameraBtn.setVisibility(View.GONE);
            }
        }
    }

    private void updateTopTv() {
        // Builds the title from the mode and the camera. For example, preview on camera 1 gives
        // the live-preview text followed by the rear-view text in parentheses; any other camera
        // shows the front-view text.
        String top_tv_text = playbackMode == MODE_PREVIEW ? getString(R.string.live_preview) : getString(R.string.playback);
        String cameraText = "(" + getString(R.string.front_view) + ")";
        cameraText = top_tv_text + (mCameraType == 1 ? "(" + getString(R.string.rear_view) + ")" :
                cameraText);
        tvTop.setText(cameraText);
    }

    //摄像头切换后重新请求文件列表
    private void checkCameraType() {
        // Runs after each stream open. If the camera differs from the one the list was loaded for,
        // the list is cleared and the new camera's files are requested 200 ms later.
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        if (mCameraType == cameraType) {
            return;
        }
        mCameraType = cameraType;
        updateTopTv();
        handleTFOffline();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPositionTime.setVisibility(View.VISIBLE);
                    tvAutoPlayTip.setVisibility(View.VISIBLE);
                    requestFileMsgText();
                }
            }, 200);
        }
    }

    private final Runnable deleteFileRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts on the selected cover. A locked file gets the extra warning dialog, other files
            // get the normal delete dialog with its delete-all option, and no selection shows a
            // toast.
            if (mAdapter != null) {
                FileInfo fileInfo = mAdapter.getItem(mCoverFlowCarousel.getSelectedPos());
                if (fileInfo != null) {
                    if (fileInfo.getType() == RecordFileType.EMERGENCY) {//处于加锁状态下的视频状态下删除
                        showOperationFileDialog(OP_DELETE_FILE, fileInfo);
                    } else {
                        showDeleteFileDialog();
                    }
                } else {
                    ToastUtil.showToastShort(getString(R.string.null_data));
                }
            }
        }
    };

    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only in browse mode. While the loading dialog is showing, it defers to
            // handleAutoPlay. Otherwise it opens the selected file, or the first file when no
            // cover is selected.
            if (playbackMode != MODE_BROWSE) return;//不是回放模式，自动播放功能失效
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                handleAutoPlay();
            } else {
                //打开回放页面
                int mSelectedPlayBack = mCoverFlowCarousel.getSelectedPos();
                FileInfo fileInfo = mAdapter.getItem(mSelectedPlayBack);
                if (fileInfo != null) {
                    ToastUtil.showToastShort(fileInfo.getName());
                    showPlaybackDialog(fileInfo);
                } else {//当前文件不存在
                    if (mAdapter.getItemCount() > 0) {
                        ToastUtil.showToastShort(mAdapter.getItem(0).getName());
                        showPlaybackDialog(mAdapter.getItem(0));
                    }
                }
            }
        }
    };


    private final Runnable switchCameraRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSwitchCamera) {
                // isSwitchCamera is set before closeRTS, so the close request goes to the device
                // even when the stream is not receiving, and its CLOSE_RT_STREAM reply reopens it.
                isSwitchCamera = true;
                closeRTS();

                // Toggles the camera: a non-zero camera becomes 0, and camera 0 becomes 1. RTSP
                // mode reopens at once; otherwise the new camera's stream is created when the
                // device confirms the close.
                int switchCameraType = mApplication.getDeviceSettingInfo().getCameraType() != 0 ? 0 : 1;
                mApplication.getDeviceSettingInfo().setCameraType(switchCameraType);
                if (isRtspEnable) {//restart rtsp
                    mCameraType = switchCameraType;
                    openRTS();
                    updateResolutionIcon();
                    updateTopTv();
                }
            } else {
                Dbug.w(tag, "switchCameraRunnable: isSwitchCamera is true");
            }
        }
    };


    private final PlaybackSeekbar.OnStatechangeListener onStateChangeListener = new PlaybackSeekbar.OnStatechangeListener() {
        @Override
        public void onBrowseCoverChange(int mSelectedVideo) {
            // With no covers, auto-play is cancelled. Otherwise a jump of more than three covers
            // snaps directly, and a shorter one within the loaded covers scrolls smoothly.
            // Example: with selection 2, seek target 9 snaps and target 4 scrolls.
            int itemCount = mAdapter.getItemCount();
            if (itemCount < 1) {
                mHandler.removeCallbacks(autoPlayRunnable);
            } else {
                int selectedPos = mCoverFlowCarousel.getSelectedPos();
                if (Math.abs(mSelectedVideo - selectedPos) > 3) {
                    mCoverFlowCarousel.setSelectPosition(mSelectedVideo);//跳到指定item
                } else if (mSelectedVideo < itemCount) {
                    mCoverFlowCarousel.setSelectPositionByScroll(mSelectedVideo);//跳到指定item
                }
            }
        }

        @Override
        public void onBrowseContentChange(long mStartTimeMill, int offset) {
            // Writes the offset to the carousel's own entry, then requests a frame at that offset
            // from the device and shows it as that cover's preview.
            mPositionTime.setText(yyyyMMddHHmmss.format(mStartTimeMill));//初始化显示的内容
            FileInfo fileInfo = mAdapter.getItem(mCoverFlowCarousel.getSelectedPos());
            if (fileInfo != null) {
                fileInfo.setOffset(offset);
                DeviceThumbHelper.getInstance().requestVideoFrameThumb(fileInfo, new OnRequestListener<FileInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted(FileInfo bean, byte[] data) {
                        updateVideoPreview(data);
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
            }
            handleAutoPlay();
        }

        @Override
        public void onModeChange(int mode) {
            Dbug.i(tag, "onModeChange=" + PlaybackSeekbar.modeToString(mode));
            // Mode 0 enters browse mode when the card is online. Mode 1 shows the cancel button.
            // Mode 2 cancels auto-play and returns to the live preview.
            switch (mode) {
                case 0://视频浏览模式
                    if (mApplication.isSdcardExist()) {
                        enterVideosBrowserMode();
                    } else {
                        ToastUtil.showToastLong(getString(R.string.sdcard_offline));
                    }
                    break;
                case 1://回放模式
                    mCancel.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Dbug.i(tag, "real time mode");
                    mHandler.removeCallbacks(autoPlayRunnable);
                    updateModeUI(MODE_PREVIEW);
                    break;

            }
        }
    };


    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        // startX and startY keep the ACTION_DOWN point of the current gesture; isClick is reset
        // after each ACTION_UP.
        private int startX;
        private int startY;
        private boolean isClick = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float currX = event.getX();
            float currY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.startX = (int) currX;
                    this.startY = (int) currY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: on a density-3 screen the 20 dp threshold is 60 px. A release 80 px
                    // to the right of the press counts as a drag and toggles nothing; a release 10
                    // px away counts as a tap and toggles the bars.
                    if ((Math.abs(currX - startX) > threshold) ||
                            (Math.abs(currY - startY) > threshold)) {
                        this.isClick = false;
                    }
                    if (isClick) {
                        handlerControlBarUI();
                    }
                    this.isClick = true;
                    break;
            }
            // Returning true consumes every touch event, so this listener receives the whole
            // gesture.
            return true;
        }
    };

    private final IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            // Any player error closes the stream and shows the play button. Error -10000 stops
            // there; other codes also show the error dialog, whose OK button leaves the screen.
            Dbug.e(tag, "Error: framework_err=" + framework_err + ",impl_err=" + impl_err);
            closeRTS();
            mLoadingView.setVisibility(View.GONE);
            mRTSPlayButton.setVisibility(View.VISIBLE);
            if (framework_err == -10000) {
                return true;
            } else {
                showErrorDialog(getString(R.string.fail_to_play));
            }
            return true;
        }
    };


    /**
     * Only isShowing and setEnabled have behavior; the other controller calls are ignored.
     */
    private final IMediaController iMediaController = new IMediaController() {
        @Override
        public boolean isShowing() {
            if (centerControlBar == null) {
                return false;
            }
            return centerControlBar.getVisibility() == View.VISIBLE;
        }

        @Override
        public void hide() {

        }

        @Override
        public void setAnchorView(View view) {

        }

        @Override
        public void setEnabled(boolean enabled) {
            Dbug.i(tag, "setEnabled : " + enabled);
            if (enabled) {
                if (mLoadingView != null) {
                    if (mLoadingView.getVisibility() != View.GONE) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void setMediaPlayer(MediaController.MediaPlayerControl player) {

        }

        @Override
        public void show() {
        }

        @Override
        public void show(int timeout) {

        }

        @Override
        public void showOnce(View view) {

        }
    };

    private final OnRealTimeListener realtimePlayerListener = new OnRealTimeListener() {
        @Override
        public void onStateChanged(int state) {
            Dbug.i(tag, "onStateChanged:state=" + state);
            // State 5 from the receiver stops any local recording and offers the play button.
            // Other states and all errors are only logged.
            if (state == 5) {
                stopLocalRecording();
                if (mRTSPlayButton.getVisibility() != View.VISIBLE) {
                    mRTSPlayButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onError(int err, String message) {
            Dbug.e(tag, "code=" + err + ", message=" + message);
        }
    };

    @Override
    public void onRecord(byte[] data, int size) {
        // Each captured microphone chunk is sent to the device while the intercom send thread
        // exists.
        if (data != null && intercomManager != null) {
            intercomManager.send(data);
        }
    }

    @Override
    public void onState(int state, String info) {
        // Any recorder state report ends the intercom: the send thread stops, and the flag and
        // icon are reset on the handler's thread.
        if (intercomManager != null) {
            intercomManager.stopSendDataThread();
        }
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    isRtVoiceOpen = false;
                    handlerRTVoiceUI();
                }
            });
        }
    }

    //获取帧率
    private int getVideoRate(int cameraType) {
        // Defaults to 30 fps when settings are missing. Camera 1 uses the rear rate and any other
        // value uses the front rate.
        int rate = 30;
        DeviceSettingInfo settingInfo = MainApplication.getApplication().getDeviceSettingInfo();
        if (settingInfo != null) {
            if (cameraType == 1) {
                rate = settingInfo.getRearRate();
            } else {
                rate = settingInfo.getFrontRate();
            }
        }
        return rate;
    }

    //更新分辨率图标
    private void updateResolutionIcon() {
        int currLevel;
        String[] resolutions;
        // The level and the list come from the RTSP store or the stream resolution store. The
        // button is hidden when no resolutions are offered.
        if (isRtspEnable) {
            currLevel = AppUtils.getRtspResolutionLevel();
            resolutions = AppUtils.getRtspResolutions();
        } else {
            currLevel = AppUtils.getStreamResolutionLevel();
            resolutions = AppUtils.getStreamResolutions();
        }
        if (resolutions != null && resolutions.length > 0) {
            mAdjustResolutionBtn.setVisibility(View.VISIBLE);
            mAdjustResolutionBtn.setImageResource(AppUtils.getLevelResId(currLevel));
            Dbug.i(tag, "updateResolutionIcon currentLevel=" + currLevel);
        } else {
            Dbug.w(tag, "resolutions is null");
            mAdjustResolutionBtn.setVisibility(View.GONE);
        }
    }

    //创建视频流
    private void createStream() {
        // A negative net mode aborts. Net mode 1 uses port 2224 for camera 0 and 2225 otherwise;
        // other modes use 2229.
        int protocol = mApplication.getDeviceDesc().getNetMode();
        if (protocol < 0) {
            Dbug.e(tag, "Unknown protocol:" + protocol);
            return;
        }
        int port;
        if (mApplication.getDeviceDesc().getNetMode() == 1) {
            port = mApplication.getDeviceSettingInfo().getCameraType() == 0 ? 2224 : 2225;
        } else {
            port = 2229;
        }
        mRealtimeStream = LiveStreamManager.getInstance(protocol);
        mRealtimeStream.registerStreamListener(realtimePlayerListener);
        Dbug.i(tag, "createStream==========protocol=" + protocol + ", port=" + port + ", " + mRealtimeStream.isReceiving());
        // A stream that is already receiving is reused and nothing is requested. Protocol 0
        // creates the stream with the device address; other protocols use the port alone. On
        // success the stream gets a 5000 ms socket timeout and device timestamps before openRTS
        // asks the device to push.
        if (!mRealtimeStream.isReceiving()) {
            boolean created = protocol == 0 ? mRealtimeStream.create(port, ClientManager.getClient().getAddress())
                    : mRealtimeStream.create(port);
            if (created) {
                mRealtimeStream.setSoTimeout(5000);
                mRealtimeStream.useDeviceTimestamp(true);
                mRealtimeStream.configure(6666, 1234);
                openRTS();
            } else {
                mRealtimeStream.close();
                Dbug.e(tag, "Create client failed");
            }
        } else {
            Dbug.w(tag, "stream was stopped");
        }
    }


    /**-------本地录像模块------------------*/
    public void showLocalRecordDialog() {
        // The dialog is built once and reused; confirming starts a local recording from the
        // stream.
        if (mLocalRecordingDialog == null) {
            mLocalRecordingDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.no_card_record_tip)
                    .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {//规定点击取消按钮后的回调函数
                        @Override
                        public void onClick(View v) {
                            mLocalRecordingDialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {//规定点击确认按钮后的回调函数
                        @Override
                        public void onClick(View v) {
                            mLocalRecordingDialog.dismiss();
                            startLocalRecording();
                        }
                    })
                    .create();
            mLocalRecordingDialog.setCancelable(false);
        }
        if (!mLocalRecordingDialog.isShowing()) {
            mLocalRecordingDialog.show(getSupportFragmentManager(), "No_Card_Record");
        }
    }

    private void startLocalRecording() {
        // Attaches the recorder as a stream listener so it receives frames. Its state callbacks
        // drive the record UI, and an error stops it. LocalRecording switches to its recording
        // state once the recorder is started.
        mRecordVideo = LiveRecordManager.getInstance(mRealtimeStream);
        mRealtimeStream.registerStreamListener(mRecordVideo.getStreamListener());
        mRecordVideo.setOnRecordStateListener(new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                showVideoUI();
            }

            @Override
            public void onStop() {
                hideVideoUI();
            }

            @Override
            public void onCompletion(String name) {
            }

            @Override
            public void onError(String reason) {
                Dbug.e(tag, "Record error:" + reason);
                stopLocalRecording();
                hideVideoUI();
            }
        });
        mRecordVideo.start();
        LocalRecording.INSTANCE.setState(new RecordingState());
    }

    public void stopLocalRecording() {
        // With no recorder running, only the LocalRecording state is reset.
        if (mRecordVideo != null) {
            mRealtimeStream.unregisterStreamListener(mRecordVideo.getStreamListener());
            mRecordVideo.destroy();
            mRecordVideo = null;
        }
        LocalRecording.INSTANCE.setState(new NonRecordingState());
    }

    /**------预览停止功能---------*/
    private boolean isPlaying() {
        // RTSP mode asks the video view. Otherwise the stream counts as playing while the receiver
        // is receiving.
        if (isRtspEnable) {
            return mStreamView != null && mStreamView.isPlaying();
        }
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    /**显示删除文件dialog*/
    private void showDeleteFileDialog() {
        // A non-null reference means a delete dialog is already open, so the call returns; both
        // buttons clear the reference. Confirming deletes everything when the checkbox is ticked,
        // and otherwise the selected file.
        if (mDeleteFileDialog != null) {
            Dbug.e(tag, "DeleteFileDialog not null");
            return;
        }

        isChecked = false;
        mDeleteFileDialog = new NotifyDialog.Builder(this)
                .setTitle(R.string.dialog_tips)//设置标题
                .setMessage(R.string.sure_to_delete)//设置消息
                .setCheckBoxButton(R.string.delete_all_files, new CompoundButton.OnCheckedChangeListener() {//是否清除全部文件複選框
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PlaybackActivity.this.isChecked = isChecked;
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {//规定点击取消按钮后的回调函数
                    @Override
                    public void onClick(View v) {
                        mDeleteFileDialog = null;
                    }
                })
                .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDeleteFileDialog = null;
                        if (isChecked) {
                            deleteAllFiles();
                        } else {
                            FileInfo fileInfo = mAdapter.getItem(mCoverFlowCarousel.getSelectedPos());
                            deleteFile(fileInfo);
                        }
                    }
                })
                .create();
        if (!mDeleteFileDialog.isShowing()) {
            mDeleteFileDialog.show(getSupportFragmentManager(),"Delete_File_Dialog");
        }
    }

    private void showProgressDialog(FileInfo fileInfo) {
        // Shows the download dialog for the given file; a null file shows nothing.
        if (fileInfo == null) return;
        DownloadDialog downloadDialog = DownloadDialog.newInstance(fileInfo);
        downloadDialog.show(getSupportFragmentManager(),"DownloadDialog");
    }

    public void showStopRecordingDialog(final OnClickStateListener listener) {
        // Both buttons clear the reference and forward to the listener. The dialog cannot be
        // cancelled with the back key.
        mStopLocalRecordingDialog = new NotifyDialog.Builder(this)
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.recording_will_stop)
                .setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStopLocalRecordingDialog = null;
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStopLocalRecordingDialog = null;
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        mStopLocalRecordingDialog.setCancelable(false);
        if (!mStopLocalRecordingDialog.isShowing()) {
            mStopLocalRecordingDialog.show(getSupportFragmentManager(),"Stop_local_recording");
        }
    }

    /**
     * The file is read from the position before the dialog opens. Confirming sends a
     * stop-recording request and opens the file only when the request was sent (code 1);
     * cancelling calls handleAutoPlay.
     */
    private void tryToStopRecording(final int pos) {
        final FileInfo info = mAdapter.getItem(pos);
        showStopRecordingDialog(new OnClickStateListener() {
            @Override
            public void onCancel() {
                handleAutoPlay();
            }

            @Override
            public void onConfirm() {
                if (info != null) {
                    ClientManager.getClient().tryToRecordVideo(false, new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if (code != 1) {
                                Dbug.e(tag, "Send failed");
                            } else {
                                ToastUtil.showToastShort(info.getName());
                                showPlaybackDialog(info);
                            }
                        }
                    });
                } else {
                    Dbug.e(tag, "Select fileInfo is null");
                }
            }
        });
    }

    /**
     * 删除紧急录像
     */
    private void showDeleteEmergencyFileDialog() {
        // Only builds the dialog; showOperationFileDialog attaches the file bundle and shows it.
        // Confirming deletes that file through deleteFile.
        operationFileDialog = new NotifyDialog.Builder(this)
                .setTitle(R.string.dialog_warning)//设置标题
                .setMessage(R.string.delete_emergency_video_tip)    //提示消息
                .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {//规定点击取消按钮后的回调函数
                    @Override
                    public void onClick(View v) {
                        operationFileDialog = null;
                    }
                })
                .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {//规定点击确认按钮后的回调函数
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = operationFileDialog.getBundle();
                        if (bundle != null) {
                            FileInfo info = bundle.getParcelable("file_info");
                            deleteFile(info);
                        }
                        operationFileDialog = null;
                    }
                })
                .create();
    }

    /*锁定紧急录像*/
    private void showLockingFileDialog(String msg) {
        // Confirming asks the device to give the bundled file the opposite lock state. The cover
        // updates when the FILE_LOCK reply arrives, and a failed send is only logged.
        operationFileDialog = new NotifyDialog.Builder(this)
                .setTitle(R.string.dialog_tips)//设置标题
                .setMessage(msg)    //提示消息
                .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {//规定点击取消按钮后的回调函数
                    @Override
                    public void onClick(View v) {
                        operationFileDialog = null;
                    }
                })
                .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {//规定点击确认按钮后的回调函数
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = operationFileDialog.getBundle();
                        if (bundle != null) {
                            FileInfo info = bundle.getParcelable("file_info");
                            if (info != null) {
                                boolean isLocked = info.getType() == RecordFileType.EMERGENCY;
                                ClientManager.getClient().tryToFileLock(info.getPath(), !isLocked, new SendResponse() {
                                    @Override
                                    public void onResponse(Integer code) {
                                        if (code != 1) {
                                            Dbug.e(tag, "tryToFileLock failed");
                                        }
                                    }
                                });
                            }
                        }
                        operationFileDialog = null;
                    }
                })
                .create();
    }

    /**--------加载对话框--------*/
    private void showLoadingDialog() {
        // Built once per load and cleared by dismissLoadingDialog; cancelling leaves the screen.
        // On dismissal in browse mode, the file from the intent is looked up among the loaded
        // covers by equality and selected on the carousel and seek bar. At position 0,
        // handleSelectedFile is also run directly.
        if (mLoadingDialog == null) {
            mLoadingDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.loading)//设置标题
                    .enableProgressBar(true)    //设置进度条是否显示
                    .setNeutralButton(R.string.dialog_cancel, new View.OnClickListener() {//规定点击取消按钮后的回调函数
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    })
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Dbug.w(tag, "mLoadingDialog is dismiss.");
                            Intent intent = getIntent();
                            FileInfo fileInfo = intent != null ? intent.getParcelableExtra("file_info") : null;
                            if (fileInfo == null) {
                                Dbug.e(tag, "fileInfo is null.");
                                return;
                            }
                            List<FileInfo> dataList = mAdapter.getDataList();
                            if (playbackMode == MODE_BROWSE && dataList != null && dataList.size() > 0) {
                                int pos = dataList.indexOf(fileInfo);
                                if (pos < 0) {
                                    Dbug.e(tag, "Cannot find " + pos + ":" + fileInfo.getPath());
                                    return;
                                }
                                FileInfo entity = mAdapter.getItem(pos);
                                if (entity != null) {
                                    mCoverFlowCarousel.setSelectPosition(pos);//跳到指定item
                                    playbackSeekbar.setBrowsePosition(pos);//刷新选定的item
                                    playbackSeekbar.setFileInfo(entity);
                                    playbackSeekbar.setMode(1);
                                    if (pos == 0) {//当pos是0（选择第一个时设置时间）
                                        handleSelectedFile(pos);
                                    }
                                }
                            } else {
                                Dbug.e(tag, "Adapter data list is null");
                            }
                        }
                    })
                    .create();
        }
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            Dbug.i(tag, "showLoadingDialog");
            mLoadingDialog.show(getSupportFragmentManager(),"LoadingDialog");
        }
    }

    private void dismissLoadingDialog() {
        // The reference is dropped only when the dialog was showing, so a dialog that never
        // appeared is reused by the next showLoadingDialog.
        Dbug.i(tag, "dismiss 11");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            Dbug.i(tag, "dismiss 22");
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    private void loadMoreThumbnails(int mPosition) {
        // Adds at most ten files from JSonManager's list, starting at mPosition, to the adapter.
        // Example: 25 files and mPosition 20 give a difference of 5, so files 20 to 24 are added.
        List<FileInfo> fileInfoList = JSonManager.getInstance().getVideoInfoList();
        if (fileInfoList != null && fileInfoList.size() > 0) {
            int dataSize = fileInfoList.size();
            int difference = dataSize - mPosition;
            Dbug.w(tag, "loadMoreThumbnails: total size : "
                    + dataSize + ", startOffset = " + mPosition + ", difference="
                    + difference);
            if (difference > 0) {
                List<FileInfo> dataList;
                if (difference > 10) {
                    dataList = fileInfoList.subList(mPosition, mPosition + 10);
                } else {
                    dataList = fileInfoList.subList(mPosition, difference + mPosition);
                }
                Dbug.w(tag, "dataList size : " + dataList.size());
                mAdapter.addData(dataList);
                // Requests from the device only the covers missing from ImageLoader's cache. Each
                // thumbnail that arrives is cached by loadVideoThumb, which refreshes the adapter.
                List<FileInfo> filterList = new ArrayList<>();
                for (FileInfo info : dataList) {
                    if (ImageLoader.getInstance().isCached(info.generateKey())) {
                        continue;
                    }
                    filterList.add(info);
                }
                if (filterList.size() <= 0) {//不需要请求数据
                    Dbug.w(tag, "loadMoreThumbnails: no need to load");
                    // Notifying the adapter while the RecyclerView computes its layout throws, so
                    // in that case the refresh is posted.
                    if (mCoverFlowCarousel.isComputingLayout()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                Dbug.i(tag, "tryToRequestVideoCover: " + filterList.size());
                DeviceThumbHelper.getInstance().requestVideoCoverThumb(filterList, new OnRequestListener<FileInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted(FileInfo bean, byte[] data) {
                        loadVideoThumb(bean, data);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Dbug.e(tag, "loadMoreThumbnails: onFailure!!! " + msg);
                    }
                });
            } else if (difference == 0) {
                Dbug.e(tag, "loadMoreThumbnails: difference=" + difference);
            }
        } else {
            Dbug.i(tag, "No more data");
            ToastUtil.showToastLong(getString(R.string.no_more_data));
        }
    }

    private void updateVideoPreview(byte[] data) {
        int selectedPos = mCoverFlowCarousel.getSelectedPos();
        Dbug.i(tag, "selectedPos " + selectedPos);
        if (selectedPos < mAdapter.getItemCount()) {
            // Decodes the frame at half width and half height, a quarter of the pixels, in RGB_565
            // at two bytes per pixel, and sets it on the selected cover. A selection past the
            // loaded covers is only logged.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap preview = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            mAdapter.setPreview(selectedPos, preview);
            mAdapter.notifyItemChanged(selectedPos);
        } else {
            Dbug.e(tag, "updateVideoPreview: select position error=" + selectedPos);
        }
    }

    private void updateVideoFileFromDevice(FileInfo fileInfo) {
        // Adds a file the device has just finished recording; returns when the list has not been
        // loaded or the file is null.
        if (mFileInfoList == null || fileInfo == null) {
            Dbug.e(tag, "Maybe you never known why mFileInfoList is null");
            return;
        }
        long videoStartTime = fileInfo.getStartTime().getTimeInMillis();
        int tmpIndex;
        // The list is newest first (descSortWay), so the insertion index is the first file whose
        // start time is earlier than the new one, or the list size if none is. Example: start
        // times [30, 20, 10] and new 25 → index 1.
        for (tmpIndex = 0; tmpIndex < mFileInfoList.size(); tmpIndex++) {
            FileInfo info = mFileInfoList.get(tmpIndex);
            if (videoStartTime > info.getStartTime().getTimeInMillis()) {
                break;
            }
        }
        if (tmpIndex > mFileInfoList.size()) {
            Dbug.e(tag, "Out of range: index=" + tmpIndex);
            return;
        }
        final int index = tmpIndex;
        // The file is inserted only after its cover thumbnail arrives, at the index found before
        // the request. The seek bar and time label then show it, and the thumbnail is cached.
        DeviceThumbHelper.getInstance().requestVideoCoverThumb(fileInfo, new OnRequestListener<FileInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(FileInfo bean, byte[] data) {
                mFileInfoList.add(index, bean);
                // The adapter holds only the loaded pages of mFileInfoList and sorts the file to the
                // same index, so it takes the file only within them.
                if (index <= mAdapter.getItemCount()) {
                    mAdapter.addData(bean);
                }
                playbackSeekbar.setFileInfoCount(mAdapter.getItemCount());
                playbackSeekbar.setFileInfo(bean);
                mPositionTime.setText(yyyyMMddHHmmss.format(bean.getStartTime().getTimeInMillis()));
                loadVideoThumb(bean, data);
            }

            @Override
            public void onFailure(String msg) {
                Dbug.e(tag, "loadMoreThumbnails: onFailure!!! " + msg);
            }
        });
    }

    private void loadVideoThumb(FileInfo fileInfo, byte[] thumb) {
        // Caches the JPEG bytes under the file's key, the same key loadMoreThumbnails checks, and
        // refreshes all covers once the image has loaded.
        UriInfo uriInfo = new UriInfo();
        uriInfo.setKey(fileInfo.generateKey());
        uriInfo.setJpeg(thumb);
        ImageLoader.getInstance().loadImage(uriInfo, new OnLoadingListener() {
            @Override
            public void onLoadingStarted(UriInfo uriInfo, View view) {

            }

            @Override
            public void onLoadingFailed(UriInfo uriInfo, View view, String message) {
            }

            @Override
            public void onLoadingComplete(UriInfo uriInfo, View view, Bitmap bitmap) {
                Dbug.i(tag, "loadVideoThumb: onLoadingComplete");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void savePhotoToLocal() {
        // Local photos need a playing stream outside RTSP mode. The capture object is created on
        // first use with the camera's live format, attached for one shot, and detached and
        // destroyed when the frame arrives. The shutter sound plays when the capture starts.
        if (isPlaying()) {
            if (isRtspEnable) {
                ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                return;
            }
            if (mCaptureVideo == null) {
                int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
                mCaptureVideo = OutputStreamFactory.createOutputStream(mRealtimeStream,
                        VideoUtil.getLiveFormat(cameraType));
            }
            mRealtimeStream.registerStreamListener(mCaptureVideo.getStreamListener());
            mCaptureVideo.setOnCaptureListener(new OnVideoCaptureListener() {
                @Override
                public void onCompleted(Bitmap bitmap) {
                    mRealtimeStream.unregisterStreamListener(mCaptureVideo.getStreamListener());
                    mCaptureVideo.destroy();
                }

                @Override
                public void onFailed() {
                    ToastUtil.showToastShort(getString(R.string.failure_photo));
                }
            });
            mCaptureVideo.start();
            SoundPoolHelper.getInstance().play();
        } else {
            // While a resolution change is pending, the open-stream tip is not shown.
            if (!isAdjustResolution) {
                ToastUtil.showToastShort(getString(R.string.open_rts_tip));
            }
        }
    }


}
