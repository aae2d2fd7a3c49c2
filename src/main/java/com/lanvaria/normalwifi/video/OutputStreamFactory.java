/*
 * Picks the concrete stream class from a numeric code. One overload maps VideoConfig.format to a
 * recording stream, and the other maps an int type to a photo capture stream. Unknown codes throw
 * Resources.NotFoundException, so neither method returns null.
 */
package com.lanvaria.normalwifi.video;

import android.content.res.Resources;

import com.jieli.lib.dv.control.player.Stream;

public class OutputStreamFactory {

    public static AbsOutputStream createOutputStream(Stream stream, AbsOutputStream.VideoConfig mediaConfig) {
        AbsOutputStream outputStream;
        // Format 1 gives MOV recording and 0 gives AVI; these codes are separate from the frame
        // types passed to write().
        if (1 == mediaConfig.format) {
            outputStream = new MovOutputStream(stream, mediaConfig);
        } else if (0 == mediaConfig.format) {
            outputStream = new AviOutputStream(stream, mediaConfig);
        } else {
            throw new Resources.NotFoundException("Not found format:" + mediaConfig.format);
        }
        return outputStream;

    }

    public static CaptureStream createOutputStream(Stream stream, int type) {
        CaptureStream outputStream;
        // Type 1 selects capture from H.264 frames and 0 selects capture from JPEG frames.
        if (1 == type) {
            outputStream = new H264CaptureStream(stream);
        } else if (0 == type) {
            outputStream = new JpegCaptureStream(stream);
        } else {
            throw new Resources.NotFoundException("Not found format!");
        }
        return outputStream;
    }
}
