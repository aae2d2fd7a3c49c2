/*
 * Runs the phone-side recording and photo paths on a live front-camera stream in both formats and
 * checks the saved files: the JPEG stream is recorded to AVI, the H.264 stream to MP4, and either
 * one gives a decodable photo in the DCIM folder. openLive sets the format, connects and opens the
 * stream. record and assertPhoto attach a listener to that stream and wait for their result
 * callback.
 */
package com.lanvaria.normalwifi.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jieli.lib.dv.control.player.RealtimeStream;
import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.data.OnRecordStateListener;
import com.lanvaria.normalwifi.data.OnVideoCaptureListener;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.LiveStreamManager;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.VideoUtil;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LiveStreamTest extends StandInTest {

    @Before
    public void setUp() {
        // Resolution level 0 is the one each check expects back as 640 by 480.
        AppUtils.saveStreamResolutionLevel(0);
    }

    @Test
    public void recordsJpegStreamIntoAvi() throws Exception {
        byte[] avi = Files.readAllBytes(record(0).toPath());
        // ISO-8859-1 maps each byte to one char, so string indices are byte offsets.
        String text = new String(avi, StandardCharsets.ISO_8859_1);
        // The first "00dc" video chunk after "movi" holds one JPEG frame; its four-byte
        // little-endian size follows the tag, and the data starts eight bytes in.
        int chunk = text.indexOf("00dc", text.indexOf("movi"));
        assertTrue(chunk > 0);
        int size = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN).getInt(chunk + 4);
        Bitmap frame = BitmapFactory.decodeByteArray(avi, chunk + 8, size);
        assertEquals(640, frame.getWidth());
        assertEquals(480, frame.getHeight());
    }

    @Test
    public void recordsH264StreamIntoMp4() throws Exception {
        // Only the first frame is decoded, and its cropped size must match the requested 640 by
        // 480.
        Picture frame = FrameGrab.createFrameGrab(NIOUtils.readableChannel(record(1))).getNativeFrame();
        assertEquals(640, frame.getCroppedWidth());
        assertEquals(480, frame.getCroppedHeight());
    }

    @Test
    public void takesPhotoFromJpegStream() {
        assertPhoto(0);
    }

    @Test
    public void takesPhotoFromH264Stream() {
        assertPhoto(1);
    }

    /** Opens the front camera's live stream as the live view does. */
    private RealtimeStream openLive(int format) {
        // Format 0 gives the JPEG stream and 1 the H.264 one, as the callers pair them.
        PreferencesHelper.putIntValue("front_view_info", "live_v_format", format);
        connect();
        RealtimeStream stream = LiveStreamManager.getInstance(0);
        // Creation is asserted before the device is asked to send at the chosen size and 15 fps.
        assertTrue(stream.create(2229, ClientManager.getClient().getAddress()));
        stream.useDeviceTimestamp(true);
        int[] size = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        ClientManager.getClient().tryToOpenRTStream(0, AppUtils.getRtsFormat(), size[0], size[1], 15, null);
        return stream;
    }

    /** Records the live stream on the phone as VideoFragment.startLocalRecording does. */
    private File record(int format) {
        RealtimeStream stream = openLive(format);
        final AbsOutputStream recorder = LiveRecordManager.getInstance(stream);
        stream.registerStreamListener(recorder.getStreamListener());
        // One-element arrays let the anonymous listeners hand their results back to the waiting
        // code.
        final String[] completed = new String[1];
        recorder.setOnRecordStateListener(new OnRecordStateListener() {
            public void onPrepared() {
            }

            public void onCompletion(String path) {
                completed[0] = path;
            }

            public void onStop() {
            }

            public void onError(String message) {
                fail(message);
            }
        });
        recorder.start();
        // Recording continues until the file passes 100,000 bytes, so it holds real frames before
        // it is stopped.
        waitFor(() -> new File(recorder.getPath()).length() > 100_000);
        // Frames stop reaching the recorder before release, and the finished name arrives
        // afterwards through onCompletion, which the second wait picks up.
        stream.unregisterStreamListener(recorder.getStreamListener());
        LiveRecordManager.release();
        waitFor(() -> completed[0] != null);
        // The name from onCompletion is joined to DCIM_PATH, so it is relative to that folder.
        return new File(PathUtil.DCIM_PATH, completed[0]);
    }

    /** Takes a photo from the live stream as VideoFragment.savePhotoToLocal does. */
    private void assertPhoto(int format) {
        RealtimeStream stream = openLive(format);
        // The factory picks the capture type from the live format, so one helper covers both
        // streams.
        CaptureStream capture = OutputStreamFactory.createOutputStream(stream, VideoUtil.getLiveFormat(0));
        stream.registerStreamListener(capture.getStreamListener());
        final Bitmap[] thumb = new Bitmap[1];
        capture.setOnCaptureListener(new OnVideoCaptureListener() {
            public void onCompleted(Bitmap thumbnail) {
                thumb[0] = thumbnail;
            }

            public void onFailed() {
                fail("capture failed");
            }
        });
        capture.start();
        waitFor(() -> thumb[0] != null);
        File photo = new File(capture.getPath());
        // The photo must be saved directly in DCIM_PATH and must decode as an image.
        assertEquals(new File(PathUtil.DCIM_PATH), photo.getParentFile());
        assertNotNull(BitmapFactory.decodeFile(photo.getPath()));
    }
}
