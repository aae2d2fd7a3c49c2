/*
 * Plays one local video in an IjkVideoView, taking the file path from the fragment arguments, and
 * overlays top and bottom control bars that hide themselves after a timeout. onCreateView binds
 * the views and listeners, onActivityCreated reads the screen size and starts the player, onPause
 * and onResume pause and resume it, and onDestroy stops and releases it. The seek bar counts whole
 * seconds while the player works in milliseconds. The main-thread handler, the mShowing, mDragging
 * and isCompletion flags, and the repeating mShowProgress refresh keep the bars, icons and time
 * labels in step with playback. Touch drags on the root view change brightness or volume, or make
 * one seek per gesture.
 */
package com.lanvaria.normalwifi.ui.fragment.browse;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.widget.BrightnessToast;
import com.lanvaria.normalwifi.ui.widget.VideoProgressToast;
import com.lanvaria.normalwifi.ui.widget.VolumeToast;
import com.lanvaria.normalwifi.ui.widget.media.IRenderView;
import com.lanvaria.normalwifi.ui.widget.media.IjkVideoView;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.TimeFormat;
import com.lanvaria.normalwifi.util.ToastUtil;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 本地视频播放界面，根据传入的视频路径初始化ijkPlayer并进行播放
 */
public class LocalPlayerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Delay in milliseconds before the control bars fade out after show() is called with this
     * value.
     */
    private static final int sDefaultTimeout = 3000;
    private IjkVideoView videoView;

    private LinearLayout llBottomBar;
    private RelativeLayout rlTopBar;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private SeekBar sbProgress;
    private ImageView ivPlayOrPause;
    private ImageView ivFullScreen;
    private String videoPath;
    /**
     * Set once a horizontal drag has made its seek, so a gesture seeks at most once; ACTION_UP
     * clears it.
     */
    private boolean isFastPlay = false;
    private VolumeToast volumeToast;
    private BrightnessToast brightnessToast;
    private VideoProgressToast videoProgressToast;
    private ImageView ivNavigation;
    private TextView tvTitle;
    /**
     * True while the top and bottom bars are visible; show() and hide() only change visibility
     * when this flag disagrees.
     */
    private boolean mShowing;
    /**
     * True while the user holds the seek bar thumb; setProgress() does nothing in that state, so
     * the periodic refresh cannot move the thumb away from the finger.
     */
    private boolean mDragging;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private static final int MSG_PLAYER_STATE = 16;
    private boolean isIjkPlayerInitialized = false;
    /**
     * Set by the completion listener so setProgress() pins the bar to its maximum; starting
     * playback or touching the seek bar clears it.
     */
    private boolean isCompletion = false;
    /**
     * Set only when onPause() paused a playing video, so onResume() restarts just what the
     * fragment paused itself.
     */
    private boolean isPaused = false;

    private int screenWidth;
    private int screenHeight;
    /**
     * Minimum drag distance in pixels (20 dp) that move() needs on an axis before it reacts.
     */
    private int threshold;
    /**
     * Coordinates of the last point move() acted on; they are only advanced once a move passes the
     * threshold, so small moves add up until they cross it.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    //收到MSG_PLAYER_STATE消息时显示控制栏
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_PLAYER_STATE) {
                show(sDefaultTimeout);
            }
            // Returning false lets the Handler fall through to its own handleMessage as well,
            // which does nothing here.
            return false;
        }
    });

    /**
     * SeekBar控件的事件监听，用户拖动时跳转到对应的播放位置
     */
    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            Dbug.i(tag, "onStartTrackingTouch");
            // An hour-long timeout keeps the bars on screen while dragging; onStopTrackingTouch
            // resets it to the normal delay.
            show(3600000);

            isCompletion = false;
            mDragging = true;
            // The call to show() above has just posted a refresh, and it is removed here so no
            // progress update runs during the drag.
            mHandler.removeCallbacks(mShowProgress);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (!fromuser) {
                return;
            }

            // Progress is in seconds and seekTo expects milliseconds, so progress 75 becomes 75000
            // ms and the label reads 01:15; a seek is issued on every change while dragging.
            long newPosition = progress * 1000L;

            videoView.seekTo((int) newPosition);
            if (tvCurrentTime != null) {

                tvCurrentTime.setText(stringForTime((int) newPosition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            Dbug.i(tag, "onStopTrackingTouch");
            // mDragging must be cleared before setProgress(), which returns at once while it is
            // set.
            mDragging = false;
            setProgress();
            updatePausePlay();
            show(sDefaultTimeout);

            // Restarts the 500 ms refresh loop that was stopped when tracking began.
            mHandler.post(mShowProgress);
        }
    };

    /**
     * 监听界面上的触摸手势，用于调节屏幕亮度、音量和播放进度
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A timeout of 0 shows the bars without scheduling a new fade-out.
                    show(0);
                    mLastMotionX = x;
                    mLastMotionY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:

                    move(x, y);

                    return true;
                case MotionEvent.ACTION_UP:
                    show(sDefaultTimeout);

                    mLastMotionX = 0;
                    mLastMotionY = 0;
                    // Clearing the flag lets the next horizontal gesture seek again.
                    isFastPlay = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture hides the bars right away instead of waiting for the
                    // timeout.
                    hide();
                    return true;
                default:
                    return false;
            }
        }
    };
    //延迟隐藏控制栏
    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    //控制栏显示且正在播放时，定时刷新进度，使控制条与视频同步
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            if (!mDragging && mShowing && videoView.isPlaying()) {
                // The refresh only reschedules itself while the bars are visible, the thumb is
                // free and the video plays; hide() also removes it.
                mHandler.postDelayed(mShowProgress, 500);
            }
        }
    };
    /**
     * Swipe directions passed to showVolumeToast and showBrightnessToast.
     */
    private static final int OP_DOWN = 0xEDF2;
    private static final int OP_UP = 0xEDF1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_player, container, false);
        initToolbar();

        videoView = view.findViewById(R.id.video_player_media);
        llBottomBar = view.findViewById(R.id.ll_bottom_bar);
        rlTopBar = view.findViewById(R.id.rl_top_layout);
        tvTitle = view.findViewById(R.id.tv_title);
        ivNavigation = view.findViewById(R.id.iv_navigation);
        tvCurrentTime = view.findViewById(R.id.tv_current_time);
        tvTotalTime = view.findViewById(R.id.tv_total_time);
        sbProgress = view.findViewById(R.id.sb_seek_bar);
        ivPlayOrPause = view.findViewById(R.id.btn_play_pause);
        ivFullScreen = view.findViewById(R.id.iv_full_screen);


        ivPlayOrPause.setOnClickListener(this);
        ivFullScreen.setOnClickListener(this);
        ivNavigation.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Gestures are caught on the fragment's root view, so they reach mTouchListener only when
        // no child view consumes the touch first.
        view.setOnTouchListener(mTouchListener);

        mFormatBuilder = new StringBuilder();
        // mFormatter writes into mFormatBuilder, which stringForTime() empties before each use.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());


        return view;
    }

    /**
     * 初始化屏幕尺寸、手势阈值，并根据传入的视频路径初始化播放器
     *
     * @param savedInstanceState 数据包
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        screenWidth = AppUtils.getScreenWidth(mApplication);
        screenHeight = AppUtils.getScreenHeight(mApplication);
        // The threshold is 20 dp in pixels, for example 60 px at 3x density.
        threshold = AppUtils.dp2px(getContext(), 20);

        // 获取上级Activity传递过来的必要信息
        if (getActivity() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The path is read from the "path_list" argument; with no arguments or an empty
                // value the player is never initialized.
                videoPath = bundle.getString("path_list");
            }
            if (!TextUtils.isEmpty(videoPath)) {
                initPlayer(videoPath);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (isPaused) {
            isPaused = false;
            // onPause() set isPaused only after pausing a playing video, so this toggle resumes
            // it.
            playOrPause();
        }
    }

    /**
     * 视频暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        // isPaused ties this toggle to the one in onResume so each runs once per pause and resume.
        // A video the user had paused stays paused.
        if (!isPaused && isPlaying()) {
            isPaused = true;
            playOrPause();
        }
    }

    /**
     * 停止并释放播放器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        if (ivPlayOrPause == view) {
            playOrPause();
            // Pending refreshes are dropped first, so quick repeated taps lead to a single show()
            // 100 ms after the last toggle, which updates the play or pause icon.
            mHandler.removeMessages(MSG_PLAYER_STATE);
            mHandler.sendEmptyMessageDelayed(MSG_PLAYER_STATE, 100);
        } else if (ivFullScreen == view) {
            changeOrientation();
        } else if (ivNavigation == view && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * 当屏幕转到横屏或竖屏时，重新获取屏幕宽高
     *
     * @param newConfig 新的资源配置
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both branches re-read the size; move() and the seek helpers scale drag distances by
        // these values, and other orientation values leave them as they were.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = AppUtils.getScreenWidth(mApplication);
            screenHeight = AppUtils.getScreenHeight(mApplication);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = AppUtils.getScreenWidth(mApplication);
            screenHeight = AppUtils.getScreenHeight(mApplication);
        }
    }

    /**
     * 隐藏播放器界面中的Toolbar
     */
    private void initToolbar() {
        if (getActivity() == null) {
            return;
        }
        View toolbar = getActivity().findViewById(R.id.generate_toolbar);
        // Hides the host activity's shared toolbar so the player's own top bar takes its place.
        toolbar.setVisibility(View.GONE);
    }

    private void initPlayer(String videoPath) {
        Dbug.i(tag, "initPlayer:" + videoPath);

        if (videoView != null && !TextUtils.isEmpty(videoPath)) {
            Uri videoUri = Uri.parse(videoPath);

            // The native libraries load once per process; the profiling started on the next line
            // is ended in stopPlayer() only if the flag set here is true.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIjkPlayerInitialized = true;

            videoView.setVideoURI(videoUri);
            // Nothing is playing yet, so this toggle calls start() and playback begins as soon as
            // the source is ready.
            playOrPause();

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    Dbug.i(tag, "onPrepared...");
                    show(sDefaultTimeout);
                    // When the source is prepared its duration is known, so the seek bar maximum
                    // can be set.
                    updatePlayerUiState();
                }
            });

            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Dbug.i(tag, "onCompletion...");
                    // Only sets the flag; setProgress() reads it to show the total time and the
                    // play icon.
                    isCompletion = true;
                }
            });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // extra为-10000的错误不处理
                    if (extra == -10000)
                        return false;

                    // For every other error the user gets a short notice and the whole hosting
                    // activity is closed; returning true marks the error as handled.
                    ToastUtil.showToastShort(LocalPlayerFragment.this.getString(R.string.player_not_support_media));

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true;
                }
            });


        } else {
            Dbug.e(tag, "init player failed");
        }

    }

    /**
     * 停止播放本地视频播放
     */
    private void stopPlayer() {
        videoView.stopPlayback();
        videoView.release(true);

        if (isIjkPlayerInitialized) {
            IjkMediaPlayer.native_profileEnd();
        }

        // The flag is cleared on every call, so a second stopPlayer() does not end the profiling a
        // second time.
        isIjkPlayerInitialized = false;
    }

    /**
     * 格式化视频播放的标题信息
     * @param path 需要改变视频播放标题的视频路径
     * @return 返回文件名，路径为空时返回null
     */
    private String formatTitle(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] arrays = null;
            if (path.contains(File.separator)) {
                arrays = path.split(File.separator);
                // Keeps the last path segment: "/sdcard/DCIM/a.mp4" gives "a.mp4", and "dir/b/"
                // gives "b" because split drops trailing empty strings; a path without a separator
                // is returned unchanged.
                path = arrays[arrays.length - 1];
            }
            return path;
        }
        return null;
    }

    /**
     * 更新播放时的界面操作
     */
    private void updatePlayerUiState() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Called from onPrepared after start() was already requested, so the button shows the
        // pause icon.
        ivPlayOrPause.setImageResource(R.drawable.drawable_btn_pause);
        videoView.requestFocus();
        // 进度条以秒为单位
        sbProgress.setMax(videoView.getDuration() / 1000);
        sbProgress.setProgress(0);
        tvTitle.setText(formatTitle(videoPath));
        tvCurrentTime.setText(getString(R.string.default_time_format));
    }

    /**
     * 判断视频是否处于播放状态
     * @return 判断值
     */
    private boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * 切换视频的播放状态（在播放状态与暂停状态）进行切换
     */
    private void playOrPause() {
        if (isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
            // Starting again clears the completion flag, so replaying after the end no longer pins
            // the bar to its maximum.
            isCompletion = false;
        }
    }

    private void changeOrientation() {

        // Only an explicit portrait request switches to landscape; any other requested value,
        // including the unspecified default, goes back to portrait, so the first tap may only lock
        // portrait.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Landscape stretches the video to fill the view, while portrait keeps its aspect
            // ratio.
            videoView.setAspectRatio(IRenderView.AR_MATCH_PARENT);
            getActivity().setRequestedOrientation(
                    (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
            ivFullScreen.setImageResource(R.mipmap.ic_no_fullscreen);
        } else {
            videoView.setAspectRatio(IRenderView.AR_ASPECT_FIT_PARENT);
            getActivity().setRequestedOrientation(
                    (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            ivFullScreen.setImageResource(R.mipmap.ic_fullscreen);
        }
    }

    private void show(int timeout) {
        // Visibility and focus change only on the hidden-to-shown transition; the icon refresh,
        // progress post and fade timer below run on every call.
        if (!mShowing) {
            setProgress();
            if (ivPlayOrPause != null) {
                ivPlayOrPause.requestFocus();
            }
            rlTopBar.setVisibility(View.VISIBLE);
            llBottomBar.setVisibility(View.VISIBLE);
            mShowing = true;
        }
        updatePausePlay();
        mHandler.post(mShowProgress);

        // timeout不为0时，在timeout毫秒后隐藏控制栏
        if (timeout != 0) {
            // Each call with a timeout replaces the pending fade-out, so the bars hide that long
            // after the latest interaction.
            mHandler.removeCallbacks(mFadeOut);
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    private void hide() {
        if (mShowing) {
            // Stopping the refresh here ends the 500 ms loop while the bars are hidden.
            mHandler.removeCallbacks(mShowProgress);
            rlTopBar.setVisibility(View.GONE);
            llBottomBar.setVisibility(View.GONE);

            mShowing = false;
        }
    }

    private void setProgress() {
        if (videoView == null || mDragging) {
            return;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // Position is clamped so the label never exceeds the total duration.
        if (position > duration) {
            position = duration;
        }
        if (sbProgress != null) {
            // Before the source is prepared the duration is not positive, so the bar is left
            // alone.
            if (duration > 0) {
                // Milliseconds are floored to whole seconds: 61999 ms gives 61.
                int pos = (int) Math.floor((position / 1000.0f));
                if (isCompletion) {
                    sbProgress.setProgress(sbProgress.getMax());
                } else {
                    sbProgress.setProgress(pos);
                }
            }
        }
        if (tvTotalTime != null) {
            tvTotalTime.setText(stringForTime(duration));
        }
        if (tvCurrentTime != null) {
            // When the position reaches the duration or completion was reported, the label shows
            // the total time and the button switches to the play icon.
            if (!(position < duration) || isCompletion) {
                tvCurrentTime.setText(stringForTime(duration));
                ivPlayOrPause.setImageResource(R.drawable.drawable_btn_play);
            } else {
                tvCurrentTime.setText(stringForTime(position));
            }
        }
    }

    private void updatePausePlay() {
        if (ivPlayOrPause == null) {
            return;
        }

        if (videoView.isPlaying()) {
            ivPlayOrPause.setImageResource(R.drawable.drawable_btn_pause);
        } else {
            ivPlayOrPause.setImageResource(R.drawable.drawable_btn_play);
        }
    }


    /**
     * 将播放的时间戳格式化
     * @param timeMs 时间（毫秒）
     * @return 返回格式化的值
     */
    private String stringForTime(int timeMs) {
        // 3725000 ms is 3725 s, formatted as 1:02:05; 65000 ms has no hours and gives 01:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to the shared builder, so it must be emptied first or the result
        // would contain earlier times.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * 手指在屏幕上移动，改变亮度、声音或播放进度
     *
     * @param x 当前触摸点的x坐标
     * @param y 当前触摸点的y坐标
     */
    private void move(float x, float y) {
        // 手指滑动的距离
        float distanceX = x - mLastMotionX;
        float distanceY = y - mLastMotionY;
        float absX = Math.abs(distanceX);
        float absY = Math.abs(distanceY);
        boolean changeVolumeOrBrightness;

        // With both axes past the threshold the larger one wins: absX 80 and absY 100 with a 60 px
        // threshold count as a vertical drag; a distance exactly equal to the threshold counts as
        // not past it.
        if (absX > threshold && absY > threshold) {
            changeVolumeOrBrightness = absX < absY;
        } else if (absX < threshold && absY > threshold) {
            changeVolumeOrBrightness = true;
        } else if (absX > threshold && absY < threshold) {
            changeVolumeOrBrightness = false;
        } else {
            // 移动距离未超过阈值，不处理
            return;
        }

        // A vertical drag changes brightness on the left half and volume on the right half, and a
        // positive distanceY (moving down) lowers the value.
        if (changeVolumeOrBrightness) {
            // 在屏幕左面，改变亮度
            if (x < (screenWidth / 2.0F)) {
                if (distanceY > 0) {
                    showBrightnessToast(OP_DOWN, absY);
                } else if (distanceY < 0) {
                    showBrightnessToast(OP_UP, absY);
                }
            } else {
                // 在屏幕右面，改变声音
                if (distanceY > 0) {
                    showVolumeToast(OP_DOWN, absY);
                } else if (distanceY < 0) {
                    showVolumeToast(OP_UP, absY);
                }
            }
        } else {
            // 快进快退
            if (distanceX > 0 && x > screenWidth / 2.0F) {//快进
                if (!isFastPlay) {
                    showFastForwardToast(absX);
                    isFastPlay = true;
                }
            } else if (distanceX < 0 && x < screenWidth / 2.0F) {//回退
                if (!isFastPlay) {
                    showFastBackward(absX);
                    isFastPlay = true;
                }
            }
        }

        mLastMotionX = x;
        mLastMotionY = y;
    }


    /**
     * 显示音频改变的Toast
     *
     * @param type     int值 <ul><li>上拉：0xEDF1</li><li>下划：0xEDF2</li></ul>
     * @param distance 手指移动的距离
     */
    private void showVolumeToast(int type, float distance) {
        if (getActivity() == null) {
            return;
        }
        if (volumeToast == null) {
            volumeToast = new VolumeToast(mApplication);
        }
        int vol = -1;
        switch (type) {
            case OP_UP:// 上滑
                // The step is the drag's share of the screen height times three full ranges: 200
                // px on a 2000 px screen with a maximum of 15 gives 0.1 × 15 × 3 = 4.5, truncated
                // to 4.
                vol = (int) ((distance / screenHeight) * volumeToast.getMaxVol() * 3);
                break;
            case OP_DOWN:// 下滑
                // A downward drag gives the same size of step with a negative sign; an unknown
                // type leaves -1.
                vol = -(int) ((distance / screenHeight) * volumeToast.getMaxVol() * 3);
                break;
        }
        volumeToast.show(vol);

    }

    /**
     * 显示亮度改变的Toast，调节量由手指移动距离决定
     *
     * @param type     调节类型，0xEDF1上滑，0xEDF2下划
     * @param distance 手指移动的距离
     */
    private void showBrightnessToast(int type, float distance) {

        if (getActivity() == null) {
            return;
        }

        if (brightnessToast == null) {
            brightnessToast = new BrightnessToast(getActivity());
        }
        int vol = -1;
        switch (type) {
            case OP_UP:
                // Uses the same scaling as showVolumeToast but against the brightness maximum from
                // BrightnessToast.
                vol = (int) (distance / screenHeight * BrightnessToast
                        .getMaxValue() * 3);
                break;
            case OP_DOWN:
                vol = -(int) (distance / screenHeight * BrightnessToast
                        .getMaxValue() * 3);
                break;
        }

        brightnessToast.showBrightnessProgress(vol);
    }

    /**
     * 快进Toast
     *
     * @param distance 手指移动距离
     */
    private void showFastForwardToast(float distance) {
        // 快进
        if (getActivity() == null) {
            return;
        }
        // screenWidth / 2 is integer division; the jump is the drag's share of half the width
        // times the time left, so 108 px of 540 px with 60000 ms left gives 12000 ms.
        int fastForward = (int) ((distance / (screenWidth / 2)) * (videoView
                .getDuration() - videoView.getCurrentPosition()));
        int targetPosition = videoView.getCurrentPosition() + fastForward;
        if (targetPosition >= videoView.getDuration()) {
            // A target at or past the end is pulled back to one second before the end.
            targetPosition = videoView.getDuration() - 1000;
        }
        if (videoView.canSeekForward()) {
            videoView.seekTo(targetPosition);
            // Converted to seconds so it matches the seek bar units and the time label.
            targetPosition /= 1000;
            sbProgress.setProgress(targetPosition);
            tvCurrentTime.setText(TimeFormat.getTimeFormatValue(targetPosition));
        }

        // The toast is shown even when the player cannot seek forward.
        showVideoProgressToast(
                4138,
                TimeFormat.getTimeFormatValue(targetPosition));
    }

    /**
     * 快退toast与上面思路一样
     *
     * @param distance 手指移动距离
     */
    private void showFastBackward(float distance) {
        if (getActivity() == null) {
            return;
        }
        // 快退
        // The jump is a share of the time played, scaled the same way.
        int fastBackward = (int) ((distance / (screenWidth / 2)) * videoView
                .getCurrentPosition());
        int targetPosition = videoView.getCurrentPosition() - fastBackward;
        if (targetPosition <= 0) {
            // A target at or before the start becomes one second into the video.
            targetPosition = 1000;
        }
        if (videoView.canSeekBackward()) {
            videoView.seekTo(targetPosition);
            targetPosition /= 1000;
            // With 40000 ms played, a drag of half of half the width goes back 20000 ms, leaving
            // the bar at 20.
            sbProgress.setProgress(targetPosition);
            tvCurrentTime.setText(TimeFormat.getTimeFormatValue(targetPosition));
        }
        showVideoProgressToast(
                4139,
                TimeFormat.getTimeFormatValue(targetPosition));
    }

    /**
     * 显示Toast类，在这里实现toast中值式样和播放进度
     *
     * @param type     int值 <ul><li>快进：4138</li><li>快退：4139</li></ul>
     * @param duration String值时间戳
     */
    private void showVideoProgressToast(int type, String duration) {
        if (getActivity() == null) {
            return;
        }

        if (videoProgressToast == null) {
            // The toast is created once with the application context and reused for later seeks.
            videoProgressToast = new VideoProgressToast(getActivity().getApplicationContext());
        }
        videoProgressToast.show(type, duration);
    }

}
