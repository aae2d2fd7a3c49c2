/*
 * Uploads a small text file to the connected device over HTTP and downloads it again through
 * HttpManager. OkHttp delivers each result to the callback, which turns it into "code body" or
 * "failed ..." text on a blocking queue. The test polls that queue with a ten-second limit, so it
 * checks the upload before it starts the download.
 */
package com.lanvaria.normalwifi.util;

import static org.junit.Assert.assertEquals;

import com.lanvaria.normalwifi.StandInTest;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpManagerTest extends StandInTest {
    /**
     * A blocking queue can be read safely here while OkHttp's callbacks add to it from other
     * threads.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final Callback callback = new Callback() {
        public void onFailure(Call call, IOException e) {
            results.add("failed " + e);
        }

        public void onResponse(Call call, Response response) throws IOException {
            // string() reads the whole body and closes it.
            results.add(response.code() + " " + response.body().string());
        }
    };

    @Test
    public void uploadsAndDownloadsFile() throws Exception {
        connect();
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "hello device".getBytes("UTF-8"));
        HttpManager.uploadFile("/notes/note.txt", note.getPath(), callback);
        // poll gives null after ten seconds, which fails the assertion instead of hanging.
        assertEquals("200 OK", results.poll(10, TimeUnit.SECONDS));
        // Fetches the uploaded path from port 8080 of the connected IP.
        HttpManager.downloadFile(AppUtils.formatUrl(ClientManager.getClient().getConnectedIP(), 8080,
                "/notes/note.txt"), callback);
        assertEquals("200 hello device", results.poll(10, TimeUnit.SECONDS));
    }
}
