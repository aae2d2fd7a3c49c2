/*
 * Checks that DeviceThumbHelper gets both video covers and a frame thumbnail from the device.
 * After connecting, device notices are routed to CommandBus as the service does, and only then are
 * covers requested for two videos and a frame thumbnail for one of them. The listener stores each
 * result under its device path, and any failure message fails the test.
 */
package com.lanvaria.normalwifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.BitmapFactory;

import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.thumb.OnRequestListener;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceThumbHelperTest extends StandInTest {
    /**
     * Keyed by path in arrival order; a repeated path overwrites, so size counts distinct files.
     */
    private final Map<String, byte[]> received = new LinkedHashMap<>();
    private final OnRequestListener<FileInfo> listener = new OnRequestListener<FileInfo>() {
        public void onStart() {
        }

        public void onCompleted(FileInfo item, byte[] data) {
            received.put(item.getPath(), data);
        }

        public void onFailure(String msg) {
            throw new AssertionError(msg);
        }
    };

    @Test
    public void getsVideoCoversAndFrameThumbnail() throws Exception {
        connect();
        // CommunicationService hands every device notice on to CommandBus
        ClientManager.getClient().registerNotifyListener(CommandBus.getInstance()::notify);
        List<FileInfo> videos = new ArrayList<>();
        for (int i = 0; i < 2; i++) videos.add(video(device.addVideo(0, 2)));
        // One cover per video is expected, two in all.
        DeviceThumbHelper.getInstance().requestVideoCoverThumb(new ArrayList<>(videos), listener);
        waitFor(() -> received.size() == 2);
        // The first video gets an offset of 1 before its frame is requested, and received is
        // cleared so the wait counts only that reply.
        videos.get(0).setOffset(1);
        received.clear();
        DeviceThumbHelper.getInstance().requestVideoFrameThumb(videos.get(0), listener);
        waitFor(() -> received.size() == 1);
        byte[] frame = received.get(videos.get(0).getPath());
        assertNotNull(frame);
        // The decoded frame must be 640 pixels wide.
        assertEquals(640, BitmapFactory.decodeByteArray(frame, 0, frame.length).getWidth());
    }

    private FileInfo video(File file) {
        FileInfo info = new FileInfo();
        // Uses the path as the device reports it, so it matches item.getPath() in the callbacks.
        info.setPath(devicePath(file));
        info.setVideo(true);
        return info;
    }
}
