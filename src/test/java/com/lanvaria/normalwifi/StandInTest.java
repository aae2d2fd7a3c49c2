package com.lanvaria.normalwifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.ClientManager;

import devicestandin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs each test against the device stand-in on 127.0.0.1, which the app reaches by its setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StandInTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected DeviceStandIn device;
    protected File sd;

    @Before
    public void startDevice() throws Exception {
        sd = tmp.newFolder("sd");
        device = DeviceStandIn.start(sd);
    }

    @After
    public void closeDevice() {
        MainApplication.getApplication().releaseAppResource();
        ClientManager.release(); // the next test starts with a client that has no listeners
        device.close();
    }

    protected void connect() {
        ClientManager.getClient().create("127.0.0.1", 3333);
        waitFor(() -> ClientManager.getClient().isConnected());
    }

    /** The file's path on the device, e.g. "/front/VID_20240101_120000.AVI". */
    protected String devicePath(File f) {
        return "/" + sd.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** Runs the main looper until done, for at most 20 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The system's media store: keeps the paths of the rows the app deletes; Robolectric's own refuses the app's _data inserts. */
    public static class Media extends ContentProvider {
        public final List<String> deleted = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(args[0]);
            return 1;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
