package com.lanvaria.normalwifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.device.record.DeviceRecording;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.adapter.CoverAdapter;
import com.lanvaria.normalwifi.ui.service.CommunicationService;
import com.lanvaria.normalwifi.ui.widget.PlaybackSeekbar;
import com.lanvaria.normalwifi.ui.widget.coverflow.RecyclerCoverFlow;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.json.JSonManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.syrelio.imageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** PlaybackActivity's device videos, the app connected through CommunicationService to the stand-in. */
public class PlaybackActivityTest extends StandInTest {
    private final List<File> videos = new ArrayList<>();
    private ServiceController<CommunicationService> service;
    private ActivityController<PlaybackActivity> page;

    @After
    public void closeApp() {
        // The page goes through its full lifecycle before the service it talks to is destroyed.
        if (page != null) page.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    @Test
    public void browsesVideosInPagesWithCoversAndFrames() throws Exception {
        // A photo alongside the videos, so that the photo list sent to the gallery has an entry.
        File photo = device.addPhoto(0);
        PlaybackActivity a = open(11, null); // the full-screen button: live preview
        a.findViewById(R.id.left_bar_browse_photo_btn).performClick();
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(GenericActivity.class.getName(), photos.getComponent().getClassName());
        // Tag 6 opens the device photo gallery in GenericActivity, and the photo paths go in the
        // "video_list" entry of the bundle.
        assertEquals(6, photos.getIntExtra("key_fragment_tag", 0));
        assertTrue(photos.getBundleExtra("key_data").getString("video_list").contains(devicePath(photo)));
        ActivityController<GenericActivity> gallery = Robolectric.buildActivity(GenericActivity.class, photos).setup();
        await(() -> gallery.get().getSupportFragmentManager().findFragmentByTag("DevicePhotoFragment") != null);
        gallery.pause().stop().destroy();

        seekbar().getChildAt(1).performClick(); // the mode button: browse
        // Switching to browse mode fills the carousel, so the test waits for the first cover.
        await(() -> cover(0) != null);
        // Eleven videos and a page size of ten: the first ten, newest first, are listed and their
        // covers cached.
        for (int i = 0; i < 10; i++) {
            assertEquals(devicePath(videos.get(i)), adapter().getItem(i).getPath());
            assertTrue(ImageLoader.getInstance().isCached(adapter().getItem(i).generateKey()));
        }
        seekbar().onProgressChanged(bar(), 9, true); // the bar dragged to the last cover: the next page
        // Reaching the end of the bar loads the next page, which holds only the eleventh video.
        await(() -> adapter().getItemCount() == 11);

        // Five moves of -40 px each, a 200 px drag to the left, after which the carousel settles
        // on some cover.
        drag(carousel(), -40); // dragging the covers turns the bar to the chosen file's seconds
        await(() -> carousel().getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        int selected = carousel().getSelectedPos();
        // Setting the bar to 1 s and ending the touch asks the device for one frame of the
        // selected file at that offset.
        bar().setProgress(1);
        seekbar().onStopTrackingTouch(bar());
        await(() -> cover(selected) != null && cover(selected).getBitmap().getWidth() == 320); // half the frame
        // The path is sent with "/" encoded as "%2F", with offset 1, a 1000 interval and one
        // frame.
        assertTrue(device.commands().contains("THUMBNAILS PUT 0 path=" + devicePath(videos.get(selected)).replace("/", "%2F")
                + "&offset=1&interval=1000&num=1"));
    }

    @Test
    public void playsFileFromBarOffsetAfterStoppingDeviceRecording() throws Exception {
        // Three videos, with the page opened on the one at index 1.
        PlaybackActivity a = open(3, 1); // a video of the live view's strip
        device.update("VIDEO_CTRL", Collections.singletonMap("status", "1"));
        await(DeviceRecording.INSTANCE::isRecording);
        bar().setProgress(1);
        seekbar().onStopTrackingTouch(bar());
        // Clicking the cover at position 1 with the bar at 1 s asks to confirm stopping the
        // recording first.
        carousel().findViewHolderForAdapterPosition(1).itemView.performClick();
        clickDialog("Stop_local_recording", R.id.notify_dialog_positive_btn);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Confirming the dialog sent status 0 to the device before the player started.
        assertEquals("0", device.settings("VIDEO_CTRL").get("status"));

        Intent play = shadowOf(a).getNextStartedActivity();
        // The player gets the file and the bar's offset of 1 s.
        FileInfo file = play.getParcelableExtra("file_info");
        assertEquals(devicePath(videos.get(1)), file.getPath());
        assertEquals(1, file.getOffset());
        ActivityController<PlaybackDialogActivity> player = Robolectric.buildActivity(PlaybackDialogActivity.class, play).setup();
        // The player's screen is the first child of its content view, and a bitmap appears on it
        // once frames arrive.
        ImageView screen = (ImageView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        await(() -> screen.getDrawable() instanceof BitmapDrawable);
        // Playback was requested on the device for the same path and offset.
        assertTrue(device.commands().contains("TIME_AXIS_PLAY PUT 0 path=" + devicePath(videos.get(1)).replace("/", "%2F") + "&offset=1"));
        player.destroy();
    }

    @Test
    public void downloadsFileIntoDcim() throws Exception {
        open(3, 0);
        // A long click on the first cover downloads it; the test waits until the dialog tagged
        // "DownloadDialog" is gone.
        carousel().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        await(() -> page.get().getSupportFragmentManager().findFragmentByTag("DownloadDialog") == null);
        File[] saved = new File(PathUtil.DCIM_PATH).listFiles();
        assertEquals(1, saved.length);
        List<ByteBuffer> frames = frames(videos.get(0));
        assertEquals(30, frames.size());
        assertEquals(frames, frames(saved[0]));
    }

    @Test
    public void locksUnlocksAndDeletesFiles() throws Exception {
        File photo = device.addPhoto(0);
        PlaybackActivity a = open(3, 0);
        // The lock button toggles: the first pass gives type 2 (locked), the second type 1
        // (unlocked), in the adapter and on the device alike.
        for (int type : new int[]{2, 1}) {
            a.findViewById(R.id.left_bar_lock_btn).performClick();
            clickDialog("operation_dialog", R.id.notify_dialog_positive_btn);
            await(() -> adapter().getItem(0).getType() == type);
            assertEquals(type, deviceType(videos.get(0)));
        }
        a.findViewById(R.id.left_bar_delete_file_btn).performClick(); // "delete all" ticked, then cancelled
        // Ticking the box and then cancelling deletes nothing; the next delete, with the box
        // unticked, removes only the selected file.
        clickDialog("Delete_File_Dialog", R.id.notify_dialog_check_box, R.id.notify_dialog_negative_btn);
        a.findViewById(R.id.left_bar_delete_file_btn).performClick();
        clickDialog("Delete_File_Dialog", R.id.notify_dialog_positive_btn);
        await(() -> adapter().getItemCount() == 2);
        assertEquals(devicePath(videos.get(1)), adapter().getItem(0).getPath());
        assertEquals(0, deviceType(videos.get(0)));
        // The app's file list keeps the photo and the two remaining videos.
        assertEquals(Arrays.asList(devicePath(photo), devicePath(videos.get(1)), devicePath(videos.get(2))),
                JSonManager.getInstance().getInfoList().stream().map(FileInfo::getPath).collect(Collectors.toList()));

        a.findViewById(R.id.left_bar_delete_file_btn).performClick();
        // With the box ticked, confirming deletes every video on the page but leaves the photo.
        clickDialog("Delete_File_Dialog", R.id.notify_dialog_check_box, R.id.notify_dialog_positive_btn);
        await(() -> adapter().getItemCount() == 0);
        assertFalse(videos.get(1).exists() || videos.get(2).exists());
        assertTrue(photo.exists());
    }

    @Test
    public void putsVideoFinishedOnDeviceByDateAndDeletesIt() throws Exception {
        PlaybackActivity a = open(3, 0);
        // No modification time is set here, so it is the newest file and must come first.
        File recorded = device.addVideo(0, 2); // newer than the three
        // The new file reaches the open page without reopening it.
        await(() -> adapter().getItemCount() == 4);
        assertEquals(devicePath(recorded), adapter().getItem(0).getPath());
        a.findViewById(R.id.left_bar_delete_file_btn).performClick();
        // Deletes the selected file, the new one at position 0, and the original three remain in
        // order.
        clickDialog("Delete_File_Dialog", R.id.notify_dialog_positive_btn);
        await(() -> adapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) assertEquals(devicePath(videos.get(i)), adapter().getItem(i).getPath());
    }

    @Test
    public void refusedScreenCaptureReopensThePreview() throws Exception {
        PlaybackActivity a = open(3, null);
        // Opening the page starts the live stream once.
        await(() -> sentCount("OPEN_RT_STREAM") == 1);
        a.findViewById(R.id.left_bar_projection_btn).performClick();
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // Pausing before the result is delivered matches the lifecycle of a system screen on top,
        // so resume() runs after the refusal as it does on a device.
        page.pause();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        page.resume();
        // After the refused capture the page opens the stream again.
        await(() -> sentCount("OPEN_RT_STREAM") == 2);
    }

    @Test
    public void followsSdCardOutInAndFormat() throws Exception {
        PlaybackActivity a = open(3, null);
        device.update("SD_STATUS", Collections.singletonMap("online", "0"));
        // With the card out the list empties and the seekbar hides; with it back the three videos
        // return and the bar shows.
        await(() -> adapter().getItemCount() == 0 && seekbar().getVisibility() != View.VISIBLE);
        device.update("SD_STATUS", Collections.singletonMap("online", "1"));
        await(() -> adapter().getItemCount() == 3 && seekbar().getVisibility() == View.VISIBLE);

        seekbar().getChildAt(1).performClick(); // browse
        device.notifyApp("FORMAT", Collections.emptyMap());
        // A format notice from the device closes the page while it is browsing.
        await(a::isFinishing);
    }

    /**
     * Puts that many videos a minute apart on the stand-in's SD card, connects the app, and opens the page as
     * VideoFragment does: for the video at that index, or with none for the live view.
     */
    private PlaybackActivity open(int count, Integer video) throws Exception {
        long now = System.currentTimeMillis();
        // i = 0 is dated a minute ago and i = 2 three minutes ago, so index order is newest first.
        for (int i = 0; i < count; i++) {
            File f = device.addVideo(0, 2);
            assertTrue(f.setLastModified(now - 60000L * (i + 1)));
            videos.add(f); // newest first
        }
        ClientManager.release(); // a client with no listeners from earlier tests, as at the app's start
        service = Robolectric.buildService(CommunicationService.class).create();
        connect();
        // Waits until the app reports a connection, so the page sees a connected device on start.
        waitFor(() -> MainApplication.getApplication().isConnectDevSuccess);
        Intent intent = new Intent(MainApplication.getApplication(), PlaybackActivity.class);
        if (video != null) {
            // Only the path is set, enough for the page to pick the matching file.
            FileInfo info = new FileInfo();
            info.setPath(devicePath(videos.get(video)));
            intent.putExtra("file_info", info);
        }
        page = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        // One page holds at most ten covers, so 3 videos wait for 3 and 11 wait for 10.
        int shown = Math.min(count, 10);
        // The last shown cover being cached means the whole first page has loaded.
        await(() -> adapter().getItemCount() == shown
                && ImageLoader.getInstance().isCached(adapter().getItem(shown - 1).generateKey()));
        return page.get();
    }

    private RecyclerCoverFlow carousel() {
        return page.get().findViewById(R.id.carousel);
    }

    private CoverAdapter adapter() {
        return (CoverAdapter) carousel().getAdapter();
    }

    private PlaybackSeekbar seekbar() {
        return page.get().findViewById(R.id.time_seekbar);
    }

    private SeekBar bar() {
        // The PlaybackSeekbar's first child is the SeekBar itself; child 1 is the mode button
        // clicked in the tests.
        return (SeekBar) seekbar().getChildAt(0);
    }

    /** The picture the cover at that position shows, or null while it shows none. */
    private BitmapDrawable cover(int position) {
        // A position not laid out has no holder, so that case returns null.
        RecyclerView.ViewHolder holder = carousel().findViewHolderForAdapterPosition(position);
        if (holder == null) return null;
        ImageView img = holder.itemView.findViewById(R.id.cover_image);
        return img.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) img.getDrawable() : null;
    }

    /** Clicks those views of the dialog shown under that tag, the last one a button that closes it. */
    private void clickDialog(String tag, int... viewIds) {
        FragmentManager fm = page.get().getSupportFragmentManager();
        // Dialogs are shown by posted work, so the test waits until the fragment has a view before
        // clicking.
        await(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        Fragment dialog = fm.findFragmentByTag(tag);
        for (int id : viewIds) dialog.getView().findViewById(id).performClick();
        // Done once the tag no longer maps to this instance, whether the dialog was dismissed or
        // replaced.
        await(() -> fm.findFragmentByTag(tag) != dialog);
    }

    private long sentCount(String topic) {
        // Adding the space matches the topic exactly, so a topic that merely starts with the same
        // letters is not counted.
        return device.commands().stream().filter(c -> c.startsWith(topic + " ")).count();
    }

    /** The file's type in the stand-in's media list (1 unlocked, 2 locked), 0 when it is not there. */
    private int deviceType(File video) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8080/media_list_0.json").openStream()) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("file_list");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("path").equals(devicePath(video))) return list.getJSONObject(i).getInt("type");
            }
        }
        return 0;
    }

    /** The video frames (00dc chunks) of an AVI file. */
    private static List<ByteBuffer> frames(File avi) throws Exception {
        byte[] b = Files.readAllBytes(avi.toPath());
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets into b.
        String s = new String(b, StandardCharsets.ISO_8859_1);
        List<ByteBuffer> out = new ArrayList<>();
        // Starts after the "movi" list id and stops at the first chunk that is not "00dc".
        for (int i = s.indexOf("movi") + 4; s.startsWith("00dc", i); ) {
            // Each chunk is a 4-byte id, a 4-byte little-endian size, then the data.
            int n = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(i + 4);
            out.add(ByteBuffer.wrap(b, i + 8, n));
            // Chunk data is padded to an even length, so n = 1001 moves i forward by 8 + 1001 + 1
            // = 1010.
            i += 8 + n + (n & 1);
        }
        return out;
    }

    private static void drag(View v, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // A press at the centre, five moves 10 ms apart each dx further, then a release at the
        // last point 60 ms after the press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx * 5, y, 0));
    }

    /** Like waitFor, with the main looper's clock running, so delayed work runs too. */
    private static void await(BooleanSupplier done) {
        waitFor(() -> {
            // Each poll moves the main looper 50 ms forward, so delayed posts and animations make
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }
}
