/*
 * Moves the app's folder from the shared external storage root into the app-specific external
 * files directory. A context is registered through the static init, and getInstance lazily builds
 * the singleton, which fixes both paths and creates a five-thread pool. isNeedMoveFiles reports
 * whether the old folder still has content on Android Q and newer. moveDirectory validates the
 * paths and submits a MoveDirectoryThread, whose start, finish and error events reach the
 * OnMoveFileListener on the main thread. destroy shuts the pool down and clears the context, so
 * init must run again before getInstance.
 */
package com.lanvaria.normalwifi.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lanvaria.normalwifi.ui.MainApplication;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * 内部存储工具类
 * <p>
 * 该类只能在初始化后才能调用,初始化需要调用 {@link #init(Context)}.
 */
public class StorageHelper {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile StorageHelper instance;
    private String mOriginalPath;
    private String mTargetPath;
    /**
     * Held softly and statically; if the context is collected, getInstance throws as though init
     * had never run.
     */
    private static SoftReference<Context> mContextReference;
    private ExecutorService mExecutors;

    /**
     * Replaces only the reference; an existing instance keeps the paths computed from the context
     * it was built with.
     */
    public static void init(Context context) {
        mContextReference = new SoftReference<>(context);
    }

    public static boolean isInit(){
        return mContextReference != null && mContextReference.get() != null;
    }

    /**
     * Throws a RuntimeException when no live context is registered; otherwise builds the instance
     * under the class lock on first use.
     */
    public static StorageHelper getInstance() {
        if (mContextReference == null || mContextReference.get() == null) {
            throw new RuntimeException("You must call init method at first.");
        }

        if (instance == null) {
            synchronized (StorageHelper.class) {
                if (instance == null) {
                    instance = new StorageHelper(mContextReference.get());
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        Context context = null;
        if (mContextReference != null) {
            context = mContextReference.get();
        }
        return context;
    }

    /**
     * shutdown does not wait, so a move already submitted keeps running and may still post events
     * to its listener. After this, getInstance throws until init is called again.
     */
    public void destroy() {
        if (mExecutors != null) {
            if (!mExecutors.isShutdown()) {
                mExecutors.shutdown();
            }
            mExecutors = null;
        }
        if (mContextReference != null) {
            mContextReference.clear();
            mContextReference = null;
        }
        instance = null;
    }

    private StorageHelper(Context context) {

        if (context == null) {
            throw new RuntimeException("StorageHelp create failed.Because context is null.");
        }

        // The original path is the app-named folder on the external storage root; for example,
        // root /storage/emulated/0 and name App give /storage/emulated/0/App.
        mOriginalPath = Environment.getExternalStorageDirectory().getPath() + File.separator +
                MainApplication.getApplication().getAppName();
        // The target falls back to the original path when getExternalFilesDir returns null, and
        // moveDirectory() then reports ERR_PATH_NO_CHANGE.
        mTargetPath = mOriginalPath;

        File file = context.getExternalFilesDir(null);

        if (file != null) {
            mTargetPath = context.getExternalFilesDir(null).getPath() + File.separator +
                    MainApplication.getApplication().getAppName();
        }

        Dbug.d("zzc_Storage", "mOriginalPath : " + mOriginalPath + ",\n" +
                ",mTargetPath : " + mTargetPath);

        // Five worker threads, so up to five moves can run at once.
        mExecutors = Executors.newFixedThreadPool(5);
    }

    /**
     * @return true : 需要移动文件, false : 不需要移动文件
     */
    public boolean isNeedMoveFiles() {
        boolean hasFilesInOriginalPath = false;
        // Below API level Q this returns false whatever the folder holds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        File originalFile = new File(mOriginalPath);

        // An existing but empty folder is deleted here and false is returned. A missing path, a
        // plain file or a null listFiles result also gives false.
        if (originalFile.exists() && originalFile.isDirectory()) {
            File[] files = originalFile.listFiles();
            hasFilesInOriginalPath = files != null && files.length > 0;
            if (!hasFilesInOriginalPath) {
                boolean isDelete = originalFile.delete();
                Dbug.d("zzc_Storage", "delete empty dir : " + isDelete);
            }
        }
        return hasFilesInOriginalPath;
    }

    public void moveDirectory(OnMoveFileListener listener) {
        moveDirectory(mOriginalPath, mTargetPath, listener);
    }

    /**
     * 移动文件夹, 如果目标路径已经存在了同名文件夹, 该方法会删除文件夹然后再移动
     *
     * @param srcPath  被移动的文件路径 (文件夹)
     * @param dstPath  目标路径
     * @param listener 注册监听器接受移动消息
     */
    public void moveDirectory(String srcPath, String dstPath, OnMoveFileListener listener) {
        // Validation failures are reported synchronously on the caller's thread, unlike the
        // worker's events, which arrive later on the main thread.
        if (srcPath == null || dstPath == null) {
            if (listener != null) {
                listener.onMoveError(OnMoveFileListener.ERR_INVALID_ARGS, "invalid args.");
            }
            return;
        }
        if (srcPath.equals(dstPath)) {
            if (listener != null) {
                listener.onMoveError(OnMoveFileListener.ERR_PATH_NO_CHANGE, "The target path is the same as the src path.");
            }
            return;
        }
        File originalFile = new File(srcPath);
        if (!originalFile.exists()) {
            if (listener != null) {
                listener.onMoveError(OnMoveFileListener.ERR_SRC_PATH_NOT_EXIST, "src file is not exist.");
            }
            return;
        }

        // After destroy the pool is null, so the listener gets ERR_CREATE_THREAD instead of a
        // move.
        if (mExecutors != null && !mExecutors.isShutdown()) {
            mExecutors.submit(new MoveDirectoryThread(srcPath, dstPath, listener));
        }else {
            if (listener != null) {
                listener.onMoveError(OnMoveFileListener.ERR_CREATE_THREAD, "create thread failed.");
            }
        }
    }

    /**
     * Extends Thread but is only submitted to the executor as a Runnable, so run executes on a
     * pool thread.
     */
    private static class MoveDirectoryThread extends Thread {

        private final Handler mHandler;
        private String mOriginalPath;
        private String mTargetPath;
        private OnMoveFileListener mOnMoveFileListener;

        private MoveDirectoryThread(String originalPath, String targetPath, OnMoveFileListener listener) {
            // Bound to the main looper so every listener callback runs on the UI thread, whichever
            // pool thread does the move.
            mHandler = new Handler(Looper.getMainLooper());
            mOriginalPath = originalPath;
            mTargetPath = targetPath;
            mOnMoveFileListener = listener;
        }

        @Override
        public void run() {
            if (mOriginalPath != null && mTargetPath != null) {
                onStart(mOriginalPath, mTargetPath);

                // FileUtil.moveDirectory is tried first. Only when it returns false is an existing
                // target deleted and the tree moved with Commons IO, whose moveDirectory throws if
                // the destination already exists.
                if (!FileUtil.moveDirectory(mOriginalPath, mTargetPath)) {
                    try {
                        File file = new File(mTargetPath);
                        if (file.exists()) {
                            FileUtil.deleteFile(file);
                        }
                        FileUtils.moveDirectory(new File(mOriginalPath), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Returning here skips onFinish, so each started move ends with exactly
                        // one of finish or error.
                        onError(OnMoveFileListener.ERR_IO_EXCEPTION, "There are an exception : " + e.getMessage());
                        return;
                    }
                }
                onFinish(mTargetPath);

            } else {
                onError(OnMoveFileListener.ERR_INVALID_ARGS, "invalid args.");
            }
        }

        private void onStart(final String originalPath, final String targetPath) {
            callEvent(EVENT_START, 0, originalPath, targetPath);
        }

        private void onFinish(final String targetPath) {
            callEvent(EVENT_FINISH, 0, targetPath);
        }

        private void onError(int errCode, final String errorMsg) {
            callEvent(EVENT_ERROR, errCode, errorMsg);
        }

        private static final int EVENT_START = 1;
        private static final int EVENT_FINISH = 2;
        private static final int EVENT_ERROR = 3;

        /**
         * Event strings travel as varargs: start passes origin and target, finish passes the
         * target and error passes the message, matching the indexes read in the switch below.
         */
        private void callEvent(final int type,final int code, final String... message) {
            if (mOnMoveFileListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnMoveFileListener != null) {
                            switch (type) {
                                case EVENT_START:
                                    mOnMoveFileListener.onMoveStart(message[0], message[1]);
                                    break;
                                case EVENT_FINISH:
                                    mOnMoveFileListener.onMoveFinish(message[0]);
                                    break;
                                case EVENT_ERROR:
                                    mOnMoveFileListener.onMoveError(code, message[0]);
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }

    public interface OnMoveFileListener {
        void onMoveStart(String origin, String target);

        void onMoveFinish(String targetPath);

        void onMoveError(int errorCode, String errorMsg);

        /**
         * Error codes passed as errorCode to onMoveError. ERR_INVALID_ARGS can come from
         * moveDirectory's checks or from the worker.
         */
        public static final int ERR_INVALID_ARGS = 1;
        public static final int ERR_PATH_NO_CHANGE = 2;
        public static final int ERR_SRC_PATH_NOT_EXIST = 3;
        public static final int ERR_CREATE_THREAD = 4;
        public static final int ERR_IO_EXCEPTION = 5;
    }
}
