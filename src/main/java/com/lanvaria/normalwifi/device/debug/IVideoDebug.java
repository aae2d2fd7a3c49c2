package com.lanvaria.normalwifi.device.debug;

import android.widget.TableLayout;

import com.jieli.lib.dv.control.player.RealtimeStream;
import com.lanvaria.normalwifi.ui.widget.media.IjkVideoView;

/**
 * The live view's debug HUD (preference debug_settings): what the live stream delivers, shown
 * over the video.
 */
public interface IVideoDebug {
    /** The video view whose HUD table (IjkVideoView.setHudView) is written. */
    void setIjkVideoView(IjkVideoView videoView);

    void show(TableLayout hudView);

    void hide(TableLayout hudView);

    /** True between start and stop. */
    boolean isDebugging();

    void setStream(RealtimeStream stream);

    /** Starts counting the stream's frames and bytes, shown once a second. */
    void start();

    void stop();

    void destroy();
}
