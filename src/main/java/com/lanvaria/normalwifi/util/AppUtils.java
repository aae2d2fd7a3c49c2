/*
 * Static helpers shared across the app. They build HTTP and RTSP addresses, debounce clicks
 * through one shared timestamp, scale stick values by a speed level, and read and parse the device
 * description. Live resolution levels come from saved preferences combined with the current
 * camera's limits in the application's device settings. The three level tables are indexed alike,
 * so level i means the same size, name and icon in each. The remaining helpers name, list and
 * register local photos and videos, and report storage, screen brightness and locale.
 */
package com.lanvaria.normalwifi.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.bean.DeviceDesc;
import com.lanvaria.normalwifi.bean.DeviceSettingInfo;
import com.lanvaria.normalwifi.bean.FileInfo;
import com.lanvaria.normalwifi.ui.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppUtils {
    private static final String tag = "AppUtils";

    /**
     * Live resolution levels: 0 VGA, 1 HD, 2 FHD; the index is the level.
     */
    private static final int[][] RTS_RESOLUTIONS = {{640, 480}, {1280, 720}, {1920, 1080}};
    /**
     * Entry i is the name of level i in RTS_RESOLUTIONS; the length of this array also caps the
     * level offered in getLiveResolutionLevels.
     */
    private static final String[] RESOLUTION_NAMES = {"640x480", "1280x720", "1920x1080"};
    private static final int[] LEVEL_RES_IDS = {R.mipmap.ic_resolution_vga,
            R.mipmap.ic_resolution_hd, R.mipmap.ic_resolution_fhd};
    /**
     * Used when no level has been saved yet.
     */
    private static final int DEFAULT_LEVEL = 1;

    /**
     * One timestamp for every caller, so a quick click on one button followed by another also
     * counts as fast.
     */
    private static long lastClickTime;

    public static String formatUrl(String ip, int port, String path) {
        if (path == null) path = "";
        return "http://" + ip + ":" + port + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * Rejects a second click within interval ms of the previous one.
     */
    public static boolean isFastDoubleClick(long interval) {
        long time = System.currentTimeMillis();
        // The very first call returns false because the timestamp starts at 0.
        boolean isFast = lastClickTime > 0 && time - lastClickTime < interval;
        // Updated even when the click is rejected, so clicks every 300 ms with an interval of 500
        // keep being rejected.
        lastClickTime = time;
        return isFast;
    }

    public static int getSubtract(int a, int b) {
        return Math.abs(a - b);
    }

    /**
     * Maps a stick value (0..255, 128 centre) to the speed level: level 9 keeps the full throw,
     * lower levels shrink it towards the centre.
     */
    public static byte changeXonSpeedB(int value, double speed) {
        // Example: value 255 at speed 3 gives 128 + round(42.33) = 170, and value 0 gives 128 - 43
        // = 85. At speed 9 the value is unchanged, and above 9 the result is clamped.
        int result = 128 + (int) Math.round((value - 128) * speed / 9.0);
        // Results above 127 become negative Java bytes with the same bit pattern.
        return (byte) Math.max(0, Math.min(255, result));
    }

    /* ---------------- device description ---------------- */

    public static String readTxtFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);
        // The buffer is sized from the file length; a missing file gives length 0 and then fails
        // to open, which ends in the null below.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                // read may return fewer bytes than asked, so it loops; -1 ends early and only the
                // bytes actually read are decoded.
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Dbug.e(tag, "readTxtFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * The description is a JSON object, for example
     * {"firmware_version":"1.0.0","product_type":"dv","protocol_version":"1","device_type":"1",
     * "support_projection":"1","net_mode":1}. support_projection is "1" or true. Missing keys keep
     * the defaults; text that is not JSON gives null.
     */
    public static DeviceDesc parseDeviceDescTxt(String descTxt) {
        try {
            // Text that is not a JSON object throws here and yields null. Missing string keys come
            // back from optString as empty strings, and a missing net_mode as -1.
            JSONObject json = new JSONObject(descTxt);
            DeviceDesc desc = new DeviceDesc();
            desc.setFirmware_version(json.optString("firmware_version"));
            desc.setProduct_type(json.optString("product_type"));
            desc.setProtocol_version(json.optString("protocol_version"));
            desc.setDevice_type(json.optString("device_type"));
            String projection = json.optString("support_projection");
            desc.setSupport_projection("1".equals(projection) || "true".equalsIgnoreCase(projection));
            desc.setNetMode(json.optInt("net_mode", -1));
            return desc;
        } catch (JSONException e) {
            Dbug.e(tag, "parseDeviceDescTxt: " + e.getMessage());
            return null;
        }
    }

    /* ---------------- live stream ---------------- */

    /**
     * The preference key, per device, that asks for the rear camera when the live view opens
     * again.
     */
    public static String getRearCameraKey(Context context) {
        // Built from the application's current device UUID, so each device keeps its own choice.
        return getAutoRearCameraKey(MainApplication.getApplication().getUUID());
    }

    public static String getAutoRearCameraKey(String uuid) {
        // For uuid "abc" the key is "rear_camera_abc".
        return "rear_camera_" + uuid;
    }

    public static String[] getStreamResolutions() {
        // Both this method and getRtspResolutions return the same array object.
        return RESOLUTION_NAMES;
    }

    public static String[] getRtspResolutions() {
        return RESOLUTION_NAMES;
    }

    /**
     * The saved level, lowered to what the current camera offers.
     */
    public static int getStreamResolutionLevel() {
        // Example: saved level 2 on a camera whose live maximum is 1 gives 1. The non-recording
        // maximum is always used here.
        return Math.min(getMaxLevel(currentCamera(), false), PreferencesHelper.getSharedPreferences(
                MainApplication.getApplication()).getInt("stream_resolution_level", DEFAULT_LEVEL));
    }

    public static void saveStreamResolutionLevel(int level) {
        // Stored as given; it is only lowered when read back.
        PreferencesHelper.putIntValue(MainApplication.getApplication(), "stream_resolution_level", level);
    }

    public static int getRtspResolutionLevel() {
        return Math.min(getMaxLevel(currentCamera(), false), PreferencesHelper.getSharedPreferences(
                MainApplication.getApplication()).getInt("rtsp_resolution_level", DEFAULT_LEVEL));
    }

    public static void saveRtspResolutionLevel(int level) {
        PreferencesHelper.putIntValue(MainApplication.getApplication(), "rtsp_resolution_level", level);
    }

    /**
     * The camera's highest live level; while the device records, its recording level.
     */
    private static int getMaxLevel(int cameraType, boolean isRecording) {
        DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
        // Camera type 1 is the rear camera; any other value reads the front limits.
        if (cameraType == 1) {
            return isRecording ? info.getRearRecordLevel() : info.getRearLevel();
        }
        return isRecording ? info.getFrontRecordLevel() : info.getFrontLevel();
    }

    private static int currentCamera() {
        return MainApplication.getApplication().getDeviceSettingInfo().getCameraType();
    }

    /**
     * {width, height} of a level; levels out of range are clamped.
     */
    public static int[] getRtsResolution(int level) {
        level = Math.max(0, Math.min(RTS_RESOLUTIONS.length - 1, level));
        // The clone keeps callers from changing the table. Level 5 is clamped to 2 and gives
        // {1920, 1080}, and -1 gives {640, 480}.
        return RTS_RESOLUTIONS[level].clone();
    }

    /**
     * The level whose width is nearest to the given size.
     */
    public static int adjustRtsResolution(int width, int height) {
        int level = 0;
        for (int i = 1; i < RTS_RESOLUTIONS.length; i++) {
            // Only widths are compared. Strict < keeps the lower level on a tie: width 1000 picks
            // level 1 (280 vs 360 away), while 960 is 320 from both 640 and 1280 and stays at
            // level 0.
            if (getSubtract(RTS_RESOLUTIONS[i][0], width) < getSubtract(RTS_RESOLUTIONS[level][0], width)) {
                level = i;
            }
        }
        return level;
    }

    public static int getLevelResId(int level) {
        level = Math.max(0, Math.min(LEVEL_RES_IDS.length - 1, level));
        return LEVEL_RES_IDS[level];
    }

    /**
     * The levels the live view may switch to, level to icon. Null when there is only one.
     */
    public static Map<Integer, Integer> getLiveResolutionLevels(boolean isRtsp, boolean isRecording, int cameraType) {
        // Capped by the name table as well (at most level 2). If the device allows only level 0,
        // the result is null.
        int maxLevel = Math.min(getMaxLevel(cameraType, isRecording),
                (isRtsp ? getRtspResolutions() : getStreamResolutions()).length - 1);
        if (maxLevel < 1) return null;
        // LinkedHashMap keeps the levels in ascending order for the menu.
        Map<Integer, Integer> levels = new LinkedHashMap<>();
        for (int level = 0; level <= maxLevel; level++) {
            levels.put(level, getLevelResId(level));
        }
        return levels;
    }

    /**
     * 1 H.264, 0 JPEG: the format the device last reported for the current camera.
     */
    public static int getRtsFormat() {
        return VideoUtil.getLiveFormat(currentCamera());
    }

    /**
     * rtsp://<device>:554/<front|rear>?w=<width>&h=<height>, sized by the saved RTSP level.
     */
    public static String getRtspUrl() {
        // The level is clamped by getRtsResolution; Locale.US keeps the digits ASCII in the URL.
        int[] resolution = getRtsResolution(getRtspResolutionLevel());
        String camera = currentCamera() == 1 ? "rear" : "front";
        return String.format(Locale.US, "rtsp://%s:554/%s?w=%d&h=%d",
                ClientManager.getClient().getAddress(), camera, resolution[0], resolution[1]);
    }

    /* ---------------- files ---------------- */

    private static String formatTime(long time, String pattern) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; the
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String getLocalPhotoName() {
        // Time to the millisecond (17 digits), so photos taken within the same second still get
        // distinct names.
        return "IMG_" + formatTime(System.currentTimeMillis(), "yyyyMMddHHmmssSSS") + ".jpg";
    }

    /**
     * type 2 is a recording, others a download.
     */
    public static String createFilenameWithTime(int type, String ext) {
        // Only to the second, so two files of the same type and extension created within one
        // second get the same name.
        return (type == 2 ? "REC_" : "DOWN_") + formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss") + ext;
    }

    public static String getDownloadFilename(FileInfo info) {
        return info.getName();
    }

    public static String checkCameraDir(FileInfo info) {
        // Only the string "1" selects the rear folder; anything else, null included, gives FMedia.
        return "1".equals(info.getCameraType()) ? "RMedia" : "FMedia";
    }

    /**
     * PathUtil.BASE_PATH/appName[/uuid][/dir][/sub], created when missing.
     */
    public static String splicingFilePath(String appName, String uuid, String dir, String sub) {
        StringBuilder path = new StringBuilder(PathUtil.BASE_PATH).append(File.separator).append(appName);
        // Null or empty parts are skipped: uuid "", dir "x", sub null give BASE_PATH/appName/x.
        for (String part : new String[]{uuid, dir, sub}) {
            if (!TextUtils.isEmpty(part)) path.append(File.separator).append(part);
        }
        // The directory is created, if needed, on every call before the path is returned.
        FileUtil.createDir(path.toString());
        return path.toString();
    }

    /**
     * JPEG-compresses the bitmap to dstPath (the full file path).
     */
    public static boolean bitmapToFile(Context context, Bitmap bitmap, String dstPath, String fileName, int quality) {
        if (bitmap == null || TextUtils.isEmpty(dstPath)) return false;
        File file = new File(dstPath);
        // Makes sure the parent directory of the target exists before opening it; fileName is only
        // used in the log.
        FileUtil.checkParentPath(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Returns whatever compress reports; the JPEG quality is 0..100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Dbug.e(tag, "bitmapToFile " + fileName + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Newest first by create time.
     */
    public static void descSortWay(List<FileInfo> list) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                // Compares the text of the create times, which orders fixed-width yyyyMMddHHmmss
                // stamps by time; o2 before o1 makes the order descending.
                return String.valueOf(o2.getCreateTime()).compareTo(String.valueOf(o1.getCreateTime()));
            }
        });
    }

    public static ArrayList<FileInfo> getLocalVideoList(Context context) {
        return listLocalFiles(new File(PathUtil.DCIM_PATH), true, false);
    }

    public static ArrayList<FileInfo> getLocalPictureList(Context context) {
        return listLocalFiles(new File(PathUtil.DCIM_PATH), false, true);
    }

    /**
     * Every photo and video in srcPath/dir.
     */
    public static ArrayList<FileInfo> queryAllLocalFileList(String srcPath, String dir) {
        return listLocalFiles(new File(srcPath, dir), true, true);
    }

    private static ArrayList<FileInfo> listLocalFiles(File dir, boolean videos, boolean pictures) {
        ArrayList<FileInfo> list = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and that gives an empty
        // list.
        if (files == null) return list;
        for (File file : files) {
            // Extensions are matched case-insensitively, so "CLIP.MP4" counts as a video.
            String name = file.getName().toLowerCase(Locale.US);
            boolean isVideo = name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mov");
            boolean isPicture = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            // Subfolders are skipped, and so are files whose kind was not asked for.
            if (!file.isFile() || !(videos && isVideo || pictures && isPicture)) continue;
            FileInfo info = new FileInfo();
            info.setPath(file.getAbsolutePath());
            info.setName(file.getName());
            info.setSource(1);
            info.setVideo(isVideo);
            // Uses the last-modified time, in the same format that descSortWay relies on.
            info.setCreateTime(formatTime(file.lastModified(), "yyyyMMddHHmmss"));
            // Each video is opened to read its length, so listing many videos takes longer.
            if (isVideo) info.setDuration(getVideoDuration(file));
            list.add(info);
        }
        return list;
    }

    /**
     * Seconds, 0 when the platform cannot read the file.
     */
    private static int getVideoDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is in milliseconds and is truncated to whole seconds: 61500 gives 61.
            return TextUtils.isEmpty(duration) ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // release is wrapped because on newer API levels it declares IOException.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static Uri getVideoContentUri(Context context, File file) {
        return getContentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
    }

    public static Uri getImageContentUri(Context context, File file) {
        return getContentUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
    }

    public static Uri getAudioContentUri(Context context, File file) {
        return getContentUri(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file);
    }

    /**
     * The media store row of the file, inserted when there is none yet; null for a missing file.
     */
    private static Uri getContentUri(Context context, Uri baseUri, File file) {
        String path = file.getAbsolutePath();
        // Looks the file up by its DATA path; try-with-resources also copes with a null cursor.
        try (Cursor cursor = context.getContentResolver().query(baseUri,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The row id appended to the collection URI gives the item's content URI.
                return Uri.withAppendedPath(baseUri, String.valueOf(cursor.getLong(0)));
            }
        }
        if (!file.exists()) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // Only the path is inserted; the media store fills in the other columns.
        return context.getContentResolver().insert(baseUri, values);
    }

    /**
     * Folders named "Thumb" below rootPath (where thumbnails are kept per device and camera).
     */
    public static List<String> queryThumbDirPath(String rootPath) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(rootPath).listFiles();
        if (files == null) return paths;
        for (File file : files) {
            if (!file.isDirectory()) continue;
            // A Thumb folder is collected and not searched further; other folders are searched
            // recursively.
            if ("Thumb".equals(file.getName())) {
                paths.add(file.getAbsolutePath());
            } else {
                paths.addAll(queryThumbDirPath(file.getAbsolutePath()));
            }
        }
        return paths;
    }

    public static boolean deleteFile(File file) {
        return FileUtil.deleteFile(file);
    }

    /* ---------------- storage ---------------- */

    public static long getExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Total bytes as block count times block size, in long arithmetic.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Bytes available to the app, which can be less than the free bytes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * "free / total".
     */
    public static String getExternalMemorySize(Context context) {
        // formatFileSize picks the unit and the decimal style from the context's locale.
        return Formatter.formatFileSize(context, getAvailableExternalMemorySize()) + " / "
                + Formatter.formatFileSize(context, getExternalMemorySize());
    }

    /**
     * Bytes as B, KB, MB or GB with two decimals.
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until below 1024 or at TB: 1536 gives "1.50KB" and 1048576 gives
        // "1.00MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Plain bytes have no decimals: 500 gives "500B".
        return unit == 0 ? (long) size + units[0] : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /* ---------------- screen and language ---------------- */

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.625 gives 26.75, truncated to
        // 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 0..255: the window's own brightness once set, else the system's.
     */
    public static int getScreenBrightness(Activity activity) {
        float windowBrightness = activity.getWindow().getAttributes().screenBrightness;
        // A window that never set its own brightness reports a negative value
        // (BRIGHTNESS_OVERRIDE_NONE), which falls through to the system setting.
        if (windowBrightness >= 0) {
            // The window value is 0..1: 0.5 gives 127.
            return (int) (windowBrightness * 255);
        }
        // 128 is used when the system setting cannot be read.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /**
     * Sets this window's brightness, 0..255.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 255 gives full brightness (1.0). Only this window changes; the system setting is left as
        // it was.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static void changeAppLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Only the resources of the given context take the new locale.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static Locale getSysPreferredLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the user's locale list is the preferred one.
            return config.getLocales().get(0);
        }
        return config.locale;
    }
}
