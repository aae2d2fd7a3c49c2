/*
 * Shows a centred toast with the seek time, prefixed by an arrow for the direction.
 */
package com.lanvaria.normalwifi.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows the seek target of a swipe: type 4138 is forward, 4139 backward.
 */
public class VideoProgressToast {
    private final Context context;
    private Toast toast;

    public VideoProgressToast(Context context) {
        this.context = context;
    }

    public void show(int type, String duration) {
        String text = (type == 4138 ? ">> " : "<< ") + duration;
        // One toast is kept and only its text is replaced, so quick repeated swipes update the
        // toast already shown.
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
