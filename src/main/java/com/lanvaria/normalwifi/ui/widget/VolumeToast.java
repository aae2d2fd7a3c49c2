/*
 * Steps the music stream volume and shows the new level on a vertical seek bar. The bar sits in a
 * custom toast that is inflated on the first call and reused after that.
 */
package com.lanvaria.normalwifi.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.widget.verticalseekbar.VerticalSeekBar;

/**
 * Changes the media volume by a step and shows the new level in a toast.
 */
public class VolumeToast {
    private final Context context;
    private final AudioManager audioManager;
    private Toast toast;
    private VerticalSeekBar sbVolume;

    public VolumeToast(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVol() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void show(int value) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + value;
        // The volume is clamped to 0..max: a current 14, a max of 15 and a value of +3 give 17,
        // which is kept at 15.
        volume = Math.max(0, Math.min(getMaxVol(), volume));
        // Flags 0 keeps the system volume panel from showing; the toast shows the level instead.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        if (toast == null) {
            toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.view_volume, null);
            sbVolume = view.findViewById(R.id.view_volume_seek_progress);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // The maximum is set before the progress, so the progress is not clipped to an older
        // maximum.
        sbVolume.setMax(getMaxVol());
        sbVolume.setProgress(volume);
        toast.show();
    }
}
