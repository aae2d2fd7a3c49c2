package com.lanvaria.normalwifi.data;

import android.graphics.Bitmap;

/**
 * Result of taking a photo from the live stream; the bitmap is its thumbnail.
 */
public interface OnVideoCaptureListener {
    void onCompleted(Bitmap thumbnail);

    void onFailed();
}
