/*
 * Loads an AVI the `device` holds through the image loader, as a plain file path, and expects a
 * bitmap 640 pixels wide. The listener stores the bitmap in a one-element array so the anonymous
 * class can write it and waitFor can poll it.
 */
package com.lanvaria.normalwifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.view.View;

import com.lanvaria.normalwifi.StandInTest;

import org.junit.Test;
import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.model.UriInfo;

public class LocalLoaderTest extends StandInTest {

    @Test
    public void makesThumbnailFromAvi() throws Exception {
        UriInfo uri = new UriInfo();
        // A file path, so the loader reads the file from local storage.
        uri.setUrl(device.addVideo(0, 2).getPath());
        final Bitmap[] thumb = new Bitmap[1];
        ImageLoader.getInstance().loadImage(uri, new OnLoadingListener() {
            public void onLoadingStarted(UriInfo uriInfo, View view) {
            }

            public void onLoadingFailed(UriInfo uriInfo, View view, String message) {
                fail(message);
            }

            public void onLoadingComplete(UriInfo uriInfo, View view, Bitmap bitmap) {
                thumb[0] = bitmap;
            }
        });
        // Loading completes asynchronously; the wait ends when the callback has stored a bitmap.
        waitFor(() -> thumb[0] != null);
        assertEquals(640, thumb[0].getWidth());
    }
}
