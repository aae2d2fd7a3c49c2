// Small replacement for the device vendor's SDK, written from the app's calls (stubs/).
package com.jieli.lib.dv.control.player;

/**
 * Also gets the frames of a live stream, on its receiving thread: type 1 = audio (PCM 16-bit mono),
 * 2 = JPEG, 3 = H.264 (Annex B); format 0 = JPEG/PCM, 1 = H.264; timeMs = the device's (or this phone's)
 * time of the frame; ts = its RTP timestamp (90 kHz for video, samples for audio).
 */
public interface IPlayerListener extends OnRealTimeListener {
    void onVideo(int type, int format, byte[] data, long timeMs, long ts);

    void onAudio(int type, int format, byte[] data, long timeMs, long ts);
}
