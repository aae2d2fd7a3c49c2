/*
 * Tests the service that links the app to the device. command(1) starts it with the device IP,
 * then joinWifi calls onAvailable on every registered network callback to stand for the requested
 * Wi-Fi coming up. Results are read back from the broadcasts recorded by the Robolectric
 * application shadow: broadcast waits for an action, and find returns the latest intent with that
 * action. Each test sets up the `device` through its settings and updates, reuses one service
 * controller, and stopService destroys that controller afterwards.
 */
package com.lanvaria.normalwifi.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.json.JSonManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device link as MainActivity starts it: CommunicationService and its CommandHandler against the stand-in. */
public class CommunicationServiceTest extends StandInTest {
    private final MainApplication app = MainApplication.getApplication();
    private ServiceController<CommunicationService> service;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    @Test
    public void connectingIsGrantedAccess() {
        device.description().put("firmware_version", "2.5.1");
        // Access must show in the broadcast extra, in the app's connect flag and in the device
        // description that was read.
        assertTrue(connectService().getBooleanExtra("allow_access", false));
        assertTrue(app.isConnectDevSuccess);
        assertEquals("2.5.1", app.getDeviceDesc().getFirmware_version());
        assertEquals("standin_camera", app.getDeviceDesc().getProduct_type());
    }

    @Test
    public void refusedAccessIsReported() {
        device.setRefuseAccess(true);
        // The default is true, so a missing extra fails the test as well.
        assertFalse(connectService().getBooleanExtra("allow_access", true));
        assertFalse(app.isConnectDevSuccess);
    }

    @Test
    public void settingIsMirrored() {
        connectService();
        ClientManager.getClient().tryToSetWiFiMode("1", null);
        waitFor(() -> "1".equals(app.getDeviceSettingInfo().getWifiMode()));
        assertEquals("1", device.settings("WIFI_MODE").get("status"));
    }

    @Test
    public void unansweredKeepAlivesTimeOut() {
        connectService();
        device.setAnswerKeepAlive(false);
        // With keep-alives unanswered and the timeout set to 600, the test passes once the
        // heartbeat-timeout broadcast appears.
        device.update("KEEP_ALIVE_INTERVAL", Collections.singletonMap("timeout", "600"));
        broadcast("com.lanvaria_heartbeat_timeout");
    }

    @Test
    public void answeredKeepAlivesKeepTheLink() {
        connectService();
        device.update("KEEP_ALIVE_INTERVAL", Collections.singletonMap("timeout", "600"));
        // Waits 1500 ms of wall-clock time while the device keeps answering, then checks that no
        // heartbeat timeout was broadcast.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(find("com.lanvaria_heartbeat_timeout"));
    }

    @Test
    public void unreachableDeviceTimesOut() {
        // With the device closed, access is never granted, so only joinWifi runs and the
        // connection-timeout broadcast is expected.
        device.close();
        joinWifi();
        broadcast("com.lanvaria_connection_timeout");
    }

    @Test
    public void mediaListIsParsed() throws Exception {
        File video = device.addVideo(0, 1);
        File photo = device.addPhoto(0);
        connectService();
        ClientManager.getClient().tryToRequestMediaFiles(0, null);
        // The list arrives as the json-updated broadcast; the parsed lists are then read from
        // JSonManager.
        assertTrue(broadcast("com.lanvaria_device_file_json_updated").getBooleanExtra("device_file_json_updated", false));
        List<FileInfo> videos = JSonManager.getInstance().getVideoInfoList();
        List<FileInfo> pictures = JSonManager.getInstance().getPictureInfoList();
        assertEquals(1, videos.size());
        assertEquals(devicePath(video), videos.get(0).getPath());
        assertEquals(1, pictures.size());
        assertEquals(devicePath(photo), pictures.get(0).getPath());
    }

    @Test
    public void sdCardStatusIsBroadcast() {
        connectService();
        // Cleared so that find can only match an SD status broadcast sent after this update.
        shadowOf(app).clearBroadcastIntents();
        device.update("SD_STATUS", Collections.singletonMap("online", "0"));
        assertFalse(broadcast("com.lanvaria_tf_status").getBooleanExtra("tf_status", true));
        assertFalse(app.isSdcardExist());
    }

    @Test
    public void stopCommandReleasesClient() {
        connectService();
        // Command 2 must leave the client disconnected.
        command(2);
        assertFalse(ClientManager.getClient().isConnected());
    }

    /** Sends the service a command as MainActivity.connectDevice does. */
    private void command(int cmd) {
        Intent intent = new Intent(app, CommunicationService.class)
                .putExtra("service_command", cmd).putExtra("device_ip", "127.0.0.1");
        // The service is created only on the first call and then reused, so later commands reach
        // the same instance.
        if (service == null) service = Robolectric.buildService(CommunicationService.class, intent).create();
        service.withIntent(intent).startCommand(0, cmd);
    }

    /** Command 1, then the Wi-Fi network it requests comes up; returns the access broadcast. */
    private Intent connectService() {
        joinWifi();
        return broadcast("com.lanvaria_dev_access");
    }

    private void joinWifi() {
        command(1);
        // Lets the service register its network callback before the loop below looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Iterates over a copy, so callbacks that register or unregister during onAvailable do not
        // change the list being walked.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /** Waits for the app to send a broadcast with that action. */
    private Intent broadcast(String action) {
        waitFor(() -> find(action) != null);
        return find(action);
    }

    /** The last broadcast the app sent with that action, or null. */
    private Intent find(String action) {
        Intent found = null;
        // Walks a copy of the list and overwrites found on each match, so the last matching
        // broadcast wins.
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }
}
