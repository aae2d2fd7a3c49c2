package com.lanvaria.normalwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.normalwifi.ui.MainApplication;
import com.lanvaria.normalwifi.ui.activity.MainActivity;
import com.lanvaria.normalwifi.ui.activity.PlaybackActivity;
import com.lanvaria.normalwifi.ui.activity.UserAgreementActivity;
import com.lanvaria.normalwifi.ui.fragment.HomeFragment;
import com.lanvaria.normalwifi.ui.fragment.SettingFragment;
import com.lanvaria.normalwifi.ui.fragment.VideoFragment;
import com.lanvaria.normalwifi.ui.fragment.browse.ContainerFragment;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.WifiHelper;

import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Locale;

/** The launch from the manifest's launcher intent, the splash's gates and MainActivity's shell. */
public class StartTest extends StandInTest {
    /** Each test has a new Application; WifiHelper, a singleton, would keep the first one's. */
    @Before
    public void dropWifiHelper() throws Exception {
        // The field is static, so set gets a null receiver; setAccessible lets the reflective
        // write go through whatever the field's access modifier is.
        Field instance = WifiHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeApp() {
        host.close();
    }

    /** A launch after the agreement was given: the splash goes on to MainActivity. */
    private MainActivity main() {
        // Written before launch, so the splash reads it at start and skips the policy dialog, as
        // laterLaunchGoesStraightOn checks.
        PreferencesHelper.putBooleanValue(host.app, "has_agreed_with_agreement", true);
        host.launch();
        host.until(() -> host.top() instanceof MainActivity);
        return (MainActivity) host.top();
    }

    /** The phone joins the device's Wi-Fi, the app connects, and Home's button opens the live view. */
    private MainActivity liveView() {
        PreferencesHelper.putStringValue(host.app, "current_ip", "127.0.0.1");
        MainActivity main = main();
        host.joinWifi(device.settings("AP_SSID_INFO").get("ssid"));
        // The live-view button is clicked only after the application flags a successful
        // connection.
        host.until(() -> MainApplication.getApplication().isConnectDevSuccess);
        shown(main).getView().findViewById(R.id.go_to_video).performClick();
        host.until(() -> shown(main) instanceof VideoFragment);
        return main;
    }

    /**
     * Returns whatever fragment currently fills the container slot, or null if none does.
     */
    private static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Positions follow the bottom bar's children: 0 is Home, 1 opens the gallery's
     * ContainerFragment and 2 opens SettingFragment, as the tab test shows.
     */
    private static View tab(MainActivity main, int position) {
        return ((ViewGroup) main.findViewById(R.id.bottombar)).getChildAt(position);
    }

    @Test
    public void firstLaunchShowsThePolicyAndEntersOnceConfirmed() {
        // No agreement flag is stored here, so this is a first launch; runFor(500) gives the
        // splash time to put up the dialog tagged "policy_dialog".
        FragmentActivity flash = (FragmentActivity) host.launch();
        host.runFor(500);
        DialogFragment policy = (DialogFragment) flash.getSupportFragmentManager().findFragmentByTag("policy_dialog");
        assertTrue(policy.getDialog().isShowing());
        assertFalse(host.top() instanceof MainActivity);

        // Confirming must both move on to MainActivity and persist the flag under the same key
        // main() writes.
        policy.getDialog().findViewById(R.id.policy_access).performClick();
        host.until(() -> host.top() instanceof MainActivity);
        assertTrue(PreferencesHelper.getSharedPreferences(host.app).getBoolean("has_agreed_with_agreement", false));
    }

    @Test
    public void laterLaunchGoesStraightOn() {
        main();
        // A null latest dialog means no dialog was shown at all during this launch.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedPermissionShowsItsRationale() {
        // With grants off in Host and Robolectric reporting that a rationale should be shown for
        // fine location, the splash is expected to put up the dialog tagged
        // request_permission_dialog.
        host.grant = false;
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        FragmentActivity flash = (FragmentActivity) host.launch();
        host.runFor(500);
        DialogFragment rationale = (DialogFragment) flash.getSupportFragmentManager().findFragmentByTag("request_permission_dialog");
        TextView message = rationale.getDialog().findViewById(R.id.notify_dialog_message);
        // The message is compared with the string resource, so the check holds in any locale the
        // test runs under.
        assertEquals(flash.getString(R.string.request_location_permission), message.getText().toString());
    }

    @Test
    public void joiningTheDeviceWifiConnectsAndHomeOpensTheLiveView() {
        liveView();
        assertTrue(ClientManager.getClient().isConnected());
    }

    @Test
    public void phoneRecordingOfTheRenderedFramesMakesAnMp4() {
        MainActivity main = liveView();
        View rec = shown(main).getView().findViewById(R.id.record_control);
        // The first click starts recording and the second, 1500 ms later, stops it; framesIn stays
        // 0 until the file is finished.
        rec.performClick();
        host.runFor(1500);
        rec.performClick();
        File dcim = new File(PathUtil.DCIM_PATH);
        host.until(() -> framesIn(dcim) > 0);
    }

    @Test
    public void phoneRecordingIsFinishedWhenTheStreamCloses() {
        View live = shown(liveView()).getView();
        live.findViewById(R.id.record_control).performClick();
        host.runFor(1500);
        live.findViewById(R.id.switch_camera_btn).performClick(); // closes the stream, then opens the other camera's
        // No stop click is made here: a non-zero frame count shows the recording was finished by
        // the stream closing.
        host.until(() -> framesIn(new File(PathUtil.DCIM_PATH)) > 0);
    }

    /** The frames of the phone's recording (REC_*.mp4) in that folder, or 0 until the file is finished (its moov written). */
    private static int framesIn(File dcim) {
        // Only the first REC_ file is read; listFiles returns null when the folder does not exist,
        // which also yields 0.
        File[] files = dcim.listFiles((dir, name) -> name.startsWith("REC_"));
        if (files == null || files.length == 0) return 0;
        try {
            // The whole file is read so box sizes can be followed by absolute offset.
            ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath()));
            long size;
            // Walks top-level MP4 boxes, each starting with a big-endian 4-byte size and 4-byte
            // type; at + 16 leaves room for the 64-bit size form, and a box of size 32 at offset 0
            // moves the walk to 32.
            for (int at = 0; at + 16 <= mp4.limit(); at += (int) size) {
                size = mp4.getInt(at) == 1 ? mp4.getLong(at + 8) : mp4.getInt(at); // 1: a 64-bit size follows
                // A size of 0 would also keep the offset in place and loop forever, so anything
                // under the 8-byte header counts as unfinished.
                if (size < 8) return 0; // not written yet
                if (mp4.getInt(at + 4) == 0x6d6f6f76) { // moov
                    // The whole buffer goes to jcodec's demuxer, which reads the track metadata
                    // from moov to give the video frame count.
                    return MP4Demuxer.createMP4Demuxer(ByteBufferSeekableByteChannel.readFromByteBuffer(mp4)).getVideoTrack().getMeta().getTotalFrames();
                }
            }
            // Reaching the end without a moov box means the recorder has not finished the file.
            return 0;
        } catch (IOException e) {
            // Rethrown unchecked so the method can be called from the BooleanSupplier given to
            // host.until.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void backLeavesTheFullScreenThenTheLiveViewThenTheApp() {
        MainActivity main = liveView();
        // The fullscreen button opens PlaybackActivity; back there must return to MainActivity and
        // wait until it is resumed again.
        shown(main).getView().findViewById(R.id.rts_fullscreen).performClick();
        host.until(() -> host.top() instanceof PlaybackActivity);
        host.top().onBackPressed();
        host.until(() -> main.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED);
        // Back on the live view returns to HomeFragment; the test then presses back twice on Home
        // and expects MainActivity to be finishing.
        main.onBackPressed();
        host.until(() -> shown(main) instanceof HomeFragment);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void galleryAndSettingsTabsOpenTheirScreens() {
        MainActivity main = main();
        // Each tab is clicked and awaited in turn, so the second check starts from the gallery
        // screen.
        tab(main, 1).performClick();
        host.until(() -> shown(main) instanceof ContainerFragment);
        tab(main, 2).performClick();
        host.until(() -> shown(main) instanceof SettingFragment);
    }

    @Test
    public void languageChosenOnHomeReinitialisesTheScreen() {
        MainActivity main = main();
        View home = shown(main).getView();
        // The title opens the language list, and step() runs the pending main-looper work so its
        // rows are laid out before row 0 is clicked.
        home.findViewById(R.id.tv_language_title).performClick();
        host.step();
        // The first tab's view is taken before the choice so assertNotSame can show the bottom bar
        // was rebuilt, not merely relabelled.
        View firstTab = tab(main, 0);
        RecyclerView languages = home.findViewById(R.id.language_rv_view);
        languages.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.step();
        // Row 0 of the list is expected to set German as the application's first locale.
        assertEquals(Locale.GERMAN, host.app.getResources().getConfiguration().getLocales().get(0));
        assertNotSame(firstTab, tab(main, 0));
    }

    @Test
    public void privacyLinkOpensTheAgreementPage() {
        // launch() returns the splash activity; the first ClickableSpan of its agreement text is
        // invoked directly rather than found by touch position.
        TextView link = host.launch().findViewById(R.id.user_agreement_text);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        host.until(() -> host.top() instanceof UserAgreementActivity);
        // The agreement page is taken to be the first child of the activity's content frame, and
        // its last loaded URL must end in the privacy fragment.
        WebView page = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("#privacypolicy"));
    }
}
