/*
 * Base for sinks that take player output and write it somewhere. streamListener passes each video
 * and audio packet to the subclass's write, and player state 5 triggers destroy. onRecordListener
 * turns recorder states 2 and 3 and recorder errors into OnRecordStateListener callbacks; prepared
 * and dispatchError do the same for setup. Every callback is posted through ClientContext.post and
 * reads the listener only when it runs. Subclasses implement start, write, destroy and getPath and
 * call prepared once their output is ready.
 */
package com.lanvaria.normalwifi.video;

import com.jieli.lib.dv.control.player.IPlayerListener;
import com.jieli.lib.dv.control.player.OnRecordListener;
import com.jieli.lib.dv.control.player.Stream;
import com.jieli.lib.dv.control.utils.ClientContext;
import com.lanvaria.normalwifi.data.OnRecordStateListener;
import com.lanvaria.normalwifi.data.OnVideoCaptureListener;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.Dbug;

public abstract class AbsOutputStream {
    protected String tag = getClass().getSimpleName();
    private OnRecordStateListener onStreamRecordListener = null;
    OnVideoCaptureListener onCaptureListener = null;
    MainApplication mAppContext;
    private Stream stream;
    VideoConfig videoConfig;
    String mCurrentFilePath;
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, which fits int arithmetic before widening to long;
     * AviOutputStream will not start below this free space.
     */
    static final long MIN_STORAGE_LIMIT = 200 * 1024 * 1024; //标准200M
    static final long DEFAULT_VIDEO_SIZE = 60 * 1024 * 1024; //60M

    /**
     * Fluent holder of recording parameters. frameRate, width and height start at 0;
     * AviOutputStream rejects a zero frame rate, and outside live mode a zero width or height.
     */
    public static class VideoConfig {
        boolean isLive = false;
        boolean isLoop = false;
        int type = 1;
        boolean isFrontCamera = true;
        int format = -1;
        int frameRate;
        int sampleRate;
        int width;
        int height;

        @Override
        public String toString() {
            return "VideoConfig{" +
                    "isLive=" + isLive +
                    ", isLoop=" + isLoop +
                    ", type=" + type +
                    ", isFrontCamera=" + isFrontCamera +
                    ", format=" + format +
                    ", frameRate=" + frameRate +
                    ", sampleRate=" + sampleRate +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }

        public VideoConfig setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public VideoConfig setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public VideoConfig setFormat(int format) {
            this.format = format;
            return this;
        }

        public VideoConfig setLoop(boolean loop) {
            isLoop = loop;
            return this;
        }

        public VideoConfig setLiveStream(boolean liveStream) {
            isLive = liveStream;
            return this;
        }

        public VideoConfig setFrontCamera(boolean frontCamera) {
            isFrontCamera = frontCamera;
            return this;
        }

        public VideoConfig setType(int type) {
            this.type = type;
            return this;
        }

        public VideoConfig setWidth(int width) {
            this.width = width;
            return this;
        }

        public VideoConfig setHeight(int height) {
            this.height = height;
            return this;
        }

        public static VideoConfig newInstance() {
            return new VideoConfig();
        }
    }

    /**
     * Handed to the player through getStreamListener; a failed write is only logged, so that
     * packet is dropped and streaming goes on.
     */
    private final IPlayerListener streamListener = new IPlayerListener() {
        @Override
        public void onVideo(int type, int format, byte[] videoData, long timeMs, long timeStamp) {
            if (!write(type, videoData)) {
                Dbug.e(tag, "Write video failed");
            }
        }

        @Override
        public void onAudio(int type, int format, byte[] audioData, long timeMs, long timeStamp) {
            if (!write(type, audioData)) {
                Dbug.e(tag, "Write audio failed");
            }
        }

        @Override
        public void onStateChanged(int state) {
            Dbug.e(tag, "IPlayerListener onStateChanged:" + state);
            // State 5 tears the sink down through the subclass's destroy.
            if (state == 5) {
                destroy();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            Dbug.e(tag, "code=" + errorCode + ", message=" + message);
        }
    };

    /**
     * Given to the recorder. State 2 reports completion with the recorder's message, state 3
     * reports a stop, and other states are only logged.
     */
    final OnRecordListener onRecordListener = new OnRecordListener() {
        @Override
        public void onStateChanged(int state, final String message) {
            Dbug.e(tag, "state=" + state + ", " + message);
            switch (state) {
                case 2:
                    ClientContext.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read inside run, so clearing it before the posted
                            // task executes means no callback is made.
                            if (onStreamRecordListener != null) {
                                onStreamRecordListener.onCompletion(message);
                            }
                        }
                    });
                    break;
                case 3:
                    ClientContext.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onStreamRecordListener != null) {
                                onStreamRecordListener.onStop();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int code, String message) {
            Dbug.e(tag, "Code " + code + ", msg:" + message);
            dispatchError(message);
        }
    };

    /**
     * The application context is taken once here and shared by subclasses, for example to build
     * output paths.
     */
    AbsOutputStream(Stream stream) {
        this.stream = stream;
        this.mAppContext = MainApplication.getApplication();
    }

    public abstract void start();

    public IPlayerListener getStreamListener() {
        return streamListener;
    }

    public abstract boolean write(int type, byte[] data);

    public abstract boolean destroy();

    public abstract String getPath();

    /**
     * Passing null silences later callbacks, including tasks already posted that have not yet run.
     */
    public void setOnRecordStateListener(OnRecordStateListener listener) {
        onStreamRecordListener = listener;
    }

    void prepared() {
        ClientContext.post(new Runnable() {
            @Override
            public void run() {
                if (onStreamRecordListener != null) {
                    onStreamRecordListener.onPrepared();
                }
            }
        });
    }

    /**
     * Used both for setup failures in subclasses and for recorder errors, so listeners get one
     * error path.
     */
    void dispatchError(final String error) {
        ClientContext.post(new Runnable() {
            @Override
            public void run() {
                if (onStreamRecordListener != null) {
                    onStreamRecordListener.onError(error);
                }
            }
        });
    }
}
