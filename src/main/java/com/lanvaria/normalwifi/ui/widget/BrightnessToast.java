/*
 * Shows a brightness bar in a toast and changes brightness in two ways: show(value) changes the
 * brightness read and set through AppUtils on a 0..255 scale and reuses one toast, while
 * showBrightnessProgress(offset) changes only the activity window's brightness on a 0..100 scale
 * and builds a new toast on each call. Both methods write the same toast and seek bar fields, so
 * show resets the bar's maximum every time.
 */
package com.lanvaria.normalwifi.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.widget.verticalseekbar.VerticalSeekBar;
import com.lanvaria.normalwifi.util.AppUtils;

public class BrightnessToast {

    /**
     * Top of the 0..255 scale used by show and returned by getMaxValue.
     */
    private static final int maxValue = 255;
    private Activity context;
    private VerticalSeekBar sbBrightness;
    private Toast toast;

    public BrightnessToast(@NonNull Activity context) {
        this.context = context;
    }

    /**
     * Example: a reading of 250 with value 10 gives 260, capped at 255 and applied; a reading of 5
     * with value -10 gives -5, so nothing is written and the bar shows 5.
     */
    public void show(int value) {
        int brightness = AppUtils.getScreenBrightness(context);
        if (null == toast) {
            toast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.view_brightness, null);
            sbBrightness = view.findViewById(R.id.view_brightness_seek_progress);
            sbBrightness.setProgress(brightness);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // showBrightnessProgress may have left a bar of 0..100 here.
        sbBrightness.setMax(maxValue);
        brightness += value;
        brightness = (brightness <= maxValue ? brightness : maxValue);
        if (brightness >= 0) {
            sbBrightness.setProgress(brightness);
            AppUtils.setBrightness(context, brightness);
        } else {
            // keep showing the brightness read before the offset was applied
            sbBrightness.setProgress(brightness - value);
        }
        toast.show();
    }

    /**
     * 设置亮度
     *
     * @param offset 变化值
     */
    public void showBrightnessProgress(int offset) {
        Window window = context.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // screenBrightness is 0..1, or -1 when the window follows the system setting, which then
        // gives the start. Example: 0.5 gives 50, offset 10 gives 0.6f.
        int brightness = attributes.screenBrightness < 0
                ? AppUtils.getScreenBrightness(context) * 100 / maxValue
                : (int) (attributes.screenBrightness * 100);
        // A new toast and view are made on each call, replacing whatever show left in the fields.
        toast = new Toast(context);

        View view = LayoutInflater.from(context).inflate(R.layout.view_brightness, null);
        sbBrightness = view.findViewById(R.id.view_brightness_seek_progress);
        sbBrightness.setMax(100);
        sbBrightness.setProgress(brightness);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        brightness += offset;
        // Example: a start of 50 with offset -60 gives -10, so the bar shows 0 and the window
        // brightness becomes 0.0f; a start of 95 with offset 10 is capped at 100, giving 1.0f.
        brightness = (brightness <= 100 ? brightness : 100);
        if (brightness >= 0) {
            sbBrightness.setProgress(brightness);
        } else {
            sbBrightness.setProgress(0);
            brightness = 0;
        }
        attributes.screenBrightness = brightness / 100.0f;
        window.setAttributes(attributes);
        toast.show();

    }

    public static int getMaxValue() {
        return maxValue;
    }
}
