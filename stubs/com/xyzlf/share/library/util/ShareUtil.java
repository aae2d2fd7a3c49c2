// stubs/: stands in for the xyzlf share library's ShareUtil (not served by any registry); written from its callers.
// The sharing is handed on to the system's share sheet (Intent.ACTION_SEND).
package com.xyzlf.share.library.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.xyzlf.share.library.bean.ShareEntity;

import java.io.File;

public class ShareUtil {
    /**
     * Opens the system share sheet for the entity; the result comes back to the activity under
     * requestCode. A shared file goes as a content URI of the app's FileProvider, whose authority
     * must be the package name + ".fileProvider".
     */
    public static void showShareDialog(Activity activity, ShareEntity entity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(entity.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
        }
        if (!TextUtils.isEmpty(entity.getContent())) {
            intent.putExtra(Intent.EXTRA_TEXT, entity.getContent());
        }
        String type = "text/plain";
        if (entity.isShareBigImg() && !TextUtils.isEmpty(entity.getImgUrl())) {
            File file = new File(entity.getImgUrl());
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            type = mime != null ? mime : "*/*";
        }
        intent.setType(type);
        activity.startActivityForResult(Intent.createChooser(intent, entity.getTitle()), requestCode);
    }
}
