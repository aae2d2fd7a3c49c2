// stubs/: a plain stand-in for the vrlib panorama library's TextImageGenerator (not served by any registry).
package com.martin.ads.vrlib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws a line of text on a coloured background into a bitmap.
 */
public class TextImageGenerator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int padding;
    private int backgroundColor;

    public static TextImageGenerator newInstance() {
        return new TextImageGenerator();
    }

    public TextImageGenerator setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public TextImageGenerator setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextImageGenerator setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public TextImageGenerator setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    public TextImageGenerator setTextSize(float size) {
        paint.setTextSize(size);
        return this;
    }

    /**
     * A bitmap just big enough for the text and the padding around it.
     */
    public Bitmap addTextToImage(String text) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        canvas.drawText(text, padding, padding - metrics.ascent, paint);
        return bitmap;
    }
}
