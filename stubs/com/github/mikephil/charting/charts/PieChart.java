// stubs/: stands in for MPAndroidChart's PieChart (not served by any registry); written from its callers.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws its PieData's entries as slices in their colours, clockwise from the rotation angle, each
 * slice's value written on it, and a legend row of colour keys and entry labels underneath. The
 * chart does not rotate or highlight on touch.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private PieData data;
    private float[] extraOffsets = new float[4];
    private boolean drawHole = true;
    private float rotationAngle = 270f;
    private float entryLabelTextSize = 13f;
    private float phase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Extra space (dp) left around the pie.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    /**
     * Touch rotation is not implemented, so neither the fling friction nor the switch has an effect.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /**
     * Where the first slice starts, in degrees clockwise from three o'clock.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Size (dp) of the entry labels on the slices; 0 leaves them off.
     */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /**
     * This chart draws no highlights, so there are none to set or undo.
     */
    public void highlightValues(Object[] highlights) {
    }

    /**
     * Grows the slices from nothing to their full angle over the duration.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry entry : entries) {
            total += entry.getY();
        }
        float legendHeight = drawLegend(canvas, set, entries);
        if (total <= 0) {
            return;
        }
        float left = extraOffsets[0] * density;
        float top = extraOffsets[1] * density;
        float right = getWidth() - extraOffsets[2] * density;
        float bottom = getHeight() - extraOffsets[3] * density - legendHeight;
        float radius = Math.min(right - left, bottom - top) / 2f;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float angle = rotationAngle;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getY() / total * 360f * phase;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);

            double mid = Math.toRadians(angle + sweep / 2f);
            float textRadius = radius * (drawHole ? 0.75f : 0.6f);
            float tx = cx + (float) Math.cos(mid) * textRadius;
            float ty = cy + (float) Math.sin(mid) * textRadius;
            String value = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(entry.getY(), entry, 0, viewPortHandler)
                    : String.valueOf(entry.getY());
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(data.getValueTextSize() * density);
            canvas.drawText(value, tx, ty, paint);
            if (entryLabelTextSize > 0 && entry.getLabel() != null) {
                paint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(entry.getLabel(), tx, ty + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2f, paint);
        }
    }

    /**
     * Draws one row of colour keys and labels at the bottom and returns the height it takes.
     */
    private float drawLegend(Canvas canvas, PieDataSet set, List<PieEntry> entries) {
        float textSize = 11f * density;
        float key = textSize;
        float gap = 6f * density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float rowWidth = 0;
        for (PieEntry entry : entries) {
            rowWidth += key + gap + paint.measureText(entry.getLabel() == null ? "" : entry.getLabel()) + 2 * gap;
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - rowWidth) / 2f;
                break;
            case RIGHT:
                x = getWidth() - rowWidth;
                break;
            default:
                x = 0;
                break;
        }
        float rowHeight = textSize + 2 * gap;
        float baseline = getHeight() - gap;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, baseline - key, x + key, baseline, paint);
            x += key + gap;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + 2 * gap;
        }
        return rowHeight;
    }
}
