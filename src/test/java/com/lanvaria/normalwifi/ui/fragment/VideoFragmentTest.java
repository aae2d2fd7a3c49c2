/*
 * Drives the live-view screen end to end under Robolectric, against the `device` from StandInTest.
 * Each test builds MainActivity and CommunicationService, connects, waits until the device
 * description arrives, presses Home's video button and waits for VideoFragment to fill the
 * container. Checks then read three places: the device's command log and counters, the data
 * sources the player was given in host.played, and files in the app's DCIM folder. The link works
 * on other threads, so every check goes through waitFor polling, while idle advances the paused
 * main looper so debounced clicks and timers fire. tearDown restores the static hasReadPixel flag
 * and closes the activity and service.
 */
package com.lanvaria.normalwifi.ui.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jieli.lib.dv.control.player.RealtimeStream;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.activity.GenericActivity;
import com.lanvaria.normalwifi.ui.activity.MainActivity;
import com.lanvaria.normalwifi.ui.activity.PlaybackActivity;
import com.lanvaria.normalwifi.ui.adapter.DeviceMediaThumbAdapter;
import com.lanvaria.normalwifi.ui.service.CommunicationService;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.LiveStreamManager;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;
import org.syrelio.imageloader.core.ImageLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The live view as Home's button opens it, against the device stand-in. */
public class VideoFragmentTest extends StandInTest {
    /**
     * The data source the player should open for the pushed stream in default mode; compared with
     * host.played both from the live view and from the playback screen.
     */
    private static final DataSource SDP = DataSource.toDataSource("tcp://127.0.0.1:6789");
    private ActivityController<MainActivity> main;
    private ServiceController<CommunicationService> service;
    private VideoFragment live;

    @After
    public void tearDown() {
        // Reset every time because recordsOnDeviceAndPhone sets this static to false, and it would
        // otherwise carry into later tests in the same process.
        MainApplication.hasReadPixel = true;
        if (main != null) main.close();
        if (service != null) service.destroy();
    }

    /** Connects as the app does and opens the live view with Home's button. */
    private void openLiveView() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        service = Robolectric.buildService(CommunicationService.class).create();
        connect();
        // A net mode of zero or more shows that the device description has been read; stream()
        // relies on it to pick its instance.
        waitFor(() -> MainApplication.getApplication().getDeviceDesc().getNetMode() >= 0);
        idle(500); // the device tab selected on access
        main.get().findViewById(R.id.go_to_video).performClick();
        // The fragment swap is posted, so the lookup on the next line is valid only after this
        // wait.
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoFragment);
        live = (VideoFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RealtimeStream stream() {
        // Picks the stream object by the current net mode, so tests that set net_mode on the
        // device get the matching instance; call it only after connecting.
        return LiveStreamManager.getInstance(MainApplication.getApplication().getDeviceDesc().getNetMode());
    }

    private View view(int id) {
        return live.requireView().findViewById(id);
    }

    /** Taps the control and lets its 100-400 ms debounce pass. */
    private void click(int id) {
        view(id).performClick();
        idle(500);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs the tasks that fall due in that window,
        // without real time passing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean sent(String command) {
        // Matches on prefix, so a bare command name accepts any arguments while a full line such
        // as "VIDEO_CTRL PUT 0 status=1" pins them too.
        return device.commands().stream().anyMatch(c -> c.startsWith(command));
    }

    /** The test's one file of that kind in the app's DCIM folder, or null. */
    private static File dcim(String extension) {
        // Matches the ending without regard to case; listFiles gives null when the folder does not
        // exist, and that case is handled on the next line.
        File[] files = new File(PathUtil.DCIM_PATH).listFiles((dir, name) -> name.toLowerCase().endsWith(extension));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The stand-in's front picture: a yellow square across the middle row. */
    private static boolean isFrontPicture(Bitmap frame) {
        for (int x = 0; x < frame.getWidth(); x++) {
            // Scans only the middle row; a pixel with strong red and green and weak blue passes,
            // e.g. (230, 220, 40) passes while (230, 220, 120) fails.
            int c = frame.getPixel(x, frame.getHeight() / 2);
            if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 80) return true;
        }
        return false;
    }

    private static View tile(RecyclerView strip, int position) {
        // The holder exists only after the RecyclerView has laid out that position, so the wait
        // keeps the next line from dereferencing null.
        waitFor(() -> strip.findViewHolderForAdapterPosition(position) != null);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The tile shows the video's first frame: the stand-in's dark field. */
    private static boolean isCover(View tile) {
        Drawable d = ((ImageView) tile.findViewById(R.id.item_image_iv)).getDrawable();
        if (!(d instanceof BitmapDrawable)) return false;
        // Samples only the top-left pixel and accepts each channel within 7 of its expected value.
        int c = ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
        return Math.abs(Color.red(c) - 0x20) < 8 && Math.abs(Color.green(c) - 0x30) < 8 && Math.abs(Color.blue(c) - 0x40) < 8;
    }

    private static Intent nextStarted() {
        // Each call removes and returns the next recorded start, so repeated calls see activities
        // in the order they were started.
        return shadowOf(MainApplication.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensLiveStreamAndClosesItOnPause() {
        openLiveView();
        // The method reference is evaluated on every poll, so it follows whichever stream the net
        // mode selects.
        waitFor(stream()::isReceiving);
        assertEquals(SDP, host.played.get(0));
        main.pause();
        // Pausing the host activity should make the fragment ask the device to close the stream
        // before receiving stops.
        waitFor(() -> sent("CLOSE_RT_STREAM"));
        assertFalse(stream().isReceiving());
    }

    @Test
    public void playsRtspUrlInRtspMode() {
        // Set before openLiveView so the fragment reads it on start; in this mode the player gets
        // the RTSP URL and no open command may be sent.
        PreferencesHelper.putBooleanValue(MainApplication.getApplication(), "rtsp_state", true);
        openLiveView();
        waitFor(() -> !host.played.isEmpty());
        assertEquals(DataSource.toDataSource(AppUtils.getRtspUrl()), host.played.get(0));
        assertFalse(sent("OPEN_RT_STREAM"));
    }

    @Test
    public void resolutionMenuAndCameraSwitchReopenTheStream() {
        device.update("VIDEO_PARAM", Map.of("w", "1280", "h", "720")); // two levels to choose from
        device.description().put("net_mode", "1"); // the device pushes each camera to its own port
        openLiveView();
        // The first request uses the 1280x720 level the device reported.
        waitFor(() -> sent("OPEN_RT_STREAM PUT 0 format=0&w=1280&h=720"));
        waitFor(stream()::isReceiving);
        click(R.id.adjust_rts_resolution);
        ((ViewGroup) shadowOf(MainApplication.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        waitFor(() -> sent("OPEN_RT_STREAM PUT 0 format=0&w=640&h=480"));
        waitFor(stream()::isReceiving);
        click(R.id.switch_camera_btn);
        // With net_mode 1, switching camera sends the pull-stream command, and afterwards the
        // setting info must hold camera type 1.
        waitFor(() -> sent("OPEN_PULL_RT_STREAM"));
        waitFor(stream()::isReceiving);
        assertEquals(1, MainApplication.getApplication().getDeviceSettingInfo().getCameraType());
    }

    @Test
    public void takesPhotoOnDeviceAndFromStream() throws Exception {
        openLiveView();
        waitFor(stream()::isReceiving);
        click(R.id.take_photo_control);
        waitFor(() -> sent("PHOTO_CTRL"));
        waitFor(() -> view(R.id.gesture_thum).getVisibility() == View.VISIBLE); // the preview, once the photo is saved
        // The saved picture must show the yellow square, so it holds real frame content and not an
        // empty bitmap.
        assertTrue(isFrontPicture(BitmapFactory.decodeFile(dcim(".jpg").getPath())));
    }

    @Test
    public void recordsOnDeviceAndPhone() throws Exception {
        MainApplication.hasReadPixel = false; // the renderer's read-back was too slow: record the stream itself
        openLiveView();
        waitFor(stream()::isReceiving);
        click(R.id.record_control);
        // Both the command and the on-screen record flag must hold in the same poll.
        waitFor(() -> sent("VIDEO_CTRL PUT 0 status=1") && view(R.id.record_flag).getVisibility() == View.VISIBLE);
        // Three seconds of looper time should move the timer text to 00:03.
        idle(3000);
        assertEquals("00:03", ((TextView) view(R.id.tvRecTime)).getText().toString());
        click(R.id.cyc_save_video);
        // Waits until the phone-side AVI is larger than 100,000 bytes before reading frame data
        // from it.
        waitFor(() -> sent("VIDEO_CYC_SAVEFILE") && dcim(".avi") != null && dcim(".avi").length() > 100_000);
        click(R.id.record_control);
        waitFor(() -> sent("VIDEO_CTRL PUT 0 status=0"));
        byte[] avi = Files.readAllBytes(dcim(".avi").toPath());
        String text = new String(avi, StandardCharsets.ISO_8859_1);
        // Finds the first "00dc" chunk after "movi"; ISO-8859-1 maps each byte to one char, so
        // string indices equal byte offsets.
        int chunk = text.indexOf("00dc", text.indexOf("movi"));
        // The four bytes after the chunk id are its little-endian length, and the data follows
        // them: if "00dc" sits at offset 1000, the size comes from 1004-1007 and decoding starts
        // at 1008.
        int size = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN).getInt(chunk + 4);
        assertTrue(isFrontPicture(BitmapFactory.decodeByteArray(avi, chunk + 8, size)));
    }

    @Test
    public void intercomSendsMicrophoneAndProjectionReachesDevice() throws Exception {
        openLiveView();
        waitFor(stream()::isReceiving);
        click(R.id.voice_control);
        // Turning on the intercom should get microphone audio to the device.
        waitFor(() -> device.talkBytes() > 0);
        click(R.id.projection_control);
        // The request must carry 480x272 at 30 fps, the same size checked on the received frame
        // below.
        waitFor(() -> sent("NET_SCR PUT 0 status=1&w=480&h=272&fps=30"));
        waitFor(() -> view(R.id.projection_flag).getVisibility() == View.VISIBLE);
        idle(500); // the phone's camera hands its frames on
        // Requiring more than one frame shows that frames keep arriving.
        waitFor(() -> device.projectedFrames() > 1);
        Bitmap frame = BitmapFactory.decodeByteArray(device.lastProjectedFrame(), 0, device.lastProjectedFrame().length);
        assertEquals(480, frame.getWidth());
        assertEquals(272, frame.getHeight());
        click(R.id.projection_control);
        waitFor(() -> sent("NET_SCR PUT 0 status=0") && view(R.id.projection_flag).getVisibility() == View.GONE);
        // Real sleeps rather than looper time, because frames travel on other threads; the count
        // taken after the first sleep must not grow during the second.
        Thread.sleep(200); // frames already on their way
        long frames = device.projectedFrames();
        idle(500);
        Thread.sleep(200);
        assertEquals(frames, device.projectedFrames());
    }

    @Test
    public void mediaStripShowsNewestFilesWithCoversAndOpensThem() throws Exception {
        // A video and then a photo are added to the device; the strip must list the photo first.
        device.addVideo(0, 2);
        File photo = device.addPhoto(0);
        openLiveView();
        RecyclerView strip = (RecyclerView) view(R.id.video_device_media);
        waitFor(() -> strip.getAdapter().getItemCount() == 3); // the photo, the video, the gallery tile
        assertEquals(photo.getName(), ((FileInfo) ((DeviceMediaThumbAdapter) strip.getAdapter()).getItem(0)).getName());
        // Tile 1 is the video, and its cover loads asynchronously.
        waitFor(() -> isCover(tile(strip, 1)));
        tile(strip, 1).performClick();
        Intent playback = nextStarted();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertTrue(((FileInfo) playback.getParcelableExtra("file_info")).isVideo());
        // The photo tile (0) and the trailing gallery tile (2) must both open GenericActivity with
        // the same fragment tag.
        for (int i : new int[]{0, 2}) {
            tile(strip, i).performClick();
            Intent photos = nextStarted();
            assertEquals(GenericActivity.class.getName(), photos.getComponent().getClassName());
            assertEquals(6, photos.getIntExtra("key_fragment_tag", 0));
        }
    }

    @Test
    public void fullscreenOpensPlaybackLivePreview() {
        openLiveView();
        waitFor(stream()::isReceiving);
        click(R.id.rts_fullscreen);
        // This intent is used below to build PlaybackActivity directly.
        Intent intent = nextStarted();
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
        // The live view must release the stream first, so the receiving seen afterwards comes from
        // PlaybackActivity.
        main.pause();
        waitFor(() -> !stream().isReceiving());
        // Cleared so that index 0 below is the playback screen's own open.
        host.played.clear();
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        waitFor(stream()::isReceiving);
        assertEquals(SDP, host.played.get(0));
        // Closing playback must stop the stream as well.
        playback.close();
        waitFor(() -> !stream().isReceiving());
    }
}
