package com.lanvaria.normalwifi.ui;

import static com.lanvaria.normalwifi.ui.GalleryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.ui.activity.GenericActivity;
import com.lanvaria.normalwifi.ui.activity.MainActivity;
import com.lanvaria.normalwifi.ui.service.CommunicationService;
import com.lanvaria.normalwifi.util.AppUtils;
import com.lanvaria.normalwifi.util.IConstant;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Settings tab and the app's screens it opens in GenericActivity. */
public class SettingsTest extends StandInTest {
    /**
     * Shared application object whose device description, app name and started activities and
     * services the tests read.
     */
    private final MainApplication app = MainApplication.getApplication();

    @Test
    public void settingRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is created before connect() so the connection's notices reach the app, and
        // it is destroyed at the end of this test.
        ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class).create();
        connect();
        // Waits until the device description has arrived, because the About screen built at the
        // end shows its firmware version.
        waitFor(() -> "1.0.0".equals(app.getDeviceDesc().getFirmware_version()));
        main.findViewById(R.id.tab_me).performClick();
        // Gives the tab switch 300 ms on the main looper's clock to build the settings list.
        idle(300);
        ListView rows = main.findViewById(R.id.setting_list_view);
        List<String> opened = new ArrayList<>();
        Intent intent = null;
        for (int i = 0; i < rows.getCount(); i++) {
            rows.performItemClick(null, i, i);
            // Each click starts one activity, and getNextStartedActivity takes its intent off the
            // queue so the next row's intent comes next.
            intent = shadowOf(app).getNextStartedActivity();
            // The greedy regex drops everything up to the last dot, so "…activity.GenericActivity"
            // becomes "GenericActivity"; the page number falls back to the fragment tag and then
            // to -1 when neither extra is set.
            opened.add(intent.getComponent().getClassName().replaceAll(".*\\.", "") + " "
                    + intent.getIntExtra("key_page", intent.getIntExtra("key_fragment_tag", -1)));
        }
        // Seven rows: four DeviceSettingActivity pages, then storage (18), advanced (17) and About
        // (9).
        assertEquals("[DeviceSettingActivity 0, DeviceSettingActivity 2, DeviceSettingActivity 3, DeviceSettingActivity 1, "
                + "GenericActivity 18, GenericActivity 17, GenericActivity 9]", opened.toString());
        // The intent left over from the loop is the last row's, so this builds the About screen.
        GenericActivity about = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
        assertEquals("Device firmware: 1.0.0", text(about.findViewById(R.id.about_firmware_version)));
        service.destroy();
    }

    @Test
    public void storageShowsUsedAndFreeSpace() {
        // Registers 100 blocks with 25 free and 25 available; at Robolectric's 4096-byte block
        // size that is 409,600 bytes in total and 102,400 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 25, 25);
        // The storage screen is filled by delayed work, hence the 2 s idle.
        GenericActivity storage = open(18);
        idle(2000);
        // With decimal units 102,400 bytes reads "102 kB" and 409,600 reads "410 kB", so the first
        // figure is the 25 available blocks.
        assertEquals("102 kB / 410 kB", text(storage.findViewById(R.id.app_storage_tv)));
        View chart = storage.findViewById(R.id.app_pie_chart);
        // Draws the chart into a bitmap so its slices can be measured by counting pixels of the
        // two slice colours.
        Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn));
        int used = 0, free = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                used += drawn.getPixel(x, y) == storage.getColor(R.color.bg_pie_chart_used) ? 1 : 0;
                free += drawn.getPixel(x, y) == storage.getColor(R.color.bg_pie_chart_rest) ? 1 : 0;
            }
        }
        // 75 used blocks against 25 free should give about three times as many used pixels; 2.5
        // leaves slack for pixels at the edges.
        assertTrue(used + " used, " + free + " free", free > 0 && used > 2.5 * free);
    }

    @Test
    public void storageChangesFolder() {
        // A folder under the root path, so the browse dialog has "Cam2" to list.
        new File(IConstant.ROOT_PATH, "Cam2").mkdirs();
        GenericActivity storage = open(18);
        ListView rows = storage.findViewById(R.id.app_storage_view);
        // Row 0 is the storage folder; clicking it shows the dialog tagged "browse_file_dialog",
        // and idle(0) lets the dialog commit.
        rows.performItemClick(null, 0, 0);
        idle(0);
        View dialog = ((DialogFragment) storage.getSupportFragmentManager().findFragmentByTag("browse_file_dialog")).getView();
        ListView folders = dialog.findViewById(R.id.browse_file_list);
        for (int i = 0; i < folders.getCount(); i++) {
            // Finds the folder by name rather than by position, since other folders may also be
            // listed.
            if ("Cam2".equals(folders.getItemAtPosition(i))) folders.performItemClick(null, i, i);
        }
        dialog.findViewById(R.id.browse_file_confirm).performClick();
        assertEquals("Cam2", PreferencesHelper.getSharedPreferences(app).getString("key_root_path_name", null));
        assertEquals("Cam2", app.getAppName());
        // Choosing the folder also changes where PathUtil points.
        assertEquals(new File(PathUtil.BASE_PATH, "Cam2/DCIM") + File.separator, PathUtil.DCIM_PATH); // where new photos go
        // The row's value is refreshed by posted work, so the looper must run before the row is
        // read.
        idle(0);
        assertEquals("Cam2", text(rows.getChildAt(0).findViewById(R.id.item_setting_value)));
    }

    @Test
    public void storageClearsCache() throws Exception {
        // A 100-byte file in the image loader's cache and a 100-byte thumbnail in the app's
        // FMedia/Thumb folder, both expected to go when the cache is cleared.
        File cached = new File(app.getCacheDir(), "imageloader/a");
        File thumb = new File(AppUtils.splicingFilePath(app.getAppName(), "uuid", "FMedia", "Thumb"), "a.jpg");
        Files.write(cached.toPath(), new byte[100]);
        Files.write(thumb.toPath(), new byte[100]);
        GenericActivity storage = open(18);
        ListView rows = storage.findViewById(R.id.app_storage_view);
        // Row 1 shows the cache size before clearing.
        assertEquals("100B", text(rows.getChildAt(1).findViewById(R.id.item_setting_value)));
        // Opens the confirmation dialog tagged "clean_cache"; idle(0) makes its view exist before
        // the button is clicked.
        rows.performItemClick(null, 1, 1);
        idle(0);
        ((DialogFragment) storage.getSupportFragmentManager().findFragmentByTag("clean_cache")).getView()
                .findViewById(R.id.notify_dialog_positive_btn).performClick();
        idle(0);
        assertFalse(cached.exists());
        assertFalse(thumb.exists());
        // After clearing, the size text uses a different format, "0KB" rather than "100B".
        assertEquals("0KB", text(rows.getChildAt(1).findViewById(R.id.item_setting_value)));
    }

    @Test
    public void advancedSwitchWritesWhatItsReaderUses() {
        // Flips the advanced switch on page 17; the new service created next reads what the switch
        // stored.
        open(17).findViewById(R.id.advanced_log_switch).performClick();
        Robolectric.buildService(CommunicationService.class).create().destroy();
        // Creating the service starts a service with command 3, so the switch's value reached its
        // reader.
        assertEquals(3, shadowOf(app).getNextStartedService().getIntExtra("service_command", 0));
    }

    /** GenericActivity as SettingFragment starts it. */
    private GenericActivity open(int tag) {
        // Builds the intent with the same fragment tag extra that the settings list sends.
        Intent intent = new Intent(app, GenericActivity.class).putExtra("key_fragment_tag", tag);
        GenericActivity activity = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
        // Runs tasks already posted without moving the clock, so the fragment is attached before
        // the caller reads its views.
        idle(0);
        return activity;
    }

    private static void idle(int ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due; 0
        // runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
