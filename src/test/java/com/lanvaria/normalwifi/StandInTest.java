package com.lanvaria.normalwifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.util.function.BooleanSupplier;

/** Runs each test against the device stand-in on 127.0.0.1, which the app reaches by its setting, on Host's system. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StandInTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** The system's part: media store, media player, storage; the start and the shell tests also launch through it. */
    protected final Host host = new Host();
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
}
