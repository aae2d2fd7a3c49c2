package com.lanvaria.normalwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.ui.activity.MainActivity;
import com.lanvaria.normalwifi.ui.service.CommunicationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The drone controls of the live view, as the stand-in receives their frames on its UDP link. */
public class DroneControlTest extends StandInTest {
    private ActivityController<MainActivity> main;
    private ServiceController<CommunicationService> service;

    @After
    public void closeMain() {
        main.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void rockerMovesChannelBytes() {
        open("1");
        click(R.id.video_rocker);
        View stick = find(R.id.manualView);
        // the right half holds the direction stick: push it to the right edge
        float y = stick.getHeight() / 2f;
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stick.getWidth() * 0.75f, y, 0));
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, stick.getWidth(), y, 0));
        // speed 3 of 9: 128 + 127 / 3
        until(() -> last().length == 13 && last()[1] == (byte) 170);
        assertEquals(0x66, last()[0]);
        assertEquals((byte) 0x80, last()[2]);
    }

    @Test
    public void quanzhiFramesForProtocolVersion2() {
        open("2");
        click(R.id.video_rocker);
        until(() -> last().length == 20 && last()[0] == 0x66 && last()[1] == 20);
    }

    @Test
    public void eightByteFramesForProtocolVersion5() {
        open("5");
        click(R.id.video_rocker);
        until(() -> last().length == 8 && last()[0] == 0x66);
    }

    @Test
    public void calibrateHeadlessAndTakeOffSetFlagBits() {
        open("1");
        click(R.id.video_rocker);
        click(R.id.video_calibration);
        click(R.id.video_nohead);
        click(R.id.video_takeoff);
        until(() -> last().length == 13 && last()[5] == (byte) 0x91);
        // the one-shot bits clear after a second, headless stays
        until(() -> last()[5] == 0x10);
    }

    @Test
    public void trimSurvivesRestartOfTheScreen() {
        MainApplication.getApplication().setAutoSaveParam(true);
        open("1");
        click(R.id.video_rocker);
        tapTrimUp();
        // trim 136 on CH1: 128 + 0.4 * 8
        until(() -> last().length == 13 && last()[1] == (byte) 131);
        main.get().onBackPressed();
        until(() -> main.get().findViewById(R.id.go_to_video) != null);
        click(R.id.go_to_video);
        click(R.id.video_rocker);
        tapTrimUp();
        // the restored 136 steps to 144: 128 + 0.4 * 16
        until(() -> last().length == 13 && last()[1] == (byte) 134);
    }

    @Test
    public void remotePhotoFrameTakesPhotoAfterIdleFrame() throws Exception {
        open("1");
        // a remote's wheel frame with no button down, then the photo button (bit 0x80 of byte 5)
        device.sendRemote(new byte[]{'f', 0x3E, 0, 0, 0, 0, 0, (byte) 0x99});
        device.sendRemote(new byte[]{'f', 0x3E, 0, 0, 0, (byte) 0x80, 0, (byte) 0x99});
        until(() -> sent("PHOTO_CTRL PUT"));
        assertFalse("idle frame started a recording", sent("VIDEO_CTRL PUT"));
    }

    /** Connects to the stand-in as the app does once on its Wi-Fi and opens the live view. */
    private void open(String protocolVersion) {
        device.description().put("protocol_version", protocolVersion);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().connectDevice("127.0.0.1");
        MainApplication app = MainApplication.getApplication();
        service = Robolectric.buildService(CommunicationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        until(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        // the idle frame comes each second from access on, and the device tab is back by then
        until(() -> Arrays.equals(new byte[]{0}, last()));
        click(R.id.go_to_video);
        until(() -> main.get().findViewById(R.id.manualView) != null);
    }

    private void tapTrimUp() {
        View trim = find(R.id.trim_2);
        until(() -> trim.getHeight() > 0);
        SystemClock.sleep(1000); // trims take their callbacks 1 s after the view is built
        idle();
        trim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, trim.getWidth() - 1, 0, 0));
    }

    private View find(int id) {
        return main.get().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    private boolean sent(String command) {
        return device.commands().stream().anyMatch(c -> c.startsWith(command));
    }

    private byte[] last() {
        List<byte[]> frames = device.rockerFrames();
        return frames.isEmpty() ? new byte[0] : frames.get(frames.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits as waitFor does, letting the app's clock run with real time. */
    private static void until(BooleanSupplier done) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }
}
