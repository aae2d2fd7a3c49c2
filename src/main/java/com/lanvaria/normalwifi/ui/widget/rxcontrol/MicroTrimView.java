/*
 * Draws a trim bar with a knob and moves the value one step each time a finger lifts. setPosition
 * clamps the value to 0..255, and the clamped value is then handed to the listener set through
 * onClickEvent. Orientation is chosen from the view's shape on each draw and touch, so the same
 * code serves a wide bar and a tall one.
 */
package com.lanvaria.normalwifi.ui.widget.rxcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Trim bar, 0..255 with 128 in the middle, along its longer side. A tap on the lower half (left,
 * or bottom when upright) takes a step down, on the other half a step up; each step is reported.
 */
public class MicroTrimView extends View {
    /**
     * From 128, sixteen steps down reach 0; going up, the sixteenth step gives 256, which
     * setPosition clamps to 255.
     */
    private static final int STEP = 8;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position = 128;
    private ICallBack mCallBack;

    public interface ICallBack {
        void onClickButton(int position);
    }

    public MicroTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onClickEvent(ICallBack callBack) {
        mCallBack = callBack;
    }

    public void setPosition(int position) {
        this.position = Math.max(0, Math.min(255, position));
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        boolean horizontal = getWidth() >= getHeight();
        float length = horizontal ? getWidth() : getHeight(), thickness = horizontal ? getHeight() : getWidth();
        mPaint.setColor(0x66FFFFFF);
        mPaint.setStrokeWidth(thickness / 4);
        // at maps 0..255 onto the bar's length; when upright it is measured from the bottom, so
        // 255 sits at the top.
        float mid = thickness / 2, at = position / 255f * length;
        if (horizontal) {
            canvas.drawLine(0, mid, length, mid, mPaint);
        } else {
            canvas.drawLine(mid, 0, mid, length, mPaint);
        }
        mPaint.setColor(position == 128 ? Color.GREEN : Color.rgb(0xFF, 0x88, 0x00));
        canvas.drawCircle(horizontal ? at : mid, horizontal ? mid : length - at, thickness / 3, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift acts. Returning true for every event keeps the rest of the gesture coming
        // to this view, and the callback fires even when clamping left the value unchanged at an
        // end.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean up = getWidth() >= getHeight() ? event.getX() > getWidth() / 2f : event.getY() < getHeight() / 2f;
            setPosition(position + (up ? STEP : -STEP));
            if (mCallBack != null) mCallBack.onClickButton(position);
        }
        return true;
    }
}
