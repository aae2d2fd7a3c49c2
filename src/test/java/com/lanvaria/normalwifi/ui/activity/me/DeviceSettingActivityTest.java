package com.lanvaria.normalwifi.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.bean.DeviceSettingInfo;
import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.service.CommunicationService;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

public class DeviceSettingActivityTest extends StandInTest {
    private ServiceController<CommunicationService> service;

    @After
    public void stopService() {
        // The service is destroyed after each test, even when the test failed.
        if (service != null) service.destroy();
    }

    @Test
    public void photoQualityChoiceReachesDeviceAndRefusedOneReverts() {
        device.update("PHOTO_QUALITY", Collections.singletonMap("qua", "2"));
        // Waits for the app to read quality 2 from the device, so the page opens with option 2
        // checked.
        connectApp(() -> settings().getPhotoQualityIndex() == 2);
        RadioGroup group = choose(2, R.id.photo_qulity_radio_group, 2, 0);
        waitFor(() -> "0".equals(device.settings("PHOTO_QUALITY").get("qua")));
        waitForToast(R.string.setting_successed);
        // From now on 0 is the accepted setting, so a refused choice of 1 must return to 0.
        assertRefusedChoiceReverts(group, 2, R.id.photo_qulity_radio_group, 0, 1);
        waitForToast(R.string.setting_failed);
        // Page 2 is opened again, and its fragment is removed right after the click, before the
        // refusal arrives.
        DeviceSettingActivity left = open(2); // the page is left before the refusal comes
        ((RadioGroup) left.findViewById(R.id.photo_qulity_radio_group)).getChildAt(1).performClick();
        left.getSupportFragmentManager().beginTransaction()
                .remove(left.getSupportFragmentManager().findFragmentById(R.id.device_setting_container)).commitNow();
        // Clears the earlier failure toast, so only a new one satisfies the wait.
        ShadowToast.reset();
        // The failure is still reported after the fragment is gone.
        waitForToast(R.string.setting_failed);
    }

    @Test
    public void wifiModeChoiceReachesDeviceAndRefusedOneReverts() {
        device.update("WIFI_RUN_MODE", Collections.singletonMap("status", "1"));
        // The device's status 1 shows as option 1, and choosing option 0 sends "status=0".
        connectApp(() -> "1".equals(settings().getWifiMode()));
        RadioGroup group = choose(3, R.id.device_wifi_channel, 1, 0);
        waitFor(() -> device.commands().contains("WIFI_MODE PUT 0 status=0") && "0".equals(settings().getWifiMode()));
        // Once 0 is accepted, a refused choice of 1 returns to 0.
        assertRefusedChoiceReverts(group, 3, R.id.device_wifi_channel, 0, 1);
    }

    @Test
    public void passwordPageRejectsMismatchSamePasswordAndShortOne() {
        DeviceSettingActivity activity = openPasswordPage();
        // Mismatched confirmation, new password equal to the old one, and a 7-character one each
        // give their own toast; no dialog is shown for any of them.
        confirm(activity, "12345678", "abcdefgh", "abcdefgX");
        assertEquals(activity.getString(R.string.pwd_check_fail), ShadowToast.getTextOfLatestToast());
        confirm(activity, "12345678", "12345678", "12345678");
        assertEquals(activity.getString(R.string.new_and_old_pwd_consistent), ShadowToast.getTextOfLatestToast());
        confirm(activity, "12345678", "abc1234", "abc1234");
        assertEquals(activity.getString(R.string.pwd_lenth_limits), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("change_name_dialog"));
    }

    @Test
    public void validPasswordChangeReachesDevice() {
        DeviceSettingActivity activity = openPasswordPage();
        // A wrong old password still reaches the "Apply now?" dialog, and the error toast comes
        // after the answer.
        confirm(activity, "wrongpwd", "abcdefgh", "abcdefgh");
        answer(activity, R.id.notify_dialog_negative_btn);
        assertEquals(activity.getString(R.string.input_pld_pws_error), ShadowToast.getTextOfLatestToast());
        confirm(activity, "12345678", "abcdefgh", "abcdefgh");
        answer(activity, R.id.notify_dialog_negative_btn);
        waitFor(() -> "abcdefgh".equals(device.settings("AP_SSID_INFO").get("pwd")));
        // The page finishes after a delay, hence 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void immediatePasswordChangeWaitsForDeviceToComeBack() {
        DeviceSettingActivity activity = openPasswordPage();
        confirm(activity, "12345678", "abcdefgh", "abcdefgh");
        // Answering "yes" makes the device change its password and drop the connection.
        answer(activity, R.id.notify_dialog_positive_btn);
        waitFor(() -> "abcdefgh".equals(device.settings("AP_SSID_INFO").get("pwd")));
        waitFor(() -> !ClientManager.getClient().isConnected());
        long away = System.currentTimeMillis() + 2000; // the waiting task looks once a second
        waitFor(() -> System.currentTimeMillis() > away);
        // While the device is away the page keeps its waiting dialog open.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("waiting_dialog"));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("wifi_camera_standin");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        connect();
        // The dialog closes once the phone is back on that network and the app has connected.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("waiting_dialog") == null);
    }

    @Test
    public void helpGuideStepsThroughItsPages() {
        DeviceSettingActivity activity = open(1);
        TextView title = activity.findViewById(R.id.toolbar_title);
        View left = activity.findViewById(R.id.help_backleft), right = activity.findViewById(R.id.help_backright);
        assertEquals(activity.getString(R.string.title_help), title.getText().toString());
        int[] titles = {R.string.msg_note_title, R.string.msg_reset_title, R.string.title_help_guide};
        for (int t : titles) {
            // Each click of the right arrow moves one page on, through the three titles in order.
            right.performClick();
            assertEquals(activity.getString(t), title.getText().toString());
        }
        // The right arrow hides on the last page and returns after one step back.
        assertEquals(View.GONE, right.getVisibility());
        left.performClick();
        assertEquals(activity.getString(R.string.msg_reset_title), title.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    /** The app's service wires the client's notices to CommandHandler and CommandBus; then it connects. */
    private void connectApp(BooleanSupplier stateRead) {
        service = Robolectric.buildService(CommunicationService.class).create();
        connect();
        // Blocks until stateRead holds, so a page opened afterwards shows the device's values.
        waitFor(stateRead);
    }

    /** Opens the page as SettingFragment does. */
    private DeviceSettingActivity open(int page) {
        // A plain activity calls start(), and the intent it starts is used to build the page.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingActivity.start(from, page);
        return Robolectric.buildActivity(DeviceSettingActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
    }

    /** Opens the page, checks that it shows the device's setting, and picks another. */
    private RadioGroup choose(int page, int groupId, int shown, int choice) {
        RadioGroup group = open(page).findViewById(groupId);
        // The device's current setting must be the checked button before the other one is clicked.
        assertTrue(((RadioButton) group.getChildAt(shown)).isChecked());
        group.getChildAt(choice).performClick();
        return group;
    }

    /** The device goes away, so a choice cannot be sent and goes back to the new setting, on the same page and reopened. */
    private void assertRefusedChoiceReverts(RadioGroup same, int page, int groupId, int shown, int choice) {
        device.close();
        waitFor(() -> !ClientManager.getClient().isConnected());
        same.getChildAt(choice).performClick();
        // The same page, still open, goes back to its shown option.
        waitFor(() -> ((RadioButton) same.getChildAt(shown)).isChecked());
        // A page opened afterwards shows the last accepted setting, and a new choice also goes
        // back to it.
        RadioGroup group = choose(page, groupId, shown, choice);
        waitFor(() -> ((RadioButton) group.getChildAt(shown)).isChecked());
    }

    private DeviceSettingActivity openPasswordPage() {
        // The password page needs only a connection, not any particular setting.
        connectApp(() -> true);
        DeviceSettingActivity activity = open(0);
        waitFor(() -> PreferencesHelper.getSharedPreferences(activity).contains("wifi_camera_standin"));
        return activity;
    }

    private void confirm(Activity activity, String old, String pwd, String again) {
        ((EditText) activity.findViewById(R.id.pwd_setting_old_pwd)).setText(old);
        ((EditText) activity.findViewById(R.id.pwd_setting_et)).setText(pwd);
        ((EditText) activity.findViewById(R.id.pwd_setting_comfir_et)).setText(again);
        activity.findViewById(R.id.tv_confirm_pwd).performClick();
        // Runs the click's posted work so the toast or dialog exists before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers "Apply now?": no, the device takes the new password on its next start; yes, it restarts its Wi-Fi. */
    private void answer(DeviceSettingActivity activity, int button) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("change_name_dialog");
        // Runs the answer's posted work before the caller checks toasts or the device.
        dialog.requireView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DeviceSettingInfo settings() {
        // Filled from the device over the connection; the tests wait on its values to know a
        // setting has been read.
        return MainApplication.getApplication().getDeviceSettingInfo();
    }

    private void waitForToast(int text) {
        // Compares the text of the latest toast to the resource string, polling until they match.
        waitFor(() -> MainApplication.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }
}
