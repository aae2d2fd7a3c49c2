package com.lanvaria.normalwifi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.StandInTest;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.ui.dialog.DownloadDialog;
import com.lanvaria.normalwifi.ui.dialog.PasswordConfirmDialog;
import com.lanvaria.normalwifi.ui.dialog.PolicyDialog;
import com.lanvaria.normalwifi.ui.widget.BrightnessToast;
import com.lanvaria.normalwifi.ui.widget.media.GLTextureRenderView;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class DialogTest extends StandInTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment manager
        // accepts dialog transactions.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void policyRowStoresLanguageAndConfirms() {
        // A one-element array lets the anonymous listener record a result that the test reads
        // afterwards.
        final boolean[] confirmed = new boolean[1];
        PolicyDialog dialog = show(PolicyDialog.newInstance(new OnClickStateListener() {
            public void onConfirm() {
                confirmed[0] = true;
            }

            public void onCancel() {
            }
        }));
        RecyclerView rows = dialog.requireView().findViewById(R.id.policy_rv_view);
        // The rows are laid out asynchronously, so the click waits until row 4 has a view holder.
        waitFor(() -> rows.findViewHolderForAdapterPosition(4) != null);
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Clicking row 4 must store "7" under language_code before the dialog is confirmed.
        assertEquals("7", PreferencesHelper.getSharedPreferences(activity).getString("language_code", null));
        dialog.requireView().findViewById(R.id.policy_access).performClick();
        // getDialog returns null once the fragment has torn its dialog down, which marks the
        // dismissal.
        waitFor(() -> dialog.getDialog() == null);
        assertTrue(confirmed[0]);
    }

    @Test
    public void passwordDialogHandsBackTrimmedText() {
        final String[] got = new String[1];
        PasswordConfirmDialog dialog = PasswordConfirmDialog.newInstance();
        dialog.setOnInputCompletionListener(data -> got[0] = data);
        show(dialog);
        ((EditText) dialog.requireView().findViewById(R.id.et_password)).setText("  secret 1 ");
        dialog.requireView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("secret 1", got[0]);
    }

    @Test
    public void downloadsDeviceVideoIntoDcim() throws Exception {
        connect();
        // CommunicationService hands every device notice on to CommandBus
        ClientManager.getClient().registerNotifyListener(CommandBus.getInstance()::notify);
        File video = device.addVideo(0, 2);
        FileInfo info = new FileInfo();
        info.setPath(devicePath(video));
        info.setVideo(true);
        DownloadDialog dialog = show(DownloadDialog.newInstance(info));
        NumberProgressBar bar = dialog.requireView().findViewById(R.id.dialog_download_progress_bar);
        // The dialog closes itself when the transfer ends; progress above 90 shows the bar was
        // driven to near its end rather than closed early.
        waitFor(() -> dialog.getDialog() == null);
        assertTrue(bar.getProgress() > 90);
        // when the recording is complete, the gallery is told of the file
        waitFor(() -> !host.media.inserted.isEmpty());
        // The saved file's location comes from the DATA column of the first row Host's media store
        // received.
        File saved = new File(host.media.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(new File(PathUtil.DCIM_PATH), saved.getParentFile());
        // Comparing decoded first frames checks the content of the copy, not just its name or
        // size.
        assertArrayEquals(firstFrame(video), firstFrame(saved));
    }

    @Test
    public void brightnessToastChangesWindowBrightness() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Starting from 0.5, a step of 20 adds 20/100, giving 0.7.
        lp.screenBrightness = 0.5f;
        activity.getWindow().setAttributes(lp);
        new BrightnessToast(activity).showBrightnessProgress(20);
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // A step of -100 from 0.7 would go below zero and is clamped to 0.
        new BrightnessToast(activity).showBrightnessProgress(-100);
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        lp.screenBrightness = -1f; // follows the system's brightness, 40 of 100
        activity.getWindow().setAttributes(lp);
        // SCREEN_BRIGHTNESS ranges 0 to 255, so 102 is 0.4 and a step of 10 brings it to 0.5.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        new BrightnessToast(activity).showBrightnessProgress(10);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void renderViewTakesNoPhotoBeforeAPlayerIsBound() {
        // No player is bound, so take() has nothing to capture; the test passes if the available,
        // take and destroyed sequence runs without throwing.
        GLTextureRenderView view = new GLTextureRenderView(activity);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        view.take();
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
    }

    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // Commits run later by default; executing them here makes the dialog and its view exist
        // before show returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** The JPEG of an AVI's first video chunk. */
    private static byte[] firstFrame(File avi) throws Exception {
        // ISO-8859-1 maps each byte to one char, so indexes in the string equal byte offsets in
        // the file.
        byte[] b = Files.readAllBytes(avi.toPath());
        String text = new String(b, StandardCharsets.ISO_8859_1);
        // Searching from "movi" skips headers that precede the stream data; the first "00dc" after
        // it is the first video chunk.
        int chunk = text.indexOf("00dc", text.indexOf("movi"));
        assertTrue(chunk > 0);
        // A chunk's little-endian size follows its 4-byte id, and its data starts 8 bytes in: a
        // chunk at 1000 of size 5000 gives bytes 1008 to 6007.
        int size = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(chunk + 4);
        return Arrays.copyOfRange(b, chunk + 8, chunk + 8 + size);
    }
}
