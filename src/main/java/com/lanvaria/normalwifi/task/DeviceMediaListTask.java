/*
 * Queues HTTP GETs for device media lists on one background looper thread, so requests run one at
 * a time in posting order. Each body is read as UTF-8 text and handed back through
 * HandlerUtil.post with either the content or an error message. getInstance and quit share the
 * class lock, so a quit task is dropped and the next getInstance creates a new thread.
 */
package com.lanvaria.normalwifi.task;

import android.os.Handler;
import android.os.HandlerThread;

import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.HandlerUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the device's media lists (the path a FORWARD/BEHIND_MEDIA_FILES_LIST answer names, over
 * HTTP port 8080 of the connected device) one after another on its own thread. Results reach the
 * callback on the main thread. After quit, getInstance starts a new task.
 */
public class DeviceMediaListTask extends HandlerThread {
    /**
     * Guarded by the class lock in getInstance and quit.
     */
    private static DeviceMediaListTask instance;
    private final Handler mHandler;

    public interface OnResultCallback {
        void onFailure(String message);

        void onSuccess(String content);
    }

    private DeviceMediaListTask() {
        super("DeviceMediaListTask");
        // start must come first: getLooper waits until the started thread has prepared its looper,
        // and returns null for a thread that is not alive.
        start();
        mHandler = new Handler(getLooper());
    }

    public static synchronized DeviceMediaListTask getInstance() {
        if (instance == null) {
            instance = new DeviceMediaListTask();
        }
        return instance;
    }

    @Override
    public boolean quit() {
        synchronized (DeviceMediaListTask.class) {
            // Only the current instance is cleared, so quitting an older task does not drop a
            // newer one.
            if (instance == this) instance = null;
        }
        return super.quit();
    }

    public void requestMediaFiles(final String path, final OnResultCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String content = null, error = null;
                try {
                    content = fetch(AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, path));
                } catch (IOException e) {
                    // String.valueOf turns a null message into "null", so message is non-null and
                    // the failure branch is chosen.
                    error = String.valueOf(e.getMessage());
                }
                final String result = content, message = error;
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback must be non-null and runs on the thread HandlerUtil posts
                        // to.
                        if (message == null) callback.onSuccess(result);
                        else callback.onFailure(message);
                    }
                });
            }
        });
    }

    static String fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A 5 s connect timeout and a 10 s limit for each read.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200 becomes an IOException and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every exception path alike.
            conn.disconnect();
        }
    }
}
