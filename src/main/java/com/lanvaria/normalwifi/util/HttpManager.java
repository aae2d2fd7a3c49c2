/*
 * Sends single HTTP downloads and uploads asynchronously, building a new OkHttpClient for each
 * call with a 20 second write timeout, retry on connection failure and body-level logging through
 * HttpLogger. Results reach the caller's Callback on OkHttp's own threads, not the main thread.
 */
package com.lanvaria.normalwifi.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpManager {
    public static void downloadFile(String url, Callback callback) {
        // An empty or null URL returns early, and the callback is never called.
        if (TextUtils.isEmpty(url)) {
            Dbug.e("downloadFile", "url is null");
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // BODY level logs full request and response bodies, but they are only printed while
        // HttpLogger's flag is on.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient().newBuilder()
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(httpLoggingInterceptor)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 上传文件
     */
    public static void uploadFile(String path, String filePath, Callback callback) {
        // Every early return here is silent: missing arguments, a missing or non-regular file, or
        // an empty URL all return without calling the callback.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filePath))
            return;
        File file = new File(filePath);
        if (!file.exists() || !file.isFile())
            return;
        // The target is the device's connected IP on port 8080 with the given path appended by
        // AppUtils.formatUrl.
        String url = AppUtils.formatUrl(ClientManager.getClient().getConnectedIP(), 8080, path);
        if (TextUtils.isEmpty(url))
            return;

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The MIME type comes from the URL's extension, not the file's; a path ending in ".jpg"
        // gives "image/jpeg", and an unknown extension gives a body with no content type.
        String mimeType = getMimeType(url);
        RequestBody body = RequestBody.create(mimeType != null ? MediaType.parse(mimeType) : null, file);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(httpLoggingInterceptor)
                .build();
        client.newCall(request).enqueue(callback);
    }

    private static String getMimeType(String url) {
        String mimeType = null;
        // MimeTypeMap expects a lowercase extension, so "PHOTO.JPG" may give no type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }
}
