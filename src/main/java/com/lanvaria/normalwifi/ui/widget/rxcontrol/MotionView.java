/*
 * Turns accelerometer readings into two stick-style channels. startSensor clears the reference and
 * registers for game-rate updates. onSensorChanged remaps the device axes to the current screen
 * rotation, takes the first reading it handles as level, scales the offset from it and sends the
 * result to the callback. finishSensor unregisters and asks the callback to reset, and readings
 * are dropped while the flag is off or no callback is set.
 */
package com.lanvaria.normalwifi.ui.widget.rxcontrol;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.lanvaria.normalwifi.interfaces.MsgCallback;

/**
 * Tilt control: the accelerometer, taken relative to how the phone was held at startSensor(),
 * becomes Channel1 (tilt right = higher) and Channel2 (tilt forward = lower), 0..255 with 128
 * level; about 30 degrees reach the end. Reported as message 131077 with the tilt direction
 * (degreeCurrent, 0..359, 0 = forward) and step (tilted at all) while the flag is set.
 */
public class MotionView extends View implements SensorEventListener {
    private static final int WHAT_MOTION = 131077;
    /**
     * Offset in accelerometer units (m/s²) that gives a full throw: an offset of 5 from the
     * reference moves a channel 127 away from 128.
     */
    private static final float MAX_TILT = 5f;
    private final SensorManager mSensorManager;
    private MsgCallback mMsgCallback;
    private boolean isActive;
    private float[] zero;

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setMsgCallback(MsgCallback callback) {
        mMsgCallback = callback;
    }

    /**
     * Turns the reports on (true) or off.
     */
    public void setGravityFlag(boolean active) {
        isActive = active;
    }

    public void startSensor() {
        // Clearing the reference makes the next handled reading count as level.
        zero = null;
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void finishSensor() {
        mSensorManager.unregisterListener(this);
        if (mMsgCallback != null) mMsgCallback.onReset(Message.obtain());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The reference is only taken past this check. If the flag is off at start, the level
        // position is therefore the one held when reports are first turned on.
        if (!isActive || mMsgCallback == null) return;
        float x, y; // screen axes: x right, y up
        // The rotation is read on every reading, so turning the screen while tilting switches the
        // axis mapping at once.
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            x = -event.values[1];
            y = event.values[0];
        } else if (rotation == Surface.ROTATION_180) {
            x = -event.values[0];
            y = -event.values[1];
        } else if (rotation == Surface.ROTATION_270) {
            x = event.values[1];
            y = -event.values[0];
        } else {
            x = event.values[0];
            y = event.values[1];
        }
        if (zero == null) zero = new float[]{x, y};
        // Example: x 2.5 above the reference gives 128 - 63.5 = 64.5, rounded to 65; an offset
        // beyond ±5 is clamped to 0 or 255.
        int channel1 = clamp(128 - (x - zero[0]) / MAX_TILT * 127);
        int channel2 = clamp(128 + (y - zero[1]) / MAX_TILT * 127);
        // Angle of the channel point around the centre. channel2 at 0 with channel1 at 128 gives
        // atan2(0, 128) = 0, and channel1 at 255 with channel2 at 128 gives 90; negative results
        // are shifted into 0..359 below.
        int degree = (int) Math.round(Math.toDegrees(Math.atan2(channel1 - 128, 128 - channel2)));
        Bundle data = new Bundle();
        data.putInt("Channel1", channel1);
        data.putInt("Channel2", channel2);
        data.putInt("degreeCurrent", (degree + 360) % 360);
        data.putBoolean("step", channel1 != 128 || channel2 != 128);
        Message msg = Message.obtain();
        msg.what = WHAT_MOTION;
        msg.setData(data);
        mMsgCallback.onCallback(msg);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
