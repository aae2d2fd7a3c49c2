package com.lanvaria.normalwifi.util;

import android.content.Context;
import android.os.Build;

import com.lanvaria.normalwifi.ui.MainApplication;

import java.io.File;

/**
 * The app folder is BASE_PATH/<app name>. Below API 29 BASE_PATH is the shared storage root; from
 * API 29 it is the app's external files dir, where StorageHelper moves the old folder. Inside it:
 * DCIM/ (photos and videos taken or downloaded), Cache/image (image disk cache), Txt (flight
 * logs), and <uuid>/<camera dir>/<Download|Record|Thumb> made by AppUtils.splicingFilePath.
 */
public class PathUtil {
    public static String BASE_PATH = IConstant.ROOT_PATH;
    /**
     * Ends with a separator.
     */
    public static String DCIM_PATH;
    public static String CACHE_IMAGE_PATH;
    public static String TXT_PATH;

    public static void initPath(Context context) {
        BASE_PATH = IConstant.ROOT_PATH;
        File filesDir = context.getExternalFilesDir(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && filesDir != null) {
            BASE_PATH = filesDir.getPath();
        }
        String appPath = BASE_PATH + File.separator + MainApplication.getApplication().getAppName();
        DCIM_PATH = appPath + File.separator + "DCIM" + File.separator;
        CACHE_IMAGE_PATH = appPath + File.separator + "Cache" + File.separator + "image";
        TXT_PATH = appPath + File.separator + "Txt";
        FileUtil.createDir(DCIM_PATH);
        FileUtil.createDir(CACHE_IMAGE_PATH);
        FileUtil.createDir(TXT_PATH);
        Dbug.i("PathUtil", "app path : " + appPath);
    }
}
