/*
 * Plays short sound effects through one shared SoundPool singleton. init builds the pool, loads
 * three raw sounds and stores each returned sample ID under key 1, 2 or 3. play looks a key up and
 * plays that sample once at full volume. init must run before any play, and release nulls both
 * fields, so init must run again before the next play.
 */
package com.lanvaria.normalwifi.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.lanvaria.normalwifi.R;

/**
 * 用法如下:
 * <pre>
 *     SoundPoolHelper.getInstance().init(this);
 *     SoundPoolHelper.getInstance().play();
 *     SoundPoolHelper.getInstance().play(int soundKey);
 *     SoundPoolHelper.getInstance().release();
 * </pre>
 */

public class SoundPoolHelper {
    private SoundPool soundpool;
    private SparseIntArray sparseIntArray;

    private static final SoundPoolHelper ourInstance = new SoundPoolHelper();

    public static SoundPoolHelper getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        sparseIntArray = new SparseIntArray();
        // streamType 声音的类型，此处指定为 AudioManager.STREAM_MUSIC
        soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // SoundPool.load is asynchronous, so the ID is stored at once but the sample may not be
        // ready if play is called immediately.
        int sid_p = soundpool.load(context.getApplicationContext(), R.raw.camera_click, 1);
        int sid_t = soundpool.load(context.getApplicationContext(), R.raw.button_gps, 1);
        int sid_g = soundpool.load(context.getApplicationContext(), R.raw.button46, 1);
        sparseIntArray.put(1, sid_p);
        sparseIntArray.put(2, sid_t);
        sparseIntArray.put(3, sid_g);
    }

    // 播放拍照的声音
    public void play() {
        // params:
        // 第一个参数是声音加载进来返回的 ID
        // 第二个第三个参数代表左右声道的音量
        // 第四个参数是指定声音的优先级
        // 第五个参数是指定声音是否循环播放
        //  第六个参数我们一般设置为设置播放的速率，通常我设置为 1
        soundpool.play(sparseIntArray.get(1), 1, 1, 10, 0, 1);
    }

    public void play(int soundKey) {
        // An unknown key makes SparseIntArray.get return 0, which is not a loaded sample ID, so
        // nothing plays.
        soundpool.play(sparseIntArray.get(soundKey), 1, 1, 10, 0, 1);
    }

    public void release() {
        if (soundpool != null) {
            sparseIntArray.clear();
            sparseIntArray = null;
            soundpool.release();
            soundpool = null;
        }
    }
}
