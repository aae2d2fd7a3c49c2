package com.lanvaria.normalwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.bean.DateBean;
import com.lanvaria.normalwifi.ui.activity.GenericActivity;
import com.lanvaria.normalwifi.ui.activity.MainActivity;
import com.lanvaria.normalwifi.ui.adapter.AlbumAdapter;
import com.lanvaria.normalwifi.ui.adapter.DateSectionAdapter;
import com.lanvaria.normalwifi.ui.widget.media.IjkVideoView;
import com.lanvaria.normalwifi.ui.service.CommunicationService;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.json.JSonManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The Gallery tab (ContainerFragment's pages) and the viewer and player it opens. */
public class GalleryTest extends StandInTest {
    /**
     * Null until the first page() or openGallery call; tests write their files before that, so the
     * files exist when the tab first loads.
     */
    private MainActivity main;

    @Test
    public void listsNewestFirstByDay() throws Exception {
        // Times are chosen so days and the order within a day can be checked: c at 11:00 must come
        // before b at 09:00 on the same day.
        localFile("a.jpg", "2024-01-01T10:00");
        localFile("b.jpg", "2024-01-02T09:00");
        localFile("c.jpg", "2024-01-02T11:00");
        localFile("v.mp4", "2024-01-03T11:00");
        // The photo page leaves out the mp4 and lists days newest first; the video page holds only
        // the mp4.
        assertEquals("[2024-01-02 c.jpg b.jpg, 2024-01-01 a.jpg]", shown(page(0)));
        assertEquals("[2024-01-03 v.mp4]", shown(page(1)));
    }

    @Test
    public void showsEmptyViewWithoutFiles() {
        openGallery();
        waitFor(() -> page(0).findViewById(R.id.view_empty).isShown());
    }

    @Test
    public void deletesChosenFilesInEditMode() throws Exception {
        File a = localFile("a.jpg", "2024-01-01T10:00");
        File b = localFile("b.jpg", "2024-01-02T10:00");
        View photos = page(0);
        // toolbar_action enters edit mode, in which a click selects an item instead of opening it.
        main.findViewById(R.id.toolbar_action).performClick();
        idle();
        // Day 0 is the newest day, 2024-01-02, so the selected file is b.jpg.
        item(photos, 0, 0).performClick();
        assertEquals("Selected: 1", text(main.findViewById(R.id.toolbar_title)));
        main.findViewById(R.id.pop_bottom_bar_delete).performClick();
        idle();
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals("[2024-01-01 a.jpg]", shown(photos));
        // Host's media store must be told of the removed path as well as the file being gone from
        // disk.
        assertTrue(host.media.deleted.contains(b.getPath()));
    }

    @Test
    public void deletesAllAcrossUnloadedDays() throws Exception {
        // Files 0 and 1 fall on January 1 and the other 18 on January 2, at minutes 0 to 19.
        for (int i = 0; i < 20; i++) localFile("p" + i + ".jpg", String.format("2024-01-0%dT10:%02d", i < 2 ? 1 : 2, i));
        View photos = page(0);
        // Only 18 files are loaded, matching January 2's count, so January 1's two are not loaded
        // when everything is selected.
        assertEquals(18, loaded(photos));
        main.findViewById(R.id.toolbar_action).performClick();
        // In edit mode the navigation button selects all, and the delete must reach the unloaded
        // files too, leaving DCIM empty.
        main.findViewById(R.id.toolbar_navigation).performClick();
        main.findViewById(R.id.pop_bottom_bar_delete).performClick();
        idle();
        assertEquals(0, new File(PathUtil.DCIM_PATH).list().length);
        assertTrue(photos.findViewById(R.id.view_empty).isShown());
        assertFalse(main.findViewById(R.id.edit_mode_bar).isShown());
    }

    @Test
    public void switchingPageLeavesEditMode() throws Exception {
        localFile("a.jpg", "2024-01-01T10:00");
        page(0);
        main.findViewById(R.id.toolbar_action).performClick();
        assertTrue(main.findViewById(R.id.edit_mode_bar).isShown());
        ((ViewPager) main.findViewById(R.id.container_view_pager)).setCurrentItem(1);
        idle();
        assertFalse(main.findViewById(R.id.edit_mode_bar).isShown());
        assertTrue(main.findViewById(R.id.bottombar).isShown());
    }

    @Test
    public void opensPhotoInViewerAtItsPosition() throws Exception {
        localFile("a.jpg", "2024-01-01T10:00");
        localFile("b.jpg", "2024-01-02T10:00");
        // Day row 1 is the older day, so this opens a.jpg, which is second of two in the viewer's
        // newest-first order.
        item(page(0), 1, 0).performClick();
        // 7 is the fragment tag the gallery puts in the intent for the photo viewer.
        GenericActivity viewer = startedGeneric(7).get();
        idle();
        assertEquals("2 / 2", text(viewer.findViewById(R.id.photo_view_counter)));
        assertEquals("a.jpg", text(viewer.findViewById(R.id.toolbar_title)));
    }

    @Test
    public void playsPausesAndSeeksVideo() throws Exception {
        localFile("v.mp4", "2024-01-01T10:00");
        item(page(1), 0, 0).performClick();
        // The controller is kept so the activity can be paused and resumed below.
        ActivityController<GenericActivity> controller = startedGeneric(8);
        GenericActivity player = controller.get();
        idle();
        IjkVideoView video = player.findViewById(R.id.video_player_media);
        assertTrue(video.isPlaying());
        assertEquals("v.mp4", text(player.findViewById(R.id.tv_title)));
        // After the pause button, an activity pause and resume must not restart playback.
        player.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(video.isPlaying());
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        assertFalse(video.isPlaying());
        SeekBar bar = player.findViewById(R.id.sb_seek_bar);
        assertEquals(60, bar.getMax());
        // The seek bar counts seconds: progress 30 moves the player to 30000 ms and the clock
        // reads 00:30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        idle();
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("00:30", text(player.findViewById(R.id.tv_current_time)));
        // From 40 s, a leftward drag of a quarter of the screen width starting just left of centre
        // must bring the position back to 20 s.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
        idle();
        View screen = player.getSupportFragmentManager().getFragments().get(0).getView();
        int half = AppUtils.getScreenWidth(player) / 2;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half - 1, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, half - 1 - half / 2, 100, 0));
        idle();
        assertEquals(20000, video.getCurrentPosition());
    }

    @Test
    public void saysWhenVideoCannotBePlayed() throws Exception {
        File v = localFile("v.mp4", "2024-01-01T10:00");
        // Robolectric's media player throws for this data source, so the player must toast the
        // unsupported-media message and finish.
        ShadowMediaPlayer.addException(DataSource.toDataSource(v.getPath()), new IOException("unplayable"));
        item(page(1), 0, 0).performClick();
        GenericActivity player = startedGeneric(8).get();
        idle();
        assertEquals(player.getString(R.string.player_not_support_media), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void downloadsAndDeletesDevicePhotos() throws Exception {
        File photo = device.addPhoto(0);
        // The service is created before connecting so the client's traffic has its handler running
        // during the test.
        ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class).create();
        connect();
        GenericActivity gallery = devicePhotos(1).get();
        View photos = gallery.findViewById(R.id.generic_fragment_layout);
        gallery.findViewById(R.id.toolbar_action).performClick();
        idle();
        item(photos, 0, 0).performClick();
        gallery.findViewById(R.id.pop_bottom_bar_download).performClick();
        File saved = new File(PathUtil.DCIM_PATH, photo.getName());
        // Done when the copy matches the device file's length and the edit bar is hidden, which
        // shows the screen left edit mode after the download.
        waitFor(() -> saved.length() == photo.length() && !gallery.findViewById(R.id.dev_photo_bottom_bar).isShown());
        gallery.findViewById(R.id.toolbar_action).performClick();
        idle();
        item(photos, 0, 0).performClick();
        gallery.findViewById(R.id.pop_bottom_bar_delete).performClick();
        waitFor(() -> !photo.exists() && gallery.findViewById(R.id.view_empty).isShown());
        service.destroy();
    }

    @Test
    public void deletesDevicePhotosAcrossPages() throws Exception {
        // Two photos on January 1 and 18 on January 2, each with its own minute.
        for (int i = 0; i < 20; i++) device.addPhoto(0).setLastModified(day(i < 2 ? 1 : 2, i));
        ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class).create();
        connect();
        ActivityController<GenericActivity> first = devicePhotos(20);
        View photos = first.get().findViewById(R.id.generic_fragment_layout);
        // 18 load; after two of them are deleted, the next page brings the other two
        first.get().findViewById(R.id.toolbar_action).performClick();
        idle();
        item(photos, 0, 0).performClick();
        item(photos, 0, 1).performClick();
        first.get().findViewById(R.id.pop_bottom_bar_delete).performClick();
        // After deleting two of the 18 loaded, 16 remain until the pull below brings the next
        // page.
        waitFor(() -> loaded(photos) == 16);
        pull(photos);
        assertEquals(18, loaded(photos));
        // a download that ends after the screen is left
        first.get().findViewById(R.id.toolbar_action).performClick();
        idle();
        item(photos, 0, 0).performClick();
        first.get().findViewById(R.id.pop_bottom_bar_download).performClick();
        // The screen is destroyed while the download runs; the media-store insert must still
        // arrive.
        first.pause().stop().destroy();
        waitFor(() -> host.media.inserted.size() == 1);
        // select all and delete, with two photos on a day not yet loaded
        for (int i = 0; i < 2; i++) device.addPhoto(0).setLastModified(day(3, i));
        GenericActivity second = devicePhotos(20).get();
        second.findViewById(R.id.toolbar_action).performClick();
        second.findViewById(R.id.toolbar_navigation).performClick();
        second.findViewById(R.id.pop_bottom_bar_delete).performClick();
        waitFor(() -> second.findViewById(R.id.view_empty).isShown() && !second.findViewById(R.id.dev_photo_bottom_bar).isShown());
        assertEquals(0, new File(sd, "front").list().length);
        service.destroy();
    }

    /** The device's photo gallery, opened once the media list holds that many photos. */
    private ActivityController<GenericActivity> devicePhotos(int count) {
        // The media list is reset from an empty list first, so the wait counts only what the new
        // request brings.
        JSonManager.convertJson(new ArrayList<>());
        ClientManager.getClient().tryToRequestMediaFiles(0, null);
        waitFor(() -> JSonManager.getInstance().getPictureInfoList().size() == count);
        Bundle data = new Bundle();
        data.putString("video_list", JSonManager.getInstance().getVideosDescription());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class)
                .putExtra("key_fragment_tag", 6).putExtra("key_data", data);
        ActivityController<GenericActivity> controller = Robolectric.buildActivity(GenericActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Uses the same local time zone as localFile, so the gallery groups files by the intended
     * local date.
     */
    private static long day(int day, int minute) {
        return LocalDateTime.of(2024, 1, day, 10, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** How many files the page has loaded. */
    private static int loaded(View page) {
        // Counts items in the adapter's day data, not in views, so files loaded but off screen are
        // included.
        int n = 0;
        for (DateBean day : ((DateSectionAdapter) ((RecyclerView) page.findViewById(R.id.dev_photo_view)).getAdapter()).getData()) {
            n += day.itemList.size();
        }
        return n;
    }

    /** Pulls up at the list's end, for the next page. */
    private static void pull(View page) {
        ((RecyclerView) page.findViewById(R.id.dev_photo_view)).scrollBy(0, 100000);
        idle();
        View layout = page.findViewById(R.id.refresh_photo_layout);
        // An upward drag from y 400 to y 100 on the refresh layout asks for the next page.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        idle();
    }

    private void openGallery() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_gallery).performClick();
        // Advancing the clock 300 ms lets the tab switch and the gallery's page fragments be
        // created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The gallery's page (0 photos, 1 videos), once loaded. */
    private View page(int index) {
        if (main == null) openGallery();
        // The gallery's pages are child fragments of the container fragment, index 0 for photos
        // and 1 for videos.
        Fragment container = main.getSupportFragmentManager().findFragmentById(R.id.container);
        View page = container.getChildFragmentManager().getFragments().get(index).getView();
        RecyclerView days = page.findViewById(R.id.dev_photo_view);
        // The wait applies only when DCIM has files, since an empty gallery never gets adapter
        // items and the wait would time out.
        if (new File(PathUtil.DCIM_PATH).list().length > 0) {
            waitFor(() -> days.getAdapter().getItemCount() > 0);
            idle();
        }
        return page;
    }

    /** Each day as its date and the names of its files, as laid out. */
    private static String shown(View page) {
        RecyclerView days = page.findViewById(R.id.dev_photo_view);
        List<String> rows = new ArrayList<>();
        // Only laid-out day rows and grid cells are read, giving strings like "[2024-01-02 c.jpg
        // b.jpg, 2024-01-01 a.jpg]".
        for (int i = 0; i < days.getChildCount(); i++) {
            StringBuilder row = new StringBuilder(text(days.getChildAt(i).findViewById(R.id.item_date_text)));
            RecyclerView grid = days.getChildAt(i).findViewById(R.id.item_album_image);
            for (int j = 0; j < grid.getChildCount(); j++) {
                row.append(' ').append(new File(((AlbumAdapter) grid.getAdapter()).getItem(j).getPath()).getName());
            }
            rows.add(row.toString());
        }
        return rows.toString();
    }

    private static View item(View page, int day, int index) {
        RecyclerView days = page.findViewById(R.id.dev_photo_view);
        // day indexes laid-out day rows and index a laid-out cell in that day's grid.
        return ((RecyclerView) days.getChildAt(day).findViewById(R.id.item_album_image)).getChildAt(index);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private ActivityController<GenericActivity> startedGeneric(int tag) {
        // Robolectric records started activities without launching them, so the intent is taken
        // and the activity built from it here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(tag, intent.getIntExtra("key_fragment_tag", 0));
        return Robolectric.buildActivity(GenericActivity.class, intent).setup();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, running tasks posted with delays up to that
        // point, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static File localFile(String name, String time) throws Exception {
        File f = new File(PathUtil.DCIM_PATH, name);
        // The content is three placeholder bytes; only the name and the modification time matter
        // to the gallery's listing.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        f.setLastModified(LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return f;
    }
}
