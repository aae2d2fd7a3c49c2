package com.lanvaria.normalwifi.ui.widget.rxcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanvaria.normalwifi.interfaces.MsgCallback;

/**
 * Two thumb sticks, one in each half. Stick points are channel values 0..255 (x right, y down,
 * centre 128). The direction stick is on the right, on the left in right-hand mode; it springs
 * back to the centre when let go (in motion mode it keeps the tilt's position). The other stick
 * springs back sideways, and up/down too in hold mode. Every change is reported as message 131078
 * with Channel1/Channel2 (direction x, inverted y) and Channel3/Channel4 (other stick x,
 * inverted y; 128 stays 128); hiding the view centres both sticks and calls onReset.
 */
public class ManualView extends View {
    private static final int WHAT_CHANNELS = 131078;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Point leftPoint = new Point(128, 128);
    private final Point rightPoint = new Point(128, 128);
    private final int[] pointerIds = {-1, -1};
    private boolean isRight, isHold, isSingleChannel, isMotionMode;
    private int speed = 2;
    private MsgCallback mMsgCallback;

    public ManualView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRight(boolean right) {
        isRight = right;
        invalidate();
    }

    public boolean isRight() {
        return isRight;
    }

    public void setLeftRudderPoint(Point point) {
        leftPoint.set(point.x, point.y);
        invalidate();
    }

    public void setRightRudderPoint(Point point) {
        rightPoint.set(point.x, point.y);
        invalidate();
    }

    /**
     * Stick gain: speed / 2 channel steps per step of finger travel (2 = the full pad).
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * In single-channel mode the direction stick moves along one axis at a time.
     */
    public void setSingleChannelMode(boolean single) {
        isSingleChannel = single;
    }

    public void setHold(boolean hold) {
        isHold = hold;
    }

    public void setMotionMode(boolean motionMode) {
        isMotionMode = motionMode;
        invalidate();
    }

    /**
     * @return true while a finger holds the direction stick, which then overrides the tilt input
     */
    public boolean getMotionState() {
        return pointerIds[isRight ? 0 : 1] != -1;
    }

    public void setMsgCallback(MsgCallback callback) {
        mMsgCallback = callback;
    }

    private float radius() {
        return Math.min(getWidth() / 4f, getHeight() / 2f) * 0.8f;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        float r = radius();
        for (int pad = 0; pad < 2; pad++) {
            Point p = pad == 0 ? leftPoint : rightPoint;
            float cx = getWidth() * (pad == 0 ? 0.25f : 0.75f), cy = getHeight() / 2f;
            boolean direction = (pad == 0) == isRight;
            mPaint.setColor(direction && isMotionMode ? 0x6633B5E5 : 0x66FFFFFF);
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setColor(direction ? Color.rgb(0x33, 0xB5, 0xE5) : Color.rgb(0xFF, 0x88, 0x00));
            canvas.drawCircle(cx + (p.x - 128) / 128f * r, cy + (p.y - 128) / 128f * r, r / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int pad = event.getX(index) < getWidth() / 2f ? 0 : 1;
                if (pointerIds[pad] == -1) pointerIds[pad] = event.getPointerId(index);
                moveSticks(event);
                break;
            case MotionEvent.ACTION_MOVE:
                moveSticks(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < 2; i++) {
                    if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || pointerIds[i] == event.getPointerId(index)) {
                        pointerIds[i] = -1;
                        release(i);
                    }
                }
                report();
                break;
        }
        return true;
    }

    private void moveSticks(MotionEvent event) {
        float r = radius();
        for (int pad = 0; pad < 2; pad++) {
            int index = pointerIds[pad] == -1 ? -1 : event.findPointerIndex(pointerIds[pad]);
            if (index < 0) continue;
            float dx = (event.getX(index) - getWidth() * (pad == 0 ? 0.25f : 0.75f)) / r * speed / 2f;
            float dy = (event.getY(index) - getHeight() / 2f) / r * speed / 2f;
            if (isSingleChannel && (pad == 0) == isRight) {
                if (Math.abs(dx) > Math.abs(dy)) dy = 0;
                else dx = 0;
            }
            (pad == 0 ? leftPoint : rightPoint).set(toChannel(dx), toChannel(dy));
        }
        report();
    }

    private static int toChannel(float offset) {
        return Math.max(0, Math.min(255, Math.round(128 + offset * 128)));
    }

    private void release(int pad) {
        Point p = pad == 0 ? leftPoint : rightPoint;
        if ((pad == 0) == isRight) {
            if (!isMotionMode) p.set(128, 128);
        } else {
            p.set(128, isHold ? 128 : p.y);
        }
    }

    private void report() {
        invalidate();
        if (mMsgCallback == null) return;
        Point direction = isRight ? leftPoint : rightPoint;
        Point other = isRight ? rightPoint : leftPoint;
        Bundle data = new Bundle();
        data.putInt("Channel1", direction.x);
        data.putInt("Channel2", Math.min(255, 256 - direction.y));
        data.putInt("Channel3", other.x);
        data.putInt("Channel4", Math.min(255, 256 - other.y));
        Message msg = Message.obtain();
        msg.what = WHAT_CHANNELS;
        msg.setData(data);
        mMsgCallback.onCallback(msg);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            leftPoint.set(128, 128);
            rightPoint.set(128, 128);
            pointerIds[0] = pointerIds[1] = -1;
            if (mMsgCallback != null) mMsgCallback.onReset(Message.obtain());
        }
    }
}
