package com.lanvaria.normalwifi.task;

import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.HandlerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the device description file (HTTP port 8080, /dev_desc.txt, from the address the client
 * was created with) into the app's cache folder. The result goes to the callback on the main
 * thread; the callback is read only then, so it may be set after start.
 */
public class DeviceDescription extends Thread {
    private volatile OnResultCallback mCallback;

    public interface OnResultCallback {
        void onFailure(String message);

        void onResponse(String filePath);
    }

    public DeviceDescription() {
        super("DeviceDescription");
    }

    public void setOnResultCallback(OnResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void run() {
        final File file = new File(MainApplication.getApplication().getCacheDir(), "dev_desc.txt");
        String error = null;
        try {
            String txt = DeviceMediaListTask.fetch(AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, "/dev_desc.txt"));
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(txt.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        }
        final String message = error;
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) return;
                if (message == null) mCallback.onResponse(file.getPath());
                else mCallback.onFailure(message);
            }
        });
    }
}
