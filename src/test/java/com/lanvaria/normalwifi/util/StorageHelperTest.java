/*
 * Tests StorageHelper's move of the app's old folder on shared external storage into the app's own
 * external files folder. setUp builds the old path and initialises the helper, and tearDown
 * destroys it. The listener records start, finish and error events as strings, so a test can
 * compare both their order and their content with one list.
 */
package com.lanvaria.normalwifi.util;

import static com.lanvaria.normalwifi.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanvaria.normalwifi.ui.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric directly rather than through StandInTest, so no device connects; only the
 * static waitFor is borrowed.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {
    private final MainApplication app = MainApplication.getApplication();
    private final List<String> events = new ArrayList<>();
    private final StorageHelper.OnMoveFileListener listener = new StorageHelper.OnMoveFileListener() {
        public void onMoveStart(String origin, String target) {
            events.add("start " + target);
        }

        public void onMoveFinish(String targetPath) {
            events.add("finish " + targetPath);
        }

        public void onMoveError(int errorCode, String errorMsg) {
            events.add("error " + errorCode);
        }
    };
    private File old;

    @Before
    public void setUp() {
        // The old location is a folder named after the app under shared external storage.
        old = new File(Environment.getExternalStorageDirectory(), app.getAppName());
        StorageHelper.init(app);
    }

    @After
    public void tearDown() {
        StorageHelper.getInstance().destroy();
    }

    @Test
    public void movesOldFolderIntoAppFiles() throws Exception {
        File photo = new File(old, "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A file in the old folder must make a move necessary.
        assertTrue(StorageHelper.getInstance().isNeedMoveFiles());
        StorageHelper.getInstance().moveDirectory(listener);
        // The move finishes asynchronously; two events mean both its start and its end have been
        // reported.
        waitFor(() -> events.size() == 2);
        // The target is a folder of the same name under the app's external files folder.
        String target = new File(app.getExternalFilesDir(null), app.getAppName()).getPath();
        assertEquals(Arrays.asList("start " + target, "finish " + target), events);
        // The moved file must keep the three bytes written above, and the old folder must be gone.
        assertEquals(3, new File(target, "DCIM/a.jpg").length());
        assertFalse(old.exists());
    }

    @Test
    public void reportsMissingOldFolder() {
        // No old folder exists in this test, and the list is checked without waiting, so the error
        // must be reported before moveDirectory returns.
        StorageHelper.getInstance().moveDirectory(listener);
        assertEquals(Arrays.asList("error " + StorageHelper.OnMoveFileListener.ERR_SRC_PATH_NOT_EXIST), events);
    }
}
