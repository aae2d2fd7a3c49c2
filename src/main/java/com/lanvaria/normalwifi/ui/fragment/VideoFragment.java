/*
 * Runs the live-view screen of a connected camera device and its on-screen flight controls. The
 * stream opens either as RTSP played by the IjkVideoView, or as a raw stream that RealtimeStream
 * receives and the player reads from a local TCP address. Buttons and broadcasts post delayed
 * messages to mHandler, which does the work. Device replies arrive through onCommand and update
 * shared flags such as isSwitchCamera, isAdjustResolution, isProjection and isRtVoiceOpen, and
 * these flags decide whether a closed stream is reopened. onResume opens the stream, onPause
 * closes it, and onStop unregisters the command bus and the receiver.
 */
package com.lanvaria.normalwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.opengl.GLES11Ext;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.jieli.lib.dv.control.utils.Code;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.audio.AudioRecordManager;
import com.lanvaria.normalwifi.baidu.utils.BitmapUtil;
import com.lanvaria.normalwifi.bean.DeviceDesc;
import com.lanvaria.normalwifi.bean.DeviceSettingInfo;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.camera.CameraPresenter;
import com.lanvaria.normalwifi.data.OnRecordStateListener;
import com.lanvaria.normalwifi.data.OnVideoCaptureListener;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.IObserver;
import com.lanvaria.normalwifi.device.debug.IVideoDebug;
import com.lanvaria.normalwifi.device.debug.VideoDebug;
import com.lanvaria.normalwifi.device.record.DeviceRecording;
import com.lanvaria.normalwifi.device.record.NonRecordState;
import com.lanvaria.normalwifi.device.thumb.OnRequestListener;
import com.lanvaria.normalwifi.interfaces.MsgCallback;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.interfaces.OnItemClickListener;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.activity.GenericActivity;
import com.lanvaria.normalwifi.ui.activity.MainActivity;
import com.lanvaria.normalwifi.ui.activity.PlaybackActivity;
import com.lanvaria.normalwifi.ui.adapter.DeviceMediaThumbAdapter;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.dialog.NotifyDialog;
import com.lanvaria.normalwifi.ui.dialog.PolicyDialog;
import com.lanvaria.normalwifi.ui.widget.PopupMenu;
import com.lanvaria.normalwifi.ui.widget.Rotate3dAnimation;
import com.lanvaria.normalwifi.ui.widget.media.IjkVideoView;
import com.lanvaria.normalwifi.ui.widget.media.VideoTextureRenderer;
import com.lanvaria.normalwifi.ui.widget.rxcontrol.ManualView;
import com.lanvaria.normalwifi.ui.widget.rxcontrol.MicroTrimView;
import com.lanvaria.normalwifi.ui.widget.rxcontrol.MotionView;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Common;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.DeviceClientCmd;
import com.lanvaria.normalwifi.util.DeviceThumbHelper;
import com.lanvaria.normalwifi.util.FileUtil;
import com.lanvaria.normalwifi.util.HandlerUtil;
import com.lanvaria.normalwifi.util.LiveStreamManager;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.SoundPoolHelper;
import com.lanvaria.normalwifi.util.ToastUtil;
import com.lanvaria.normalwifi.util.VideoUtil;
import com.lanvaria.normalwifi.util.WifiHelper;
import com.lanvaria.normalwifi.util.WifiP2pHelper;
import com.lanvaria.normalwifi.util.json.JSonManager;
import com.lanvaria.normalwifi.video.AbsOutputStream;
import com.lanvaria.normalwifi.video.CaptureStream;
import com.lanvaria.normalwifi.video.LiveRecordManager;
import com.lanvaria.normalwifi.video.OutputStreamFactory;
import com.lanvaria.normalwifi.video.record.LocalRecording;
import com.lanvaria.normalwifi.video.record.NonRecordingState;
import com.lanvaria.normalwifi.video.record.RecordingState;
import com.yang.camera.RecordOpenGLCallback;
import com.yang.camera.component.CameraRecordEncoder2;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.model.UriInfo;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One instance serves as the click listener for every button, the projection send-state listener,
 * the microphone recorder listener and the CommandBus observer, so all of these callbacks share
 * the fields below.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener,
        OnSendStateListener,
        AudioRecordManager.RecorderListener, IObserver<CmdInfo> {
    private final String TAG = "VideoFragment";
    private View mView;
    /**
     * Message codes handled by mHandler. Senders remove any pending copy of a code before posting
     * it again, so a burst of taps inside the delay collapses into one action.
     */
    private static final int MSG_TAKE_VIDEO = 0x0A00;
    private static final int MSG_TAKE_PHOTO = 0x0A01;
    private static final int MSG_LOAD_DEV_THUMBS = 0x0A02;
    private static final int MSG_PROJECTION_CONTROL = 0x0A03;
    private static final int MSG_RT_VOICE_CONTROL = 0x0A04;
    private static final int MSG_CYC_SAVE_VIDEO = 0x0A05;
    private static final int MSG_CAMERA_SWITCH = 0x0A08;
    private static final int MSG_VISIBLE_THUMB = 0x0A09;
    private static final int MSG_VISIBLE_FUNC = 0x0A10;
    /**
     * Delay in ms for most posted actions. Camera switching uses 400 ms instead.
     */
    private static final int DELAY_TIME = 100;
    /**
     * Built with the Looper of the thread that constructs the fragment. Every case returns false,
     * and nothing runs once the fragment has no activity, so a message delivered after detach is
     * dropped.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (getActivity() == null) return false;
            switch (msg.what) {
                case MSG_TAKE_VIDEO:
                    // With a card in the device and SD-card mode on, the device records as well.
                    // The local recording below still runs afterward if a stream is playing.
                    if (MainApplication.getApplication().isSdcardExist() && isSDCardMode) {
                        Dbug.i("遥控信号", "MSG_TAKE_VIDEO");
                        DeviceRecording.INSTANCE.startRecording(mApplication);
                    }
                    // Local recording needs a live stream. Without one, only a hint is shown and
                    // nothing else happens.
                    if (!isPlaying()) {
                        ToastUtil.showToastShort(getString(R.string.open_rts_tip));
                        break;
                    }
                    if (isRtspEnable) {
                        ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                    } else {
                        // A tap within 1200 ms of the previous one is refused with a wait message,
                        // so a start is not immediately followed by a stop.
                        if (!AppUtils.isFastDoubleClick(1200)) {
                            Dbug.e(TAG, "---is playing " + isPlaying());
                            // isRecordPrepared is set by the GL branch of startLocalRecordingGL
                            // and cleared in stopLocalRecording, so it decides here between
                            // stopping and starting.
                            if (isRecordPrepared) {//录制中
                                stopLocalRecording();
                            } else {
                                LocalRecording.INSTANCE.startRecording(VideoFragment.this);
                            }
                        } else {
                            ToastUtil.showToastShort(getString(R.string.dialod_wait));
                        }
                    }
                    break;
                case MSG_TAKE_PHOTO:
                    // The device photo is best effort: a failed send is only logged, and the local
                    // snapshot below is taken either way.
                    if (MainApplication.getApplication().isSdcardExist() && isSDCardMode) {
                        Dbug.i("遥控信号", "MSG_TAKE_PHOTO");
                        ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                                if (code != 1) {
                                    Dbug.e(TAG, "Send failed");
                                }
                            }
                        });
                    }
                    savePhotoToLocal();
                    break;
                case MSG_LOAD_DEV_THUMBS:
                    requestDeviceMediaFileJSon();
                    break;
                case MSG_PROJECTION_CONTROL:
                    Dbug.i(TAG, "MSG_PROJECTION_CONTROL:  isProjection=" + isProjection);
                    // Asks the device for the opposite of the current isProjection, at 480x272 and
                    // 30 fps. isProjection itself changes only when the NET_SCR reply reaches
                    // handleCommand.
                    ClientManager.getClient().tryToStreamingPush(!isProjection, 480, 272, 30,
                            new SendResponse() {
                                @Override
                                public void onResponse(Integer code) {
                                    if (code != 1) {
                                        Dbug.e(TAG, "send failed!!!");
                                    }
                                }
                            });
                    break;
                case MSG_RT_VOICE_CONTROL:
                    if (isRtspEnable) {
                        ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                    } else {
                        // Requests the opposite intercom state. The microphone starts only when
                        // the RT_TALK_CTL reply reports status 1.
                        ClientManager.getClient().tryToRTIntercom(!isRtVoiceOpen,
                                new SendResponse() {
                                    @Override
                                    public void onResponse(Integer code) {
                                    }
                                });
                    }
                    break;
                case MSG_CYC_SAVE_VIDEO:
                    DeviceRecording.INSTANCE.recordOneFile(mApplication);
                    break;
                case MSG_CAMERA_SWITCH:
                    // A second switch is ignored until isSwitchCamera is cleared by openRTS in
                    // RTSP mode or by the device's open or close stream replies.
                    if (isSwitchCamera) {
                        Dbug.i(TAG, "MSG_CAMERA_SWITCH: isSwitchCamera is true");
                        break;
                    }
                    // Set before closeRTS, so that closeRTS sends the close command even when
                    // nothing is receiving, and so that the CLOSE_RT_STREAM reply rebuilds the
                    // stream through createStream.
                    isSwitchCamera = true;
                    closeRTS();
                    // Toggles the camera type: 0 becomes 1, and any other value becomes 0.
                    int cameraType = mApplication.getDeviceSettingInfo().getCameraType() == 0
                            ? 1 : 0;
                    mApplication.getDeviceSettingInfo().setCameraType(cameraType);
                    // RTSP reopens at once and refreshes after 500 ms. In raw mode the reopen
                    // follows the device's close reply, and the runnable posted after 15 s only
                    // logs, because its refresh work runs only in RTSP mode.
                    if (isRtspEnable) {
                        openRTS();
                        rotateDeviceMsgLayout();
                        mHandler.postDelayed(dismissDialogRunnable, 500);
                    } else {
                        mHandler.postDelayed(dismissDialogRunnable, 15000);
                    }
                    break;
                case MSG_VISIBLE_THUMB:
                    // A new photo restarts the 2 s timer, so thumbRunnable does not hide or recycle
                    // a thumbnail that was just shown.
                    if (bmp != null){
                        // Shows the snapshot thumbnail that savePhotoToLocal or the GL frame
                        // callback stored in bmp.
                        gesture_thum.setImageBitmap(bmp);
                        gesture_thum.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(thumbRunnable);
                        mHandler.postDelayed(thumbRunnable,2000);

                    }

                    break;
                case MSG_VISIBLE_FUNC:
                        // Auto-hide for the function bar, applied only while VR mode is on.
                        // onClick schedules it 5 s after the last tap.
                        if (isVrMode){
                            isShowFunc = false;
                            handlerControlUI(isShowFunc);
                        }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Runs once the player has prepared. After 100 ms it refreshes the device label, syncs
     * projection, intercom, camera and resolution state from the device settings, and hides the
     * loading spinner.
     */
    private final IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The play button is hidden here only in RTSP mode. In raw mode the stream state
            // callback hides it instead.
            if (isRtspEnable && ClientManager.getClient().isConnected()) {
                mRTSPlayButton.setVisibility(View.GONE);
            }
            HandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDeviceMsg();
                    syncDeviceState();
                    mProgressBarLoading.setVisibility(View.GONE);
                }
            }, 100);

        }
    };
    /**
     * Any player error closes the stream and hides the spinner. Code -10000 is consumed without a
     * dialog. Every other code shows a dialog whose button backs out of the activity.
     */
    private final IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Dbug.e(TAG, "Error: framework_err=" + framework_err + ",impl_err=" + impl_err);
            closeRTS();
            mProgressBarLoading.setVisibility(View.GONE);
            if (framework_err == -10000) {
                return true;
            }

            mErrorDialog = new NotifyDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.fail_to_play)
                    .setNegativeButton(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    })
                    .create();
            // The dialog is shown only while the fragment is still attached to an activity.
            if (getActivity() != null) {
                mErrorDialog.show(getActivity().getSupportFragmentManager(), "ViewDialog");
            }
            return true;
        }
    };

    /**
     * Mirrors whether the device reported a card, as set by handleTfState. Photo and video
     * requests also go to the device only while it is true.
     */
    private boolean isSDCardMode;
    private NotifyDialog mErrorDialog;
    private NotifyDialog mLocalRecordingDialog;
    private TextView tvDevName;
    private ImageButton ibtnAdjustResolution;
    private ImageButton ibCycSaveVideo;
    private LinearLayout linearLayoutMenu;
    private TableLayout mHudView;
    private ProgressBar mProgressBarLoading;

    /**
     * Refreshes the label, the resolution icon and the file list after a camera switch, but only
     * in RTSP mode. In raw mode it only logs.
     */
    private final Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRtspEnable) {
                updateDeviceMsg();
                updateResolutionIcon();
                requestDeviceMediaFileJSon();
            }
            Dbug.e(TAG, "dismissDialogRunnable isSwitchCamera=" + isSwitchCamera);
        }
    };

    /**
     * The last grid cell opens the device gallery. Any other cell opens playback for a video, or
     * the gallery for a photo. Each path runs only while the card is online.
     */
    private final OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Dbug.w(TAG, "onItemClick pos =" + position + ", " + mAdapter.getItemCount());
            if (mAdapter == null || getActivity() == null) return;
            // Detects the final cell. With 8 items, position 7 gives 8 - 7 = 1.
            if (mAdapter.getItemCount() - position == 1) {
                if (getActivity() == null) return;
                if (isSdOnline()) {
                    toDeviceGallery();
                }
            } else {
                FileInfo mInfo = (FileInfo) mAdapter.getItem(position);
                if (getActivity() != null && isSdOnline() && mInfo != null) {
                    if (mInfo.isVideo()) {
                        Dbug.i(TAG, "selsect fileinfo=" + mInfo.getName()
                                + " " + mInfo.getCreateTime());
                        goToPlayBack(mInfo);
                    } else {
                        toDeviceGallery();
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };
    private IVideoDebug mVideoDebug;
    private PopupMenu popupMenu;
    /**
     * Applies a chosen resolution level. RTSP saves it and reopens after 200 ms. Raw mode saves it
     * and sets isAdjustResolution, so the CLOSE_RT_STREAM reply recreates the stream, which then
     * opens at the new level.
     */
    private final PopupMenu.OnPopItemClickListener mOnPopItemClickListener = new PopupMenu.OnPopItemClickListener() {
        @Override
        public void onItemClick(int currentLevel, Integer resId, int position) {
            // closeRTS runs first in both modes. In raw mode it sends the close command whose
            // reply triggers the reopen.
            closeRTS();
            if (isRtspEnable) {
                AppUtils.saveRtspResolutionLevel(currentLevel);
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openRTS();
                        updateResolutionIcon();
                    }
                }, 200);
            } else {
                isAdjustResolution = true;
                AppUtils.saveStreamResolutionLevel(currentLevel);
            }
        }
    };
    private RecyclerView mGridView;

    private IntercomManager intercomManager;
    /**
     * Intercom state as last reported by the device or by syncDeviceState. handlerRTVoiceUI draws
     * the icon from it.
     */
    private boolean isRtVoiceOpen;
    /**
     * True while CameraRecordEncoder2 writes a GL recording. It is read back from the encoder
     * after a start and cleared by finishGLRecording.
     */
    private boolean recording;

    private boolean isSwitchCamera;
    /**
     * Set when a new raw-stream resolution is picked. It is cleared by the close reply or by any
     * command error.
     */
    private boolean isAdjustResolution;

    /**
     * Path of the current GL recording, announced to the media store when that recording ends.
     */
    private String outputFilePath;
    private DeviceMediaThumbAdapter mAdapter;
    private AudioRecordManager mAudioManager;
    /**
     * Camera type the UI last displayed. Comparing it with the device setting detects a switch in
     * rotateDeviceMsgLayout and syncDeviceState.
     */
    private int mCameraType = 0;
    /**
     * Device media list taken from JSonManager. FILES_DELETE removes entries from it, and
     * loadThumbs shows its first seven.
     */
    private List<FileInfo> totalList;
    private boolean isRecordPrepared;
    private boolean isFrontCamera;
    private boolean isIJKPlayerOpen = false;
    /**
     * True when recording writes the raw stream, false on the GL path.
     */
    private boolean recordSrcData;
    /**
     * Set in onStop and cleared in onStart. VIDEO_FINISH broadcasts are ignored while it is true.
     */
    private boolean isFragmentStop = false;
    /**
     * Number of frames given to the GL encoder in the current recording. It can advance by two per
     * callback when the padding step adds a frame.
     */
    private int frameIndex;
    /**
     * Set by error 17, so that the following close reply ends a pending switch instead of
     * recreating the stream.
     */
    private boolean rtsOpenFailed = false;
    private PowerManager.WakeLock wakeLock;
    private IjkVideoView mVideoView;
    private RealtimeStream mRealtimeStream;
    private ImageButton mRecordButton;
    private ImageButton mRTSPlayButton;
    private ImageButton mProjectionButton;
    private ImageButton ibTakePhoto;
    private ImageButton ibFullScreen;
    private ImageButton ibtnVoice;
    private ImageView ivRecordFlag;
    private ImageView ivProjectionFlag;
    private ImageView ivSwitchCamera;
    private ImageView ivReturn;
    private RelativeLayout devMsgLayout;

    /**
     * Raw-path recorder and snapshot writer. Each one registers its own listener on
     * mRealtimeStream and unregisters it when finished.
     */
    private AbsOutputStream mRecordVideo;
    private CaptureStream mCaptureVideo;
    private MyBroadcastReceiver mReceiver;
    /**
     * Thumbnail of the latest snapshot. MSG_VISIBLE_THUMB shows it and thumbRunnable recycles it.
     */
    private Bitmap bmp;
    /**
     * Stream size reported by OPEN_RT_STREAM and passed to setGLSize when the player starts. It
     * stays 0 until the first report.
     */
    private int dataHeight;
    private int dataWidth;
    private CameraPresenter mPresenter;
    private boolean isProjection;

    private boolean isRtspEnable;

    /**
     * Speed step, cycling 3, 5, 7, 9 on each tap of ivSpeed and sent to both protocol objects.
     */
    private int speedDrone = 3;
    /**
     * Media count saved in onStop. onActivityCreated reloads thumbnails only when the list size
     * differs, and -1 forces the first load.
     */
    private int lastSize = -1;
    ImageView ivLanding, ivRising, ivRoll, ivCalibration, ivPhoto, ivVideo;
    ImageView ivHeadness, ivExit, ivSwitchRearCamera, ivRocker, ivSpeed, ivMotion, ivVR,
            ivFlip, ivSDCard, ivAlbum, ivMenu, ivPolicy;
    ImageView gesture_thum;
    private RelativeLayout ll_trim;
    private MicroTrimView trim1, trim2, trim3, trim4;
    private View mViewFunction, mViewPlayer;
    private ManualView manualView;
    private MotionView motionView;
    /**
     * True while the on-screen sticks drive the channels, false while the sensor in motionView
     * does.
     */
    private boolean isManual;
    private boolean isMotionMode;
    private boolean initMotion;
    private boolean isFlying;
    private boolean isVrMode;
    private boolean isFlip;
    private boolean isHeadness;
    private boolean isTakeOnMediaPhoto;
    private boolean isShowFunc;

    /**
     * Centres the right stick at 128, the same value every reset sends, applies hand mode and
     * speed 2, and forwards stick moves to protocol1.
     */
    public void manualViewInit() {
        isManual = true;
        motionView.setVisibility(View.GONE);
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setRight(MainApplication.getApplication().isRightMode());
        manualView.setSpeed(2);
        manualView.setSingleChannelMode(false);
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                switch (msg.what) {
                    // Channel values are forwarded only while the sticks are visible. Channel4 is
                    // written to channel 3 and Channel3 to channel 4.
                    case 131078:
                        Bundle data = msg.getData();
                        if (manualView.getVisibility() == View.VISIBLE) {
                            ((MainActivity) getActivity()).protocol1.setChannel1(data.getInt("Channel1"));
                            ((MainActivity) getActivity()).protocol1.setChannel2(data.getInt("Channel2"));
                            ((MainActivity) getActivity()).protocol1.setChannel3(data.getInt("Channel4"));
                            ((MainActivity) getActivity()).protocol1.setChannel4(data.getInt("Channel3"));
                        }

                        break;
                }
            }

            @Override
            public void onReset(Message msg) {
                ((MainActivity) getActivity()).protocol1.setChannel1(128);
                ((MainActivity) getActivity()).protocol1.setChannel2(128);

                ((MainActivity) getActivity()).protocol1.setChannel3(128);
                ((MainActivity) getActivity()).protocol1.setChannel4(128);
            }
        });
    }

    /**
     * Starts the sensor and feeds its tilt to channels 1 and 2, along with degreeCurrent through
     * setData.
     */
    public void motionViewInit() {
        motionView.startSensor();
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                // Ignored in manual mode, so sensor output does not override the sticks.
                if (isManual) return;
                switch (msg.what) {
                    case 131077:
                        Bundle data = msg.getData();
                        int channel1 = data.getInt("Channel1");
                        // Channel 2 is inverted: a reading of 200 becomes 55. The stick point then
                        // gets 255 - 55 = 200, so the drawn stick shows the raw reading.
                        int channel2 = 255 - data.getInt("Channel2");
                        int degreeCurrent = data.getInt("degreeCurrent");
                        data.getBoolean("step");
                        // Values are sent only while manualView reports getMotionState as false.
                        if (!manualView.getMotionState()) {
                            // Both branches send the same channel values. They differ only in
                            // which stick point echoes the tilt.
                            if (manualView.isRight()) {

                                ((MainActivity) getActivity()).protocol1.setData(degreeCurrent);
                                ((MainActivity) getActivity()).protocol1.setChannel1(channel1);
                                ((MainActivity) getActivity()).protocol1.setChannel2(channel2);
                                manualView.setLeftRudderPoint(new Point(channel1, 255 - channel2));
                            } else {

                                ((MainActivity) getActivity()).protocol1.setData(degreeCurrent);
                                ((MainActivity) getActivity()).protocol1.setChannel1(channel1);
                                ((MainActivity) getActivity()).protocol1.setChannel2(channel2);
                                manualView.setRightRudderPoint(new Point(channel1, 255 - channel2));
                            }

                        }
                        break;
                }
            }

            @Override
            public void onReset(Message msg) {
                ((MainActivity) getActivity()).protocol1.setChannel1(128);
                ((MainActivity) getActivity()).protocol1.setChannel2(128);

                ((MainActivity) getActivity()).protocol1.setChannel3(128);
                ((MainActivity) getActivity()).protocol1.setChannel4(128);
            }
        });
    }

    /**
     * Shows the function bar with a slide-in, or hides it with a slide-out along with the sticks
     * and their controls. Hiding is skipped entirely while projecting. The visibility checks keep
     * an animation from replaying when the state already matches.
     */
    private void handlerControlUI(boolean isShowFunc) {
        mApplication.isSdcardExist();
        if (isShowFunc) {
            if (mViewFunction != null && mViewFunction.getVisibility() != View.VISIBLE) {//上下隐藏功能
                mViewFunction.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                mViewFunction.setVisibility(View.VISIBLE);
            }
        } else {
            if (!isProjection) {
                if (mViewFunction != null && mViewFunction.getVisibility() != View.INVISIBLE) {
                    mViewFunction.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
                    mViewFunction.setVisibility(View.INVISIBLE);
                }

                if (manualView.getVisibility() == View.VISIBLE) {
                    // Stick output stops being sent before the sticks are hidden.
                    mApplication.setRockerSend(false);
                    manualView.setVisibility(View.INVISIBLE);
                    ivRoll.setVisibility(View.INVISIBLE);
                    tvStop.setVisibility(View.INVISIBLE);
                    ll_trim.setVisibility(View.GONE);
                    trim3.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Toggles between sensor and stick control. Entering sensor mode starts the sensor through
     * motionViewInit. Leaving it recentres the stick on the side chosen by right mode, resets
     * channels 1 and 2 to 128, and stops the sensor through cancelMotion.
     */
    private void setZhongli() {
        if (isManual) {
            motionView.setGravityFlag(true);
            isManual = false;
            motionViewInit();
            manualView.setMotionMode(true);
        } else {
            isManual = true;
            if (mApplication.isRightMode()) {
                manualView.setLeftRudderPoint(new Point(128, 128));
            } else {
                manualView.setRightRudderPoint(new Point(128, 128));
            }
            ((MainActivity) getActivity()).protocol1.setChannel1(128);

            ((MainActivity) getActivity()).protocol1.setChannel2(128);

            cancelMotion();
        }
    }

    /**
     * Forces stick mode and stops the sensor. It is called from onPause, the exit buttons and the
     * motion button.
     */
    private void cancelMotion() {
        isManual = true;
        motionView.setGravityFlag(false);
        ivMotion.setSelected(false);
        manualView.setMotionMode(false);
        motionView.finishSensor();
    }

    /**
     * Refreshes the projection icons and shows the projection button only if the device descriptor
     * supports projection. With no descriptor, the button keeps its current visibility.
     */
    private void initProjection() {
        handlerProjectionUI();
        DeviceDesc deviceDesc = MainApplication.getApplication().getDeviceDesc();
        if (deviceDesc != null) {
            if (!deviceDesc.isSupport_projection()) {
                mProjectionButton.setVisibility(View.GONE);
            } else {
                mProjectionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If projecting, asks the device to stop the push with zero size and rate, releases the camera
     * presenter, and resets the flag and icons. It does nothing without a descriptor.
     */
    private void deinitProjection() {
        DeviceDesc deviceDesc = MainApplication.getApplication().getDeviceDesc();
        if (deviceDesc != null) {
            if (!deviceDesc.isSupport_projection()) {
                mProjectionButton.setVisibility(View.GONE);
            } else {
                if (isProjection) {
                    ClientManager.getClient().tryToStreamingPush(false, 0, 0, 0, new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if (code != 1) {
                                Dbug.e(TAG, "send failed!!!");
                            }
                        }
                    });
                }
                if (mPresenter != null) {
                    mPresenter.close();
                    mPresenter = null;
                }
                isProjection = false;
                mProjectionButton.setVisibility(View.VISIBLE);
                handlerProjectionUI();
            }
        }
    }


    /**
     * Reloads the localized labels when the language-change broadcast arrives.
     */
    private void updateTextView() {
        updateDeviceMsg();
        if (mView == null) return;
        TextView tvDevFile = mView.findViewById(R.id.device_file);
        tvDevFile.setText(R.string.device_media);
        TextView tvLive = mView.findViewById(R.id.video_top_tv);
        tvLive.setText(R.string.live_preview);
    }

    /**
     * Finds the views and routes their clicks to onClick. The player listeners are set here, so
     * they are in place before onResume opens the stream.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dbug.i(TAG, "onCreateView...");
        mView = inflater.inflate(R.layout.fragment_video, container, false);
        mVideoView = mView.findViewById(R.id.video_view);
        mVideoView.setAspectRatio(3);
        mGridView = mView.findViewById(R.id.video_device_media);
        tvDevName = mView.findViewById(R.id.video_device_name);
        mRTSPlayButton = mView.findViewById(R.id.rts_play);
        mProjectionButton = mView.findViewById(R.id.projection_control);
        ibFullScreen = mView.findViewById(R.id.rts_fullscreen);
        mRecordButton = mView.findViewById(R.id.record_control);
        ibtnVoice = mView.findViewById(R.id.voice_control);
        ivRecordFlag = mView.findViewById(R.id.record_flag);
        ivProjectionFlag = mView.findViewById(R.id.projection_flag);
        ibTakePhoto = mView.findViewById(R.id.take_photo_control);
        ivReturn = mView.findViewById(R.id.video_top_return);
        mProgressBarLoading = mView.findViewById(R.id.rts_loading);
        devMsgLayout = mView.findViewById(R.id.device_msg_layout);
        ivSwitchCamera = mView.findViewById(R.id.switch_camera_btn);
        ibtnAdjustResolution = mView.findViewById(R.id.adjust_rts_resolution);
        ibCycSaveVideo = mView.findViewById(R.id.cyc_save_video);
        mHudView = mView.findViewById(R.id.hud_view);
        mVideoView.setHudView(mHudView);

        mRTSPlayButton.setOnClickListener(this);
        ibFullScreen.setOnClickListener(this);
        mProjectionButton.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        ibTakePhoto.setOnClickListener(this);
        ivReturn.setOnClickListener(this);
        ibtnVoice.setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
        ibtnAdjustResolution.setOnClickListener(this);
        ibCycSaveVideo.setOnClickListener(this);
        mVideoView.setOnPreparedListener(onPreparedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        initRxView();
        return mView;
    }

    /**
     * Binds the flight-control views and starts in stick mode at speed 3.
     */
    private void initRxView() {
        ivExit = mView.findViewById(R.id.video_back);
        ivSwitchRearCamera = mView.findViewById(R.id.video_camera_switch);
        ivRocker = mView.findViewById(R.id.video_rocker);
        ivSpeed = mView.findViewById(R.id.video_speed);
        ivMotion = mView.findViewById(R.id.video_motion);
        ivVR = mView.findViewById(R.id.video_vr);
        ivFlip = mView.findViewById(R.id.video_rev);
        ivCalibration = mView.findViewById(R.id.video_calibration);
        ivHeadness = mView.findViewById(R.id.video_nohead);
        ivSDCard = mView.findViewById(R.id.video_sdcard);
        ivMenu = mView.findViewById(R.id.video_menu);
        ivRoll = mView.findViewById(R.id.video_roll);
        ivRising = mView.findViewById(R.id.video_takeoff);
        ivLanding = mView.findViewById(R.id.video_land);
        ivPhoto = mView.findViewById(R.id.video_takephoto);
        ivVideo = mView.findViewById(R.id.video_takevideo);
        ivAlbum = mView.findViewById(R.id.video_file);
        ivPolicy = mView.findViewById(R.id.video_to_policy);
        gesture_thum = mView.findViewById(R.id.gesture_thum);
        tvStop = mView.findViewById(R.id.video_stop);
        tvRecTime = mView.findViewById(R.id.tvRecTime);
        linearLayoutMenu = mView.findViewById(R.id.linear_top);
        manualView = mView.findViewById(R.id.manualView);
        motionView = mView.findViewById(R.id.motionView);
        ll_trim = mView.findViewById(R.id.con_ll_trim);
        trim1 = mView.findViewById(R.id.trim_1);
        trim2 = mView.findViewById(R.id.trim_2);
        trim3 = mView.findViewById(R.id.trim_3);
        trim4 = mView.findViewById(R.id.trim_4);
        mViewFunction = mView.findViewById(R.id.video_function);
        mViewPlayer = mView.findViewById(R.id.video_playerview);
        ivExit.setOnClickListener(this);
        ivSwitchRearCamera.setOnClickListener(this);
        ivRocker.setOnClickListener(this);
        ivSpeed.setOnClickListener(this);
        ivMotion.setOnClickListener(this);
        ivVR.setOnClickListener(this);
        ivFlip.setOnClickListener(this);
        ivCalibration.setOnClickListener(this);
        ivHeadness.setOnClickListener(this);
        ivSDCard.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        ivRoll.setOnClickListener(this);
        ivRising.setOnClickListener(this);
        ivLanding.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivAlbum.setOnClickListener(this);
        ivPolicy.setOnClickListener(this);
        tvStop.setOnClickListener(this);
        mViewPlayer.setOnClickListener(this);
        manualViewInit();
        // Trim callbacks and positions are applied 1 s after creation through mHandler. If the
        // fragment is destroyed first, onDestroy's removeCallbacksAndMessages cancels this setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trim1.onClickEvent(trim1CB);
                trim2.onClickEvent(trim2CB);
                trim3.onClickEvent(trim3CB);
                trim4.onClickEvent(trim4CB);
                setTrim_();
                trim1.onWindowFocusChanged(true);
                trim2.onWindowFocusChanged(true);
                trim3.onWindowFocusChanged(true);
                trim4.onWindowFocusChanged(true);
                manualView.onWindowFocusChanged(true);
            }
        },1000);

        // Speed starts at 3 and is pushed to both protocol objects, so the icon and the protocols
        // agree.
        speedDrone = 3;
        ivSpeed.setImageResource(R.mipmap.btn_speed_1);
        ((MainActivity) getActivity()).protocol1.setLocalSpeed(speedDrone);
        ((MainActivity) getActivity()).protocolHuiYuan.setLocalSpeed(speedDrone);
    }

    /**
     * Registers for commands, reads the RTSP mode, sets up a 4-column thumbnail grid, reloads
     * thumbnails if the list size changed since onStop, asks the device for its record state, and
     * shows or hides the debug panel according to the preference.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dbug.i(TAG, "onActivityCreated");
        CommandBus.getInstance().register(this);
        // isRtspEnable is assigned only here, so a change of mode takes effect only when the view
        // is created again.
        isRtspEnable = PreferencesHelper.getSharedPreferences(mApplication)
                .getBoolean("rtsp_state", false);

        mGridView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // The adapter outlives view recreation. It is built once and its click listener is set
        // only then.
        if (mAdapter == null) {
            mAdapter = new DeviceMediaThumbAdapter();
            mAdapter.setOnItemClickListener(onItemClickListener);
        }
        mGridView.setAdapter(mAdapter);
        totalList = JSonManager.getInstance().getInfoList();
        Dbug.i(TAG, "totalList=" + totalList.size() + ", lastSize " + lastSize);
        // Compares against the size saved in onStop. For example, 12 now against 12 saved skips
        // the request.
        if (totalList.size() != lastSize) {
            mHandler.sendEmptyMessage(MSG_LOAD_DEV_THUMBS);
        }

        ClientManager.getClient().tryToRequestRecordState(new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    Dbug.e(TAG, "Send failed!!!");
                }
            }
        });

        //is open debug pannel
        boolean isOpenDebug = PreferencesHelper.getSharedPreferences(mApplication)
                .getBoolean("debug_settings", false);
        if (isOpenDebug) {
            if (mVideoDebug == null) {
                mVideoDebug = new VideoDebug();
                mVideoDebug.setIjkVideoView(mVideoView);
            }
            mVideoDebug.show(mHudView);
        } else {
            if (mVideoDebug != null) mVideoDebug.hide(mHudView);
        }
    }

    /**
     * Frame rate for the given camera: the rear rate for type 1, the front rate otherwise, or 30
     * when there are no settings. For example, type 1 with a rear rate of 25 gives 25.
     */
    private int getVideoRate(int cameraType) {
        DeviceSettingInfo deviceSettingInfo = MainApplication.getApplication().getDeviceSettingInfo();
        return deviceSettingInfo != null ? cameraType == 1 ?
                deviceSettingInfo.getRearRate() : deviceSettingInfo.getFrontRate() : 30;
    }

    /**
     * Re-registers with the command bus, which onStop left, and registers a new broadcast
     * receiver.
     */
    @Override
    public void onStart() {
        super.onStart();
        isFragmentStop = false;
        Dbug.i(TAG, "onStart...");
        CommandBus.getInstance().register(this);
        registerBroadcast();
    }

    /**
     * Listens on the application context for file, format, language, photo and video actions.
     * onStop unregisters the receiver and drops it, so each start creates a new one.
     */
    private void registerBroadcast() {
        if (mReceiver == null) {
            mReceiver = new MyBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.lanvaria_device_file_updated");
        intentFilter.addAction("com.lanvaria_format_sdcard");
        intentFilter.addAction("com.lanvaria_language_change");
        intentFilter.addAction("com.lanvaria_device_file_json_updated");
        intentFilter.addAction("com.lanvaria_take_photo");
        intentFilter.addAction("com.lanvaria_take_video");
        MainApplication.getApplication().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Starts the stream in the current mode. RTSP plays the URL directly and ends any camera
     * switch. Raw mode asks the device to open the real-time stream with the saved format,
     * resolution level and camera frame rate, and the player starts later, when the OPEN_RT_STREAM
     * reply arrives.
     */
    private void openRTS() {

        startDebug();
        mRTSPlayButton.setVisibility(View.GONE);
        mProgressBarLoading.setVisibility(View.VISIBLE);
        if (isRtspEnable) {
            String url = AppUtils.getRtspUrl();
            initPlayer(url);
            isSwitchCamera = false;
        } else {
            // A reopen is refused while data is already arriving, so closeRTS must run first.
            if (isPlaying()) {
                Dbug.e(TAG, "It is playing, please stop it first.");
                return;
            }
            int format = AppUtils.getRtsFormat();
            int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
            int[] streamResolution = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
            Dbug.i(TAG, "ConnectdDevice- open rts........... front? "
                    + cameraType + ", h264? " + (format == 1));
            ClientManager.getClient().tryToOpenRTStream(cameraType, format, streamResolution[0],
                    streamResolution[1], getVideoRate(cameraType), new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            //Judge whether the request is successful
                            if (code != 1) {
                                Dbug.e(TAG, "Send failed!!!");
                            }
                        }
                    });
        }
    }

    /**
     * Stops the player. In raw mode it then asks the device to close the stream for the current
     * camera and closes the local receiver; the close is also sent during a switch, even when
     * nothing is receiving. In every mode it ends local recording.
     */
    private void closeRTS() {
        Dbug.i(TAG, "ConnectdDevice- close rts................");
        deinitPlayer();
        if (!isRtspEnable) {
            if (isPlaying() || isSwitchCamera) {
                int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
                Dbug.i(TAG, "cameraType = " + cameraType);
                ClientManager.getClient().tryToCloseRTStream(cameraType, //close realtime stream
                        new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                                //Judge whether the request is successful
                                if (code != 1) {
                                    Dbug.e(TAG, "Send failed!!!");
                                }
                            }
                        });
            } else {
                Dbug.e(TAG, "Not playing");
            }
            if (mRealtimeStream != null) {
                mRealtimeStream.close();
            }
        } else {
            Dbug.i(TAG, "Rtsp Enable");
        }
        stopLocalRecording();
    }

    /**
     * In RTSP mode, playing means the video view is playing. In raw mode it means the stream
     * receiver is receiving data.
     */
    private boolean isPlaying() {
        return isRtspEnable ?
                (mVideoView != null && mVideoView.isPlaying())
                : (mRealtimeStream != null && mRealtimeStream.isReceiving());
    }

    /**
     * Loads the ijk libraries, marks the player as open so that deinitPlayer ends the native
     * profile, and starts realtime playback. An empty URL or a missing view only logs.
     */
    private void initPlayer(String url) {
        if (mVideoView != null && !TextUtils.isEmpty(url)) {
            Dbug.i(TAG, "ConnectdDevice- Init Player. url=" + url);
            Uri uri = Uri.parse(url);
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
            mVideoView.setRealtime(true);
            mVideoView.setVideoURI(uri);
            mVideoView.start();
            // Uses the size last reported by OPEN_RT_STREAM, which is 0x0 before any report.
            mVideoView.setGLSize(dataWidth, dataHeight);
        } else {
            Dbug.e(TAG, "init player failed");
        }
    }

    /**
     * native_profileEnd pairs with the begin call in initPlayer through isIJKPlayerOpen, so it
     * runs at most once per open.
     */
    private void deinitPlayer() {
        Dbug.w(TAG, "ConnectdDevice- deinit Player");
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    /**
     * Filters out null commands, empty topics and keep-alives. Any command error resets device
     * recording to not recording and clears a pending resolution change before handleCommandError
     * runs.
     */
    @Override
    public void onCommand(CmdInfo cmdInfo) {
        if (cmdInfo == null) return;
        String topic = cmdInfo.getTopic();
        if (TextUtils.isEmpty(topic)) return;
        if (topic.equals("CTP_KEEP_ALIVE")) return;
        if (cmdInfo.getErrorType() == 0) {
            handleCommand(cmdInfo);
        } else {
            DeviceRecording.INSTANCE.setState(new NonRecordState());
            if (isAdjustResolution) {
                isAdjustResolution = false;
            }
            handleCommandError(cmdInfo);
        }
    }

    private void handleCommand(CmdInfo cmdInfo) {
        switch (cmdInfo.getTopic()) {
            // Only answers a read started by the flip button. The fsd value read back is written
            // once, and isFlip is cleared so later reports are ignored.
            case "FLIGHT_FLIP":
                if (isFlip) {
                    String fsd = cmdInfo.getParams().get("fsd");
                    if (fsd != null) {
                        int flipValue = Integer.valueOf(fsd);
                        DeviceClientCmd.getInstance().tryToPutFlip(flipValue, new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                            }
                        });
                        isFlip = false;
                    }
                }
                break;
            // A device-triggered recording is handled locally only when RTSP is off and the device
            // has no card. Status 1 starts a GL recording after 300 ms unless one is already
            // running. Any other status stops a running one.
            case "APP_VIDEO_REC":// 录像
                if (isRtspEnable) {
                    ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                } else if (mApplication.isSdcardExist()) {
                    ToastUtil.showToastLong(getString(R.string.sdcard_online));
                } else {
                    String status = cmdInfo.getParams().get("status");
                    if ("1".equals(status)) { //开始录像
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() { //手机端录像
                                if (!LocalRecording.INSTANCE.isRecording())
                                    startLocalRecordingGL();
                            }
                        }, 300);

                    } else if (LocalRecording.INSTANCE.isRecording()) { //结束录像
                        stopLocalRecording();
                    }
                }

                break;
            case "APP_TAKE_PHOTO": //抓拍
                savePhotoToLocal();
                break;
            case "OPEN_RT_STREAM":
            case "OPEN_PULL_RT_STREAM": //开启实时流
                // Reply to opening the stream. It stores the reported width and height when they
                // are all digits, configures the receiver from the per-camera preferences, and
                // points the player at the local TCP address.
                String codecName, rate, fps;
                boolean isFrontCamera = mApplication.getDeviceSettingInfo().getCameraType() == 0;
                codecName = cmdInfo.getParams().get("format");
                fps = cmdInfo.getParams().get("fps");
                rate = cmdInfo.getParams().get("rate");
                String w = cmdInfo.getParams().get("w");
                String h = cmdInfo.getParams().get("h");
                if (!TextUtils.isEmpty(w) && TextUtils.isDigitsOnly(w)) {
                    dataWidth = Integer.parseInt(w);
                }
                if (!TextUtils.isEmpty(h) && TextUtils.isDigitsOnly(h)) {
                    dataHeight = Integer.parseInt(h);
                }
                Dbug.i(TAG, "ConnectdDevice- isFrontCamera: " + isFrontCamera + ", Open result:" + cmdInfo);
                SharedPreferences sp;
                if (isFrontCamera) {
                    sp = PreferencesHelper.getSharedPreferences("front_view_info");
                } else {
                    sp = PreferencesHelper.getSharedPreferences("rear_view_info");
                }
                mRealtimeStream = LiveStreamManager.getInstance(mApplication.getDeviceDesc().getNetMode());
                // Resolution is set only when live_v_format is 0, which is also its default, with
                // 640x480 as the fallback size. Frame rate (default 30) and sample rate (default
                // 8000) are always set.
                if (sp.getInt("live_v_format", 0) == 0) {
                    int width = sp.getInt("live_v_width", 640);
                    int height = sp.getInt("live_v_height", 480);
                    mRealtimeStream.setResolution(width, height);
                }
                mRealtimeStream.setFrameRate(sp.getInt("live_v_fps", 30));
                mRealtimeStream.setSampleRate(sp.getInt("live_a_sample", 8000));
                initPlayer("tcp://127.0.0.1:6789");
                // With a rear camera the label flips through an animation. Otherwise it just
                // refreshes.
                if (mApplication.getDeviceSettingInfo().isExistRearView()) {
                    rotateDeviceMsgLayout();
                } else {
                    updateDeviceMsg();
                }
                if (isSwitchCamera) {//如果当前是切换镜头
                    isSwitchCamera = false;
                }
                break;
            // After a successful close caused by a resolution change or a camera switch, the
            // stream is recreated with createStream. If the open had failed, the switch ends
            // instead and only the label refreshes.
            case "CLOSE_PULL_RT_STREAM":
            case "CLOSE_RT_STREAM":
                if (cmdInfo.getParams() == null) return;
                boolean isSuccess = "1".equals(cmdInfo.getParams().get("status"));
                Dbug.w(TAG, "ConnectdDevice- close rt stream result : " + isSuccess
                        + ", isAdjustResolution=" + isAdjustResolution + ", isSwitchCamera=" + isSwitchCamera);
                if (isSuccess && (isAdjustResolution || isSwitchCamera)) {
                    Dbug.e(TAG, "close=ok=" + cmdInfo.getTopic());
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }
                    if (!rtsOpenFailed) {
                        createStream();
                    } else {
                        if (isSwitchCamera) {
                            isSwitchCamera = false;
                        }
                        rtsOpenFailed = false;
                        updateDeviceMsg();
                    }
                }
                break;
            case "SD_STATUS":
                Dbug.i(TAG, "tf status=" + cmdInfo);
                handleTfState();
                break;

            // Status 1 starts the microphone, and when startRecord returns 1 also starts the send
            // thread to the device address. Any other status stops both. In every case the icon
            // follows.
            case "RT_TALK_CTL": //对讲
                if (cmdInfo.getParams() == null) return;
                String rtVoiceStatus = cmdInfo.getParams().get("status");
                isRtVoiceOpen = "1".equals(rtVoiceStatus);
                if (isRtVoiceOpen) {
                    if (mAudioManager == null) {
                        mAudioManager = AudioRecordManager.getInstance();
                        mAudioManager.setRecordListener(this);
                    }
                    int result = mAudioManager.startRecord();
                    if (result != -1 && result == 1) {
                        intercomManager = IntercomManager.getInstance(ClientManager.getClient().getAddress());
                        intercomManager.initSendThread();
                        intercomManager.setOnSendStateListener(this);
                    }
                } else {
                    if (mAudioManager != null) {
                        mAudioManager.stopRecord();
                    }
                    if (intercomManager != null) intercomManager.stopSendDataThread();
                }
                handlerRTVoiceUI();
                break;
            case "VIDEO_CTRL": //视频控制
                break;
            // If the rear camera is online and the saved preference asks for it, a click on the
            // switch button moves to the rear camera. If it is offline, the switch button hides.
            // If the rear camera is playing, the stream closes and reopens 250 ms later; in RTSP
            // mode the camera type is also reset to front and the preference is saved as true.
            case "PULL_VIDEO_STATUS": //镜头状态查询回复
                if (cmdInfo.getParams() == null) return;
                boolean isOnline = "1".equals(cmdInfo.getParams().get("status"));
                Dbug.w(TAG, "PULL_VIDEO_STATUS >>>is rear camera online=" + isOnline);
                if (isOnline) {
                    boolean isRearView = PreferencesHelper.getSharedPreferences(mApplication)
                            .getBoolean(AppUtils.getRearCameraKey(mApplication), false);
                    Dbug.i(TAG, "is RearCamera=" + isRearView + ", " + mCameraType);
                    if (isRearView && mCameraType != 1) {
                        if (ivSwitchCamera != null) {
                            ivSwitchCamera.performClick();
                        }
                    }
                } else {
                    ToastUtil.showToastShort(getString(R.string.rear_camera_offline));
                    if (ivSwitchCamera != null && ivSwitchCamera.getVisibility() != View.GONE) {
                        ivSwitchCamera.setVisibility(View.GONE);
                    }
                    Dbug.w(TAG, "is playing " + isPlaying() + ", mCameraType=" + mCameraType);
                    if (isPlaying() && mCameraType == 1) {
                        if (isRtspEnable) { //RTSP模式下
                            mApplication.getDeviceSettingInfo().setCameraType(0);
                            String key = AppUtils.getRearCameraKey(mApplication);
                            PreferencesHelper.putBooleanValue(mApplication, key, true);
                        }
                        closeRTS();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tryToOpenStream();
                            }
                        }, 250);
                    }
                }
                syncDeviceState();// Synchronize device state
                break;
            // Removes the entry with the matching path and reloads the first thumbnails. An
            // unknown path changes nothing.
            case "FILES_DELETE": //删除文件
                if (cmdInfo.getParams() == null) return;
                String path = cmdInfo.getParams().get("path");
                if (!TextUtils.isEmpty(path)) {
                    FileInfo mInfo = findFileInfo(path);
                    if (mInfo != null && totalList != null) {
                        boolean result = totalList.remove(mInfo);
                        if (result) {
                            loadThumbs();
                        }
                    }
                }
                break;
            // Only a failed cycle save is reported to the user. A success is just logged.
            case "VIDEO_CYC_SAVEFILE": //录像
                if (cmdInfo.getParams() != null) {
                    boolean isSuccessful = "1".equals(cmdInfo.getParams()
                            .get("status"));
                    Dbug.w(TAG, "cyc save video : " + isSuccessful);
                    if (!isSuccessful) {
                        ToastUtil.showToastShort(getString(R.string.cyc_save_video_failed));
                    }
                }
                break;

            // Status 1 opens a camera presenter once and starts its preview on a new
            // SurfaceTexture. Any other status stops and releases the presenter. An existing
            // presenter is told the device state before the icons update.
            case "NET_SCR": //投屏
                Dbug.w(TAG, " getTopic=" + cmdInfo.getTopic());
                if (cmdInfo.getParams() != null) {
                    boolean status = "1".equals(cmdInfo.getParams().get("status"));
                    isProjection = status;
                    if (isProjection) {
                        if (mPresenter == null) {
                            mPresenter = new CameraPresenter();
                            mPresenter.open();
                        }
                        mPresenter.startPreview(new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES));
                    } else {
                        if (mPresenter != null) {
                            mPresenter.stopPreview();
                            mPresenter.close();
                            mPresenter = null;
                            isProjection = false;
                        }

                    }

                    if (mPresenter != null) {
                        mPresenter.setDeviceState(status);
                    }
                    handlerProjectionUI();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Error 16 hides the switch button, resets the camera to front and flips the label. Error 11
     * reports a file open failure. Error 17 marks the open as failed and closes the stream, so the
     * close reply does not reopen it. Any other error is routed by its topic.
     */
    private void handleCommandError(CmdInfo cmdInfo) {
        Dbug.e(TAG, "handleCommandError " + cmdInfo);
        int errorType = cmdInfo.getErrorType();
        switch (errorType) {
            case 16:
                if (ivSwitchCamera != null && ivSwitchCamera.getVisibility() != View.GONE) {
                    ivSwitchCamera.setVisibility(View.GONE);
                }
                mApplication.getDeviceSettingInfo().setCameraType(0);
                Dbug.w(TAG, "The device does not support rear camera");
                rotateDeviceMsgLayout();
                break;
            case 11://open video file failed
                ToastUtil.showToastShort(getString(R.string.open_file_failed));
                break;
            case 17://open rt stream failed
                rtsOpenFailed = true;
                closeRTS();// close rt stream
                break;
            default:
                switch (cmdInfo.getTopic()) {
                    // A failed thumbnail request still fills the grid from the first entries of
                    // the list.
                    case "MULTI_COVER_FIGURE":
                        Dbug.e(TAG, "data : " + cmdInfo.toString());
                        loadThumbs();
                        break;
                    case "VIDEO_CYC_SAVEFILE":
                        Dbug.w(TAG, "CYC SAVE VIDEO failed, reason : "
                                + Code.getCodeDescription(cmdInfo.getErrorType()));
                        ToastUtil.showToastShort(getString(R.string.cyc_save_video_failed));
                        break;
                    default:
                        Dbug.e(TAG, "Device command error:" + cmdInfo);
                        break;
                }
                break;
        }
    }

    /**
     * Resets the VR and flight flags, shows the controls, restores the projection state, opens the
     * stream only while connected, and re-checks the card.
     */
    @Override
    public void onResume() {
        super.onResume();

        isVrMode = false;
        isShowFunc = true;
        isFlying = false;
        handlerControlUI(isShowFunc);
        Dbug.i(TAG, "onResume...");
        initProjection();// Initialize screen projection
        if (ClientManager.getClient().isConnected()) {
            Dbug.e(TAG, "from onResume...");
            tryToOpenStream();
        }
        handleTfState();
    }

    /**
     * Registers for commands before opening, because the open reply arrives through onCommand, and
     * goToPlayBack may have unregistered.
     */
    public void tryToOpenStream() {
        CommandBus.getInstance().register(this);
        if (isRtspEnable) {
            openRTS();
        } else {
            createStream();
        }
    }

    /**
     * Opens the local receiver for the device's net mode. Mode 1 uses port 2224 for the front
     * camera and 2225 for the rear, and other modes use 2229. Mode 0 also needs the device
     * address. On success it sets a 5000 ms socket timeout, uses device timestamps and calls
     * openRTS. On failure it closes the receiver. A stream that is already receiving is left
     * alone.
     */
    private void createStream() {
        int protocol = mApplication.getDeviceDesc().getNetMode();
        // A negative net mode stops here, before any port is picked.
        if (protocol < 0) {
            Dbug.e(TAG, "Unknown protocol:" + protocol);
            return;
        }
        int destPort;
        if (mApplication.getDeviceDesc().getNetMode() == 1) {
            boolean isFrontCamera = mApplication.getDeviceSettingInfo().getCameraType() == 0;
            destPort = isFrontCamera ? 2224 : 2225;
        } else {
            destPort = 2229;
        }
        mRealtimeStream = LiveStreamManager.getInstance(protocol);
        mRealtimeStream.registerStreamListener(realtimePlayerListener);
        Dbug.i(TAG, "ConnectdDevice- createStream==========protocol=" + protocol
                + ", port=" + destPort + ", " + mRealtimeStream.isReceiving());
        if (!mRealtimeStream.isReceiving()) {
            boolean result = false;
            if (protocol == 0) {
                String ip = ClientManager.getClient().getAddress();
                if (!TextUtils.isEmpty(ip)) {
                    result = mRealtimeStream.create(destPort, ip);
                } else {
                    Dbug.e(TAG, "IP is null");
                }
            } else if (protocol == 1) {
                result = mRealtimeStream.create(destPort);
            } else {
                Dbug.e(TAG, "Unknown protocol:" + protocol);
            }
            if (result) {
                mRealtimeStream.setSoTimeout(5000);
                mRealtimeStream.useDeviceTimestamp(true);
                mRealtimeStream.configure(6666, 1234);

                openRTS();
            } else {
                mRealtimeStream.close();
                Dbug.e(TAG, "Create client failed");
            }
        } else {
            Dbug.w(TAG, "It's streaming");
        }
    }

    /**
     * Stops the sensor, the projection and the stream, detaches the player listener, and turns the
     * intercom off by clicking its button, which posts the toggle message.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelMotion();
        Dbug.i(TAG, "onPause ");
        deinitProjection();
        closeRTS();
        if (mRealtimeStream != null) {
            mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
        }
        if (isRtVoiceOpen) {
            ibtnVoice.performClick();
        }
    }

    /**
     * Saves the list size so onActivityCreated can skip a reload, unregisters the broadcasts and
     * commands, drops pending thumbnail loads, and stops the debug panel.
     */
    @Override
    public void onStop() {
        super.onStop();
        Dbug.i(TAG, "onStop ");
        if (totalList != null) {
            lastSize = totalList.size();
        }
        isFragmentStop = true;

        if (mReceiver != null) {
            MainApplication.getApplication().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        CommandBus.getInstance().unregister(this);
        mHandler.removeMessages(MSG_LOAD_DEV_THUMBS);
        stopDebug();
    }

    /**
     * Releases the wake lock, the microphone and the intercom client. It clears all handler work,
     * including the trim setup and the timers, and dismisses dialogs and menus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Dbug.i(TAG, "onDestroy ");
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (mAudioManager != null) {
            mAudioManager.release();
            mAudioManager = null;
        }
        if (intercomManager != null) {
            intercomManager.closeClient();
            intercomManager = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mErrorDialog != null) {
            if (mErrorDialog.isShowing()) mErrorDialog.dismiss();
            mErrorDialog = null;
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        if (mVideoDebug != null) {
            mVideoDebug.destroy();
            mVideoDebug = null;
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
        if (v == null || getActivity() == null) return;
        // Returns to the home fragment, reusing the instance already held by the fragment manager
        // if there is one.
        if (v == ivReturn || v == ivExit) {
            isVrMode = false;
            isFlying = false;
            isShowFunc = false;
            cancelMotion();
            BaseFragment mDeviceFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
            if (mDeviceFragment == null) {
                mDeviceFragment = new HomeFragment();
            }
            ((MainActivity) getActivity()).changeFragment(R.id.container, mDeviceFragment, HomeFragment.class.getSimpleName());
        } else if (v == mRTSPlayButton) {
            tryToOpenStream();
        } else if (v == ibFullScreen) {
            LocalRecording.INSTANCE.gotoFullscreen(VideoFragment.this);
        } else if (v == mProjectionButton) { //屏幕投屏
            // The remove-then-post pattern means repeated taps within 100 ms send only one
            // request.
            mHandler.removeMessages(MSG_PROJECTION_CONTROL);
            mHandler.sendEmptyMessageDelayed(MSG_PROJECTION_CONTROL, DELAY_TIME);
        } else if (v == mRecordButton || v == ivVideo) { //本地录像
            mHandler.removeMessages(MSG_TAKE_VIDEO);
            mHandler.sendEmptyMessageDelayed(MSG_TAKE_VIDEO, DELAY_TIME);
        } else if (v == ibTakePhoto || v == ivPhoto) { //拍照
            mHandler.removeMessages(MSG_TAKE_PHOTO);
            mHandler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, DELAY_TIME);
        } else if (v == ibtnVoice) { //对讲
            mHandler.removeMessages(MSG_RT_VOICE_CONTROL);
            mHandler.sendEmptyMessageDelayed(MSG_RT_VOICE_CONTROL, DELAY_TIME);
        } else if (v == ivSwitchCamera || v == ivSwitchRearCamera) {
            // A switch tap is ignored while another switch is in progress, and the 400 ms delay
            // also merges taps.
            if (!isSwitchCamera) {
                mHandler.removeMessages(MSG_CAMERA_SWITCH);
                mHandler.sendEmptyMessageDelayed(MSG_CAMERA_SWITCH, 400);
            }
        } else if (v == ibtnAdjustResolution) {
            // Resolution can change only while a stream is playing, and device type 1 refuses
            // while the device records.
            if (mVideoView.isPlaying() || isPlaying()) {
                boolean isRecording = DeviceRecording.INSTANCE.isRecording();
                String deviceType = mApplication.getDeviceDesc().getDevice_type();
                Dbug.i(TAG, "isRecording=" + isRecording + ", getDevice_type=" + deviceType);
                if ("1".equals(deviceType) && isRecording) {
                    ToastUtil.showToastShort(getString(R.string.stop_recording_first));
                } else {
                    showPopupMenu(v); // adjust video resolution
                }
            } else {
                ToastUtil.showToastShort(getString(R.string.open_rts_tip));
            }
        } else if (v == ibCycSaveVideo) {
            if (isSdOnline()) { //循环存储视频
                mHandler.removeMessages(MSG_CYC_SAVE_VIDEO);
                mHandler.sendEmptyMessageDelayed(MSG_CYC_SAVE_VIDEO, DELAY_TIME);
            }

        } else if (v == ivRocker) {
            // Toggles the sticks and their buttons together, and also turns stick output sending
            // on or off.
            if (manualView.getVisibility() == View.VISIBLE) {
                mApplication.setRockerSend(false);
                manualView.setVisibility(View.INVISIBLE);
                ivRoll.setVisibility(View.INVISIBLE);
                tvStop.setVisibility(View.INVISIBLE);
                ivRising.setVisibility(View.INVISIBLE);
                ll_trim.setVisibility(View.GONE);
                trim3.setVisibility(View.GONE);

            } else {
                manualView.setHold(mApplication.isHoldMode());
                mApplication.setRockerSend(true);
                manualView.setVisibility(View.VISIBLE);
                ivRoll.setVisibility(View.VISIBLE);
                tvStop.setVisibility(View.VISIBLE);
                ivRising.setVisibility(View.VISIBLE);
                ll_trim.setVisibility(View.VISIBLE);
                trim3.setVisibility(View.VISIBLE);

            }

        } else if (v == ivSpeed) {
            // Cycles 3, 5, 7, 9 and back to 3, each with its own icon. For example, 5 takes the
            // second branch and becomes 7, and 9 wraps to 3.
            if (speedDrone == 9) {
                speedDrone = 3;
                ivSpeed.setImageResource(R.mipmap.btn_speed_1);
            } else {
                if (speedDrone <= 3) {
                    speedDrone = 5;
                    ivSpeed.setImageResource(R.mipmap.btn_speed_2);
                } else if (speedDrone <= 5 && speedDrone > 3) {
                    speedDrone = 7;
                    ivSpeed.setImageResource(R.mipmap.btn_speed_3);
                } else if (speedDrone >= 7 && speedDrone < 9) {
                    speedDrone = 9;
                    ivSpeed.setImageResource(R.mipmap.btn_speed_4);
                } else {
                    speedDrone = 9;
                    ivSpeed.setImageResource(R.mipmap.btn_speed_4);
                }
            }
            ((MainActivity) getActivity()).protocol1.setLocalSpeed(speedDrone);
            ((MainActivity) getActivity()).protocolHuiYuan.setLocalSpeed(speedDrone);
        } else if (v == ivMotion) {
            // Sensor mode can be toggled only while the sticks are shown. Otherwise it is forced
            // off.
            if (manualView.getVisibility() == View.VISIBLE) {
                isMotionMode = !isMotionMode;
                setZhongli();
            } else {
                isMotionMode = false;
                cancelMotion();
            }
            ivMotion.setSelected(isMotionMode);
        } else if (v == ivVR) {
            // Entering VR hides the controls and leaving it shows them. The 5 s auto-hide at the
            // end of onClick applies only in VR.
            if (ClientManager.getClient().isConnected()) {
                isVrMode = !isVrMode;
                mVideoView.getVideoTextureRenderer().setScreenMode(isVrMode);
                if (isVrMode) {
                    isShowFunc = false;
                    handlerControlUI(isShowFunc);
                } else {
                    isShowFunc = true;
                    handlerControlUI(isShowFunc);
                }
            }
        } else if (v == ivFlip) {
            // Sets isFlip and reads the flip value. The FLIGHT_FLIP reply then writes the value
            // back.
            isFlip = true;
            DeviceClientCmd.getInstance().tryToGetFlip(new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                }
            });
        } else if (v == ivCalibration) {
            // Momentary commands like this one light their button and run holdRunnable 1 s later,
            // which clears the protocol flags and unlights the button.
            if (ClientManager.getClient().isConnected()) {//校准方向
                ((MainActivity) getActivity()).protocol1.calibration();
                ((MainActivity) getActivity()).protocolHuiYuan.calibration();
                ivCalibration.setSelected(true);
                mHandler.postDelayed(holdRunnable, 1000);
            }

        } else if (v == ivHeadness) {
            if (ClientManager.getClient().isConnected()) {//无头
                isHeadness = !isHeadness;
                ((MainActivity) getActivity()).protocol1.noHead(isHeadness);
                ((MainActivity) getActivity()).protocolHuiYuan.noHead(isHeadness);
                ivHeadness.setSelected(isHeadness);
                mHandler.postDelayed(holdRunnable, 1000);
            }

        } else if (v == ivSDCard) {

        } else if (v == ivMenu) {
            if (linearLayoutMenu.getVisibility() == View.VISIBLE) {
                linearLayoutMenu.setVisibility(View.INVISIBLE);
                ivMenu.setImageResource(R.mipmap.btn_menu);
            } else {
                linearLayoutMenu.setVisibility(View.VISIBLE);
                ivMenu.setImageResource(R.mipmap.btn_menu_pre);
            }


        } else if (v == ivRoll) {
            // Roll stays active for up to 4 s. A second tap ends it after 4 ms through
            // holdRunnable.
            if (((MainActivity) getActivity()).isRoll) {//判断按动是否停止
                ((MainActivity) getActivity()).isRoll = false;
                ivRoll.setSelected(false);
                mHandler.removeCallbacks(holdRunnable);
                mHandler.postDelayed(holdRunnable, 4);
            } else {
                ((MainActivity) getActivity()).isRoll = true;
                ivRoll.setSelected(true);
                mHandler.removeCallbacks(holdRunnable);
                mHandler.postDelayed(holdRunnable, 4000);
            }


        } else if (v == ivRising) {
            // While connected, each tap alternates between one-key take-off and one-key landing.
            if (ClientManager.getClient().isConnected()) {
                isFlying = !isFlying;
                if (isFlying) {
                    ((MainActivity) getActivity()).protocol1.setOneKeyFly(isFlying);
                    ((MainActivity) getActivity()).protocolHuiYuan.setOneKeyFly(isFlying);
                } else {
                    ((MainActivity) getActivity()).protocol1.setOneKeyDown(isFlying);
                    ((MainActivity) getActivity()).protocolHuiYuan.setOneKeyDown(isFlying);
                }
                ivRising.setSelected(true);
                mHandler.postDelayed(holdRunnable, 1000);
            }

        } else if (v == ivLanding) {//降落
        } else if (v == ivAlbum) {//回放
            ((MainActivity) getActivity()).gotoGallery();
        } else if (v == ivPolicy) {//隐私政策
            // Agreeing stores has_agreed_with_agreement as true. Cancel changes nothing.
            PolicyDialog dialog = PolicyDialog.newInstance(new OnClickStateListener() {
                @Override
                public void onConfirm() {
                    PreferencesHelper.putBooleanValue(mApplication, "has_agreed_with_agreement", true);
                }

                @Override
                public void onCancel() {

                }
            });

            dialog.show(getFragmentManager(), "policy_dialog");
        } else if (v == tvStop) {
            if (ClientManager.getClient().isConnected()) {
                ((MainActivity) getActivity()).protocol1.stop();
                ((MainActivity) getActivity()).protocolHuiYuan.stop();
                tvStop.setSelected(true);
                mHandler.postDelayed(holdRunnable, 1000);
            }

        } else if (v == mViewPlayer) {
            if (isVrMode) {
                isShowFunc = !isShowFunc;
                handlerControlUI(isShowFunc);
            }
        }
        // Every click restarts the VR auto-hide: the pending hide is dropped and, if the bar is
        // showing in VR, a new one is set for 5 s later.
        mHandler.removeMessages(MSG_VISIBLE_FUNC);
        if (isVrMode && isShowFunc)
            mHandler.sendEmptyMessageDelayed(MSG_VISIBLE_FUNC,5000);
    }

    /**
     * Code 4133 comes back from the device gallery and 4135 from playback. Both reload thumbnails
     * after 100 ms when a card exists. Playback also re-registers for commands, which goToPlayBack
     * dropped, and rereads the card and camera state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4133) {
            if (mApplication.isSdcardExist()) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS), 100);
            }
        } else if (requestCode == 4135) {
            CommandBus.getInstance().register(this);
            handleTfState();
            mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
            if (mApplication.isSdcardExist()) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS), 100);
            }
        }
    }

    /**
     * Maps each action to the matching update. Photo and video actions go through the same delayed
     * messages as the buttons.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (context == null || TextUtils.isEmpty(action)) return;
            if (getActivity() == null) return;
            switch (action) {
                case "com.lanvaria_device_file_updated":
                    FileInfo mInfo = intent.getParcelableExtra("device_file_updated");
                    String topic = intent.getStringExtra("command_topic");
                    updateFileFromDevice(topic, mInfo);
                    break;
                case "com.lanvaria_format_sdcard":
                    clearDataAndUpdate();
                    break;
                case "com.lanvaria_language_change":
                    updateTextView();
                    break;
                case "com.lanvaria_device_file_json_updated":
                    boolean result = intent.getBooleanExtra("device_file_json_updated", false);
                    updateFilesFromDeviceJSon(result);
                    break;
                case "com.lanvaria_take_photo":
                    mHandler.removeMessages(MSG_TAKE_PHOTO);
                    mHandler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, DELAY_TIME);
                    break;
                case "com.lanvaria_take_video":
                    mHandler.removeMessages(MSG_TAKE_VIDEO);
                    mHandler.sendEmptyMessageDelayed(MSG_TAKE_VIDEO, DELAY_TIME);
                    break;
            }
        }
    }

    /**
     * Requests the file list of the current camera when a card is present, refreshing mCameraType
     * first. Without a card it clears the grid.
     */
    private void requestDeviceMediaFileJSon() {
        Dbug.w(TAG, "-requestFileMsgText-isSdcardExist=" + mApplication.isSdcardExist());
        if (mApplication.isSdcardExist()) {
            mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
            Dbug.w(TAG, "-requestFileMsgText- CameraType : " + mCameraType);
            ClientManager.getClient().tryToRequestMediaFiles(mCameraType, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) {
                        Dbug.e(TAG, "Send failed");
                    }
                }
            });

        } else clearDataAndUpdate();
    }

    /**
     * Builds the label from the device address in search mode 1. Otherwise it uses the Wi-Fi P2P
     * device name, falling back to the formatted SSID. It then strips WIFI_PREFIX and appends the
     * front or rear view tag. An empty name leaves the label unchanged.
     */
    private void updateDeviceMsg() {
        String devName = "";
        if (mApplication.getSearchMode() == 1) {
            devName = ClientManager.getClient().getAddress();
        } else {
            WifiP2pDevice device = WifiP2pHelper.getInstance(getContext()).
                    getConnectWifiDevice();
            if (device != null) {
                devName = device.deviceName;
            }

            if (TextUtils.isEmpty(devName) && mWifiHelper.getWifiConnectionInfo() != null) {
                devName = WifiHelper.formatSSID(mWifiHelper.getWifiConnectionInfo().getSSID());
            }
        }

        if (!TextUtils.isEmpty(devName)) {
            String devMsg = devName.replace(WIFI_PREFIX, "");
            String frontView = "(" + mApplication.getString(
                    R.string.front_view) + ")";
            devMsg += mApplication.getDeviceSettingInfo().getCameraType() == 1
                    ? "(" + getString(R.string.rear_view) + ")" : frontView;

            tvDevName.setText(devMsg);
        }
    }

    /**
     * Draws the projection button and flag from isProjection. It does nothing before the views
     * exist.
     */
    private void handlerProjectionUI() {
        if (ivProjectionFlag != null) {
            Dbug.i(TAG, " handlerProjectionUI isProjection=" + isProjection);
            if (isProjection) {
                mProjectionButton.setImageResource(R.mipmap.ic_projection_selected);
                ivProjectionFlag.setVisibility(View.VISIBLE);
            } else {
                ivProjectionFlag.setVisibility(View.GONE);
                mProjectionButton.setImageResource(R.drawable.drawable_projection);
            }
        }
    }

    /**
     * Opens the gallery only once the video list description is non-empty. Until then it shows a
     * loading hint.
     */
    private void toDeviceGallery() {
        String device_file_list = JSonManager.getInstance().getVideosDescription();
        if (!TextUtils.isEmpty(device_file_list)) {
            Bundle bundle = new Bundle();
            bundle.putString("video_list", device_file_list);
            Intent mIntent = new Intent(getActivity(), GenericActivity.class);
            mIntent.putExtra("key_fragment_tag", 6);
            mIntent.putExtra("key_data", bundle);
            startActivityForResult(mIntent, 4133);
        } else {
            ToastUtil.showToastShort(getString(R.string.loading));
        }
    }

    /**
     * Shows the offline toast as a side effect whenever it returns false.
     */
    private boolean isSdOnline() {
        if (!MainApplication.getApplication().isSdcardExist()) {
            ToastUtil.showToastShort(getResources().getString(R.string.sdcard_offline));
        }
        return MainApplication.getApplication().isSdcardExist();
    }

    /**
     * With a card: ends local recording, requests the list and enables SD-card mode. Without one:
     * clears the list and disables the mode; the missing-card icon is set only while connected.
     */
    private void handleTfState() {
        if (mApplication.isSdcardExist()) {
            Dbug.i(TAG, "TF state online ");
            stopLocalRecording();
            requestDeviceMediaFileJSon();
            isSDCardMode = true;
            ivSDCard.setImageResource(R.mipmap.btn_sdcard);
        } else {
            clearDataAndUpdate();
            isSDCardMode = false;
            if (ClientManager.getClient().isConnected())
                ivSDCard.setImageResource(R.mipmap.btn_sdcard_not_exist);
        }
    }

    /**
     * acquire(216000) holds the wake lock for at most 216 s before the system releases it. It then
     * starts the blinking record timer.
     */
    private void showVideoUI() {
        if (null != wakeLock) {
            wakeLock.acquire(216000);
        }
        ivRecordFlag.setVisibility(View.VISIBLE);
        tvRecTime.setVisibility(View.VISIBLE);
        mRecordButton.setImageResource(R.mipmap.ic_record_selected);
        mHandler.post(recTimeRunnable);
    }

    /**
     * Resets the timer to 00:00 and secondCount to 0. secondCount is also read by the GL frame
     * padding check.
     */
    private void hideVideoUI() {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        ivRecordFlag.setVisibility(View.GONE);
        tvRecTime.setVisibility(View.GONE);
        mRecordButton.setImageResource(R.drawable.drawable_record_control);
        secondCount = 0;
        tvRecTime.setText("00:00");
        mHandler.removeCallbacks(recTimeRunnable);
    }

    private void handlerRTVoiceUI() {
        if (isRtVoiceOpen) {
            ibtnVoice.setImageResource(R.mipmap.ic_microphone_selected);
        } else {
            ibtnVoice.setImageResource(R.drawable.drawable_voice_control);
        }
    }

    /**
     * A null level map leaves nothing to offer, so no menu appears. Any menu already showing is
     * dismissed first.
     */
    private void showPopupMenu(View v) {
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        boolean isRecording = DeviceRecording.INSTANCE.isRecording();
        Map<Integer, Integer> levels = AppUtils.getLiveResolutionLevels(isRtspEnable,
                isRecording, cameraType);
        if (levels == null) {
            Dbug.e(TAG, "showPopupMenu: levels <=1 ");
            return;

        }
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        popupMenu = new PopupMenu(getContext(), levels);
        popupMenu.setOnPopItemClickListener(mOnPopItemClickListener);
        popupMenu.showAsUp(v);
    }

    /**
     * While an intercom manager exists, each microphone buffer is sent to the device.
     */
    @Override
    public void onRecord(byte[] data, int size) {
        if (data != null && intercomManager != null) {
            intercomManager.send(data);
        }
    }

    /**
     * Any recorder state report stops sending and, through HandlerUtil, marks the intercom off and
     * redraws its icon.
     */
    @Override
    public void onState(int state, String msg) {
        if (intercomManager != null) {
            intercomManager.stopSendDataThread();
        }

        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                isRtVoiceOpen = false;
                handlerRTVoiceUI();
            }
        });
    }

    /**
     * Brings the UI in line with the device settings. Projection and intercom icons change only
     * when their values differ. The switch button follows rear-view support. A camera change
     * refreshes the label and the list. No card clears the list.
     */
    private void syncDeviceState() {
        Dbug.i(TAG, "syncDeviceState ");
        DeviceSettingInfo info = mApplication.getDeviceSettingInfo();
        if (info != null) {
            if (isProjection != info.isOpenProjection()) {
                isProjection = info.isOpenProjection();
                handlerProjectionUI();
            }

            if (isRtVoiceOpen != info.isRTVoice()) {
                isRtVoiceOpen = info.isRTVoice();
                handlerRTVoiceUI();
            }

            if (info.isExistRearView()) {
                ivSwitchCamera.setVisibility(View.VISIBLE);
            } else {
                ivSwitchCamera.setVisibility(View.GONE);
            }

            if (mCameraType != info.getCameraType()) {
                mCameraType = info.getCameraType();
                updateDeviceMsg();
                requestDeviceMediaFileJSon();
            }
            updateResolutionIcon();
            if (!mApplication.isSdcardExist()) {
                clearDataAndUpdate();
            }
        } else {
            Dbug.e(TAG, "Device setting info is null");
        }
    }

    /**
     * Empties both the list and the adapter, so the grid shows no entries.
     */
    private void clearDataAndUpdate() {
        Dbug.i(TAG, "clearDataAndUpdate...");
        if (totalList != null) {
            totalList.clear();
        }
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search by path. Returns null for an empty path, a missing list or no match.
     */
    private FileInfo findFileInfo(String path) {
        if (TextUtils.isEmpty(path) || totalList == null) return null;
        for (FileInfo mInfo : totalList) {
            if (path.equals(mInfo.getPath())) {
                return mInfo;
            }
        }
        return null;
    }

    /**
     * Second half of the flip to rear. The first rotation runs 0 to 90 degrees; at its end the
     * label updates and a 270 to 360 rotation completes the turn, so the text changes while the
     * layout is edge-on.
     */
    private class TurnRearViewAnim implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            devMsgLayout.setBackgroundResource(R.color.bg_gray);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            devMsgLayout.setBackgroundResource(R.color.bg_white);
            float centerX = devMsgLayout.getWidth() / 2.0f;
            float centerY = devMsgLayout.getHeight() / 2.0f;
            updateDeviceMsg();
            Rotate3dAnimation rotation = new Rotate3dAnimation
                    (270, 360, centerX, centerY, 0.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            devMsgLayout.startAnimation(rotation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
    /**
     * Acts only when the device camera type differs from mCameraType, which it then adopts, so a
     * repeat call with no change does nothing. Type 1 flips toward rear and other types flip
     * toward front, then the resolution icon and the file list refresh.
     */
    private void rotateDeviceMsgLayout() {
        int currentCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        boolean isSwitchCameraType = (mCameraType != currentCameraType);
        Dbug.i(TAG, "rotateDeviceMsgLayout " + currentCameraType + ", " + isSwitchCameraType);
        if (!isSwitchCameraType) return;
        mCameraType = currentCameraType;
        if (mCameraType == 1) {
            float centerX = devMsgLayout.getWidth() / 2.0f;
            float centerY = devMsgLayout.getHeight() / 2.0f;
            Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 0.0f, true);
            rotation.setDuration(300);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new TurnRearViewAnim());
            devMsgLayout.startAnimation(rotation);
        } else {
            float centerX = devMsgLayout.getWidth() / 2.0f;
            float centerY = devMsgLayout.getHeight() / 2.0f;
            Rotate3dAnimation rotation = new Rotate3dAnimation(360, 270, centerX, centerY, 0.0f, true);
            rotation.setDuration(300);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new TurnFrontViewAnim());
            devMsgLayout.startAnimation(rotation);
        }
        updateResolutionIcon();
        requestDeviceMediaFileJSon();
    }

    /**
     * Mirror of the rear flip: 360 to 270, then 90 to 0 after the label changes.
     */
    private class TurnFrontViewAnim implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            devMsgLayout.setBackgroundResource(R.color.bg_gray);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            devMsgLayout.setBackgroundResource(R.color.bg_white);
            float centerX = devMsgLayout.getWidth() / 2.0f;
            float centerY = devMsgLayout.getHeight() / 2.0f;
            updateDeviceMsg();
            Rotate3dAnimation rotation = new Rotate3dAnimation
                    (90, 0, centerX, centerY, 0.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            devMsgLayout.startAnimation(rotation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * While playback runs, this fragment receives no commands until onActivityResult with 4135
     * registers again.
     */
    public void goToPlayBack(FileInfo playBackInfo) {
        CommandBus.getInstance().unregister(this);//unregister command
        Intent intent = new Intent(getActivity(), PlaybackActivity.class);
        if (playBackInfo != null) {
            intent.putExtra("file_info", playBackInfo);
        }
        startActivityForResult(intent, 4135);
    }

    /**
     * Hides the button when the current mode has no resolution list. Otherwise it shows the icon
     * for the saved level of that mode.
     */
    private void updateResolutionIcon() {
        boolean rtspMode = isRtspEnable;
        int currentLevel = rtspMode ? AppUtils.getRtspResolutionLevel()
                : AppUtils.getStreamResolutionLevel();
        String[] resolutions = rtspMode ? AppUtils.getRtspResolutions()
                : AppUtils.getStreamResolutions();
        if (resolutions == null || resolutions.length <= 0) {
            Dbug.w(TAG, "resolutions is null");
            ibtnAdjustResolution.setVisibility(View.GONE);
        } else {
            ibtnAdjustResolution.setVisibility(View.VISIBLE);
            ibtnAdjustResolution.setImageResource(AppUtils.getLevelResId(currentLevel));
            Dbug.i(TAG, "updateResolutionIcon currentLevel=" + currentLevel);
        }

    }

    /**
     * Starts a GL recording at once, and builds the dialog only once, reusing it afterward.
     */
    public void showLocalRecordDialog() {
        startLocalRecordingGL();
        if (mLocalRecordingDialog == null) {
            mLocalRecordingDialog = new NotifyDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.no_card_record_tip)
                    .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLocalRecordingGL();
                        }
                    })
                    .create();
            mLocalRecordingDialog.setCancelable(false);
        }
        if (!mLocalRecordingDialog.isShowing()) {
            getActivity();
        }
    }

    /**
     * Raw-stream recording. On prepared it shows the record UI. On completion it announces the
     * DCIM file 500 ms later. On stop it hides the UI. On error it ends the recording.
     */
    private void startLocalRecording() {
        mRecordVideo = LiveRecordManager.getInstance(mRealtimeStream);
        mRealtimeStream.registerStreamListener(mRecordVideo.getStreamListener());
        mRecordVideo.setOnRecordStateListener(new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                Dbug.i(TAG, "LocalRecord: onPrepared");
                showVideoUI();

            }

            @Override
            public void onCompletion(final String path) {
                Dbug.i(TAG, "LocalRecord: onCompletion- " + path);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.notifyUpdate(mApplication.getApplicationContext(),
                                new File(PathUtil.DCIM_PATH + File.separator + path),
                                "video/mp4");
                    }
                }, 500);
            }

            @Override
            public void onStop() {
                Dbug.i(TAG, "LocalRecord: onStop");
                hideVideoUI();
            }

            @Override
            public void onError(String reason) {
                Dbug.e(TAG, "Record error:" + reason);
                stopLocalRecording();
            }
        });
        mRecordVideo.start();//开始录像
        LocalRecording.INSTANCE.setState(new RecordingState());
    }

    /**
     * Can run when nothing is recording: the GL finish and the raw recorder teardown each check
     * their own state first.
     */
    public void stopLocalRecording() {
        hideVideoUI();
        isRecordPrepared = false;
        // A GL recording is finished here: once the stream is closed no frame comes to finish it.
        finishGLRecording();
        if (mRecordVideo != null) {
            mRealtimeStream.unregisterStreamListener(mRecordVideo.getStreamListener());
            mRecordVideo.destroy();
            mRecordVideo = null;
        }
        LocalRecording.INSTANCE.setState(new NonRecordingState());
    }

    /** Ends a GL recording in progress: the renderer stops recording and the encoder finishes the file. */
    private void finishGLRecording() {
        if (recording) {
            if (mVideoView.getVideoTextureRenderer() != null) {
                mVideoView.getVideoTextureRenderer().setRecordState(false);
            }
            mRecordEncoder.stopRecording();
            recording = false;
            FileUtil.notifyUpdate(mApplication.getApplicationContext(), new File(outputFilePath), "video/mp4");
        }
    }

    /**
     * When the device can read back pixels, the rendered frames are encoded through the GL path.
     * Otherwise the raw stream is recorded directly. frameIndex restarts at 0 for the new file.
     */
    private void startLocalRecordingGL() {
        // The encoder is created once and reused across recordings.
        initRecordFBO();
        if (MainApplication.hasReadPixel) {
            initVideoViewRecord();
            recordSrcData = false;
            isRecordPrepared = true;
            this.frameIndex = 0;
            mVideoView.getVideoTextureRenderer().setRecordState(isRecordPrepared);
            showVideoUI();

        } else {
            recordSrcData = true;
            startLocalRecording();
        }
    }

    /**
     * Builds a non-cancelable dialog that passes yes or no to the listener. A null listener simply
     * closes it.
     */
    public void showStopLocalRecordingDialog(final OnClickStateListener listener) {
        NotifyDialog stopDialog = new NotifyDialog.Builder(getActivity())
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.recording_will_stop)
                .setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onCancel();
                    }
                })
                .setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onConfirm();

                    }
                })
                .create();
        stopDialog.setCancelable(false);
        if (!stopDialog.isShowing() && getActivity() != null) {
            stopDialog.show(getActivity().getSupportFragmentManager(), "Stop_local_recording");
        }
    }

    /**
     * Starts the debug panel on the current stream only if it exists and is idle. stopDebug is the
     * matching check before stopping.
     */
    private void startDebug() {
        if (mVideoDebug != null && !mVideoDebug.isDebugging()) {
            mVideoDebug.setStream(mRealtimeStream);
            mVideoDebug.start();
        }
    }

    private void stopDebug() {
        if (mVideoDebug != null && mVideoDebug.isDebugging()) {
            mVideoDebug.stop();
        }
    }

    /**
     * 加载多媒体缩略图 加载每次七张
     */
    private void loadThumbs() {
        // Adds the first seven entries to the adapter and requests covers for the videos not yet
        // cached by ImageLoader. For example, 10 entries give positions 0 to 6, and 3 entries give
        // all three.
        List<FileInfo> list = totalList;
        if (list == null || list.size() <= 0) {
            Dbug.e(TAG, "data list is null");
            return;
        }
        int total = list.size();
        Dbug.w(TAG, "-loadMoreData- total size : " + total);
        List<FileInfo> subList;
        if (total > 7) {
            subList = list.subList(0, 7);
        } else {
            subList = list.subList(0, total);
        }
        mAdapter.addData(subList);
        List<FileInfo> requestThumbs = new ArrayList<>();
        for (FileInfo info : subList) {
            if (ImageLoader.getInstance().isCached(info.generateKey())) continue;
            if (info.isVideo()) requestThumbs.add(info);
        }
        if (requestThumbs.size() <= 0) {
            Dbug.w(TAG, "loadThumbs: no any videos");
            return;
        }
        Dbug.i(TAG, "loadThumbs=");
        DeviceThumbHelper.getInstance().requestVideoCoverThumb(requestThumbs,
                new OnRequestListener<FileInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted(final FileInfo info, byte[] jpeg) {
                        loadVideoThumb(info, jpeg);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Dbug.e(TAG, "tryToRequestVideoThumb: onFailure!!! " + msg);
                    }
                });
    }

    /**
     * VIDEO_FINISH adds the file and fetches its cover, unless the fragment is stopped. PHOTO_CTRL
     * adds the file and refreshes the grid.
     */
    private void updateFileFromDevice(String topic, FileInfo info) {
        if ("VIDEO_FINISH".equals(topic)) {
            if (isFragmentStop) return;
            ToastUtil.showToastShort(getString(R.string.record_success));
            hideVideoUI();
            mAdapter.addData(info);
            Dbug.i(TAG, "updateFileFromDevice=" + info.getPath());
            DeviceThumbHelper.getInstance().requestVideoCoverThumb(info, new OnRequestListener<FileInfo>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted(FileInfo info, byte[] jpeg) {
                    Dbug.i(TAG, "onCompleted=" + info.getPath());
                    loadVideoThumb(info, jpeg);
                }

                @Override
                public void onFailure(String msg) {
                    Dbug.e(TAG, "tryToRequestVideoThumb failed!!! " + msg);
                }
            });
        } else if ("PHOTO_CTRL".equals(topic)) {
            ToastUtil.showToastShort(getString(R.string.save_success));
            mAdapter.addData(info);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A successful parse reloads the list and thumbnails. An empty list or a failed parse clears
     * the grid.
     */
    private void updateFilesFromDeviceJSon(boolean success) {
        if (success) {
            totalList = JSonManager.getInstance().getInfoList();
            Dbug.i(TAG, "totalList=" + totalList.size() + ", count=" + mAdapter.getItemCount());
            if (totalList != null && totalList.size() > 0) {
                loadThumbs();
                mAdapter.notifyDataSetChanged();
            } else {
                clearDataAndUpdate();
            }
        } else {
            Dbug.e(TAG, "parseJSonData failed!!!");
            clearDataAndUpdate();
        }
    }

    /**
     * Caches the JPEG under the file's key, so that isCached in loadThumbs skips it later, and
     * refreshes the grid once it is decoded.
     */
    private void loadVideoThumb(FileInfo info, byte[] jpeg) {
        UriInfo uriInfo = new UriInfo();
        uriInfo.setKey(info.generateKey());
        uriInfo.setJpeg(jpeg);
        ImageLoader.getInstance().loadImage(uriInfo, new OnLoadingListener() {
            @Override
            public void onLoadingStarted(UriInfo uriInfo, View view) {
            }

            @Override
            public void onLoadingComplete(UriInfo uriInfo, View view, Bitmap bitmap) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadingFailed(UriInfo uriInfo, View view, String msg) {
            }
        });
    }

    /**
     * Raw mode only. A capture stream listens to the live stream, saves a photo, announces it,
     * shows its thumbnail and then detaches. The capture object is created once and reused. During
     * a resolution change or a camera switch it only logs.
     */
    private void savePhotoToLocal() {
        if (isPlaying()) {
            if (isRtspEnable) {
                ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
            } else {
                if (mCaptureVideo == null) {
                    int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
                    mCaptureVideo = OutputStreamFactory.createOutputStream(mRealtimeStream,
                            VideoUtil.getLiveFormat(cameraType));
                }
                mRealtimeStream.registerStreamListener(mCaptureVideo.getStreamListener());
                mCaptureVideo.setOnCaptureListener(new OnVideoCaptureListener() {
                    @Override
                    public void onCompleted(Bitmap bitmap) {
                        FileUtil.notifyUpdate(getActivity(),
                                new File(mCaptureVideo.getPath()), "image/jpeg");
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bmp = bitmap;
                            mHandler.sendEmptyMessage(MSG_VISIBLE_THUMB);
                        }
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
            }
        } else if (isAdjustResolution || isSwitchCamera) {
            Dbug.i(TAG, "photo===");
        } else {
            ToastUtil.showToastShort(getString(R.string.open_rts_tip));
        }
    }

    /**
     * State 2 ends a camera switch's wait by running dismissDialogRunnable at once, and hides the
     * play button. State 5 hides the spinner and ends local recording.
     */
    private final OnRealTimeListener realtimePlayerListener = new OnRealTimeListener() {
        @Override
        public void onStateChanged(int stateCode) {
            Dbug.e(TAG, "onStateChanged:state=" + stateCode);
            if (stateCode == 2) {
                if (isSwitchCamera) {
                    mHandler.removeCallbacks(dismissDialogRunnable);
                    mHandler.post(dismissDialogRunnable);
                }
                if (mRTSPlayButton.getVisibility() == View.VISIBLE) {
                    mRTSPlayButton.setVisibility(View.GONE);
                }
            } else if (stateCode == 5) {
                if (mProgressBarLoading.getVisibility() == View.VISIBLE) {
                    mProgressBarLoading.setVisibility(View.GONE);
                }
                if (mRTSPlayButton.getVisibility() == View.VISIBLE) {
                }
                stopLocalRecording();
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            Dbug.e(TAG, "code=" + errorCode + ", message=" + msg);
        }
    };

    /**
     * With auto-save on, positions come from the saved preferences, defaulting to 128. Otherwise
     * every trim is centred at 128.
     */
    private void setTrim_() {
        SharedPreferences pf = PreferencesHelper.getSharedPreferences(getContext());
        if (mApplication.isAutoSaveParam()) {
            Dbug.i(TAG, "trim1 = " + pf.getInt("trim1", 128));
            Dbug.i(TAG, "trim2 = " + pf.getInt("trim2", 128));
            Dbug.i(TAG, "trim3 = " + pf.getInt("trim4", 128));
            trim1.setPosition(pf.getInt("trim1", 128));
            trim2.setPosition(pf.getInt("trim2", 128));
            trim3.setPosition(pf.getInt("trim4", 128));
            trim4.setPosition(pf.getInt("trim4", 128));
        } else {
            trim1.setPosition(128);
            trim2.setPosition(128);
            trim3.setPosition(128);
            trim4.setPosition(128);
        }
    }

    /**
     * Right-hand mode saves to key trim2 and sends protocol1 setTrim1 and protocolHuiYuan
     * setTrim2. Left-hand mode saves to trim1 and sends setTrim4 and setTrim1.
     */
    private MicroTrimView.ICallBack trim1CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int i) {
            if (mApplication.isAutoSaveParam()) {
                if (mApplication.isRightMode()) {
                    PreferencesHelper.putIntValue(getContext(), "trim2", i);
                } else {
                    PreferencesHelper.putIntValue(getContext(), "trim1", i);
                }
            }
            if (mApplication.isRightMode()) {
                ((MainActivity) getActivity()).protocol1.setTrim1(i);
                ((MainActivity) getActivity()).protocolHuiYuan.setTrim2(i);
            } else {
                ((MainActivity) getActivity()).protocol1.setTrim4(i);
                ((MainActivity) getActivity()).protocolHuiYuan.setTrim1(i);
            }

        }
    };
    /**
     * Mirror of trim1CB. The two modes swap keys and targets, so trim1 in right-hand mode and
     * trim2 in left-hand mode drive the same values.
     */
    private MicroTrimView.ICallBack trim2CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int i) {
            if (mApplication.isAutoSaveParam()) {
                if (mApplication.isRightMode()) {
                    PreferencesHelper.putIntValue(getContext(), "trim1", i);
                } else {
                    PreferencesHelper.putIntValue(getContext(), "trim2", i);
                }
            }
            if (mApplication.isRightMode()) {
                ((MainActivity) getActivity()).protocol1.setTrim4(i);
                ((MainActivity) getActivity()).protocolHuiYuan.setTrim1(i);
            } else {
                ((MainActivity) getActivity()).protocol1.setTrim1(i);
                ((MainActivity) getActivity()).protocolHuiYuan.setTrim2(i);
            }
        }
    };
    /**
     * Saves to key trim4 and sends protocol1 setTrim2 and protocolHuiYuan setTrim4, in either hand
     * mode.
     */
    private MicroTrimView.ICallBack trim3CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int i) {
            if (mApplication.isAutoSaveParam()) {
                PreferencesHelper.putIntValue(getContext(), "trim4", i);
            }
            ((MainActivity) getActivity()).protocol1.setTrim2(i);
            ((MainActivity) getActivity()).protocolHuiYuan.setTrim4(i);
        }
    };
    /**
     * Same key and targets as trim3CB.
     */
    private MicroTrimView.ICallBack trim4CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int i) {
            if (mApplication.isAutoSaveParam()) {
                PreferencesHelper.putIntValue(getContext(), "trim4", i);
            }
            ((MainActivity) getActivity()).protocol1.setTrim2(i);
            ((MainActivity) getActivity()).protocolHuiYuan.setTrim4(i);
        }
    };
    private TextView tvRecTime, tvStop;
    /**
     * Seconds elapsed in the current recording. recTimeRunnable advances it and hideVideoUI resets
     * it.
     */
    private int secondCount = 0;
    /**
     * Every second it shows the elapsed time and blinks the dot: an even count clears the dot and
     * an odd count shows it. It reposts itself until hideVideoUI removes it.
     */
    private Runnable recTimeRunnable = new Runnable() {
        @Override
        public void run() {
            String times = Common.intToTime(secondCount++);
            tvRecTime.setText(times);
            if (secondCount % 2 == 0) {
                ivRecordFlag.setBackgroundResource(0);
            } else {
                ivRecordFlag.setBackgroundResource(R.mipmap.ic_red_dot);
            }
            mHandler.postDelayed(recTimeRunnable, 1000);
        }
    };
    /**
     * Ends the momentary commands: clears the protocol flags, unlights the buttons, sets roll
     * direction to 0 and marks roll off.
     */
    Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            ((MainActivity) getActivity()).protocol1.clearFlag1();
            ((MainActivity) getActivity()).protocol1.clearFlag2();
            ((MainActivity) getActivity()).protocolHuiYuan.clearFlag1();
            ivCalibration.setSelected(false);
            ivRising.setSelected(false);
            tvStop.setSelected(false);
            ivRoll.setSelected(false);
            ((MainActivity) getActivity()).protocol1.rollDirect(0);


            ((MainActivity) getActivity()).isRoll = false;
        }
    };
    // Hides the captured-photo thumbnail and frees its bitmap
    private Runnable thumbRunnable = new Runnable() {
        @Override
        public void run() {
            gesture_thum.setImageBitmap(null);
            gesture_thum.setVisibility(View.GONE);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
                System.gc();
            }
        }
    };

    /**
     * Schedules holdRunnable for 1 s from now, replacing any earlier one, and unlights roll on the
     * handler thread.
     */
    public void setHoldState() {
        mHandler.removeCallbacks(holdRunnable);
        mHandler.postDelayed(holdRunnable, 1000);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ivRoll.setSelected(false);
            }
        });
    }

    /**
     * Crop parameters passed to adjustBitmapSizeByC when a snapshot is saved. The shown code keeps
     * them at their starting values.
     */
    private float videoScale = 1.0f;
    private float videoAngle = 0.0f;
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    private float pivotoldX = 0.0f;
    private float pivotoldY = 0.0f;
    private CameraRecordEncoder2 mRecordEncoder;

    /**
     * Sets the render and save sizes and installs the frame callback that handles snapshots and GL
     * recording.
     */
    private void initVideoViewRecord() {
        mVideoView.setVideoSize(mVideoView.getWidth(), mVideoView.getHeight(),
                mApplication.videoWidthSave, mApplication.videoHeightSave);

        mVideoView.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {

            @Override
            public void onBuffer(IntBuffer buffer) {
                // The flag asks for one snapshot from the next frame. It is cleared first, so
                // later frames do not repeat it.
                if (isTakeOnMediaPhoto) {
                    isTakeOnMediaPhoto = false;
                    // The bitmap work runs on a new thread instead of the frame callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Dbug.i(TAG, " 拍照 onBuffer");
                            Bitmap value = null;
                            String name = AppUtils.getLocalPhotoName();
                            String path = PathUtil.DCIM_PATH + File.separator + name;
                            Bitmap sourceBitmap = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            // duplicate leaves the renderer's buffer position untouched, and
                            // rewind makes the copy read from the start.
                            IntBuffer buf = buffer.duplicate();
                            buf.rewind();
                            sourceBitmap.copyPixelsFromBuffer(buf);

                            // 256x144 is the preview thumbnail shown by MSG_VISIBLE_THUMB. The
                            // saved photo is produced separately at full size.
                            bmp = BitmapUtil.getBitmapSizeByC(sourceBitmap, 256.0f, 144.0f);

                            // The front camera saves at the app's photo size. Otherwise the photo
                            // is saved at 1280x720.
                            if (isFrontCamera) {
                                value = BitmapUtil.adjustBitmapSizeByC(sourceBitmap,
                                        mApplication.getPhotoWidthSave(),
                                        mApplication.getPhotoHeightSave(),
                                        -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            } else {
                                value = BitmapUtil.adjustBitmapSizeByC(sourceBitmap,
                                        1280,
                                        720,
                                        -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                            }
                            mHandler.sendEmptyMessage(MSG_VISIBLE_THUMB);
                            // Writes the photo at quality 99 and recycles it once the write
                            // succeeds.
                            boolean isOk = AppUtils.bitmapToFile(mApplication.getApplicationContext(), value, path, name, 99);
                            if (isOk) {
                                if (!value.isRecycled()) value.recycle();
                            }
                            System.gc();
                            FileUtil.notifyUpdate(getActivity(), new File(path), "image/jpeg");
                        }
                    }).start();
                }

                // The encoder starts on the first frame after isRecordPrepared turns true. It stops
                // in stopLocalRecording, or on the first frame after a failed encoder cleared the
                // flag.
                if (isRecordPrepared) {
                    if (!recording) {
                        // The name uses the current millis, so each recording goes to a new file
                        // in DCIM.
                        String outputFile = PathUtil.DCIM_PATH + "/REC_" + System.currentTimeMillis() + ".mp4";
                        outputFilePath = outputFile;
                        mRecordEncoder.startRecording(new CameraRecordEncoder2.EncoderConfig(outputFile,
                                mVideoView.getWidth(),
                                mVideoView.getHeight(),
                                mApplication.videoWidthSave,
                                mApplication.videoHeightSave,
                                12441600, false, null,
                                getContext()));
                        mRecordEncoder.setTextureId(0);
                        // recording follows the encoder's own state, so a start that did not take
                        // leaves it false and the next frame tries again.
                        recording = mRecordEncoder.isRecording();
                    }

                    // For example, a rear camera reporting 25 gives 25 here.
                    int videoRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
                    // Each frame is stamped with a duration of 1000 / videoRate in integer
                    // milliseconds, so 30 fps gives 33 ms and 25 fps gives 40 ms. frameIndex is the
                    // running frame index that the encoder receives.
                    mRecordEncoder.frameAvailable(1000 / videoRate,
                            frameIndex, buffer);
                    frameIndex++;
                    // Insert an extra frame when the encoded count lags behind the elapsed recording time
                    if (frameIndex < secondCount * videoRate) {
                        mRecordEncoder.frameAvailable(1000 / videoRate,
                                frameIndex, buffer);
                        frameIndex++;
                    }

                    Dbug.i(TAG, "handleFrameAvailable: frameIndex= " + frameIndex
                    );
                } else {
                    // Once isRecordPrepared is cleared, the next frame finishes any recording
                    // still open.
                    finishGLRecording();
                }

            }

            @Override
            public void onError(String errorMessage) {
                errorMessage.contains("failed");
                if (isRecordPrepared) {

                    stopLocalRecording();
                }
            }
        }, false);
    }

    /**
     * Encoder success announces the file. Failure clears isRecordPrepared, so the next frame
     * finishes the recording.
     */
    private void initRecordFBO() {
        if (mRecordEncoder == null) {
            mRecordEncoder = new CameraRecordEncoder2();
            mRecordEncoder.setCallback(new RecordOpenGLCallback() {
                @Override
                public void onSuccess(final String videoFile) {

                    FileUtil.notifyUpdate(getActivity().getApplicationContext(), new File(videoFile), "video/mp4");
                }

                @Override
                public void onFailed() {
                    isRecordPrepared = false;
                }
            });
            recording = mRecordEncoder.isRecording();
        }

    }
}
