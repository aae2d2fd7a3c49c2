package com.lanvaria.normalwifi.baidu.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Scales captured frames for the preview thumbnail and the saved photo.
 */
public class BitmapUtil {

    /**
     * Scales the bitmap to exactly width x height.
     */
    public static Bitmap getBitmapSizeByC(Bitmap source, float width, float height) {
        return zoomImg(source, (int) width, (int) height);
    }

    public static Bitmap zoomImg(Bitmap source, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / source.getWidth(), (float) height / source.getHeight());
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Draws the source as the live view shows it, moved by (offsetX, offsetY) view pixels, turned
     * by angle degrees and zoomed by scale about its centre, into a width x height bitmap. A
     * watermark, when given, is drawn over the top left corner.
     */
    public static Bitmap adjustBitmapSizeByC(Bitmap source, int width, int height, float offsetX, float offsetY,
                                             int angle, float scale, Bitmap watermark, boolean filter) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float sx = (float) width / source.getWidth();
        float sy = (float) height / source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        matrix.postRotate(angle, width / 2f, height / 2f);
        matrix.postScale(scale, scale, width / 2f, height / 2f);
        matrix.postTranslate(offsetX * sx, offsetY * sy);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(source, matrix, paint);
        if (watermark != null) {
            canvas.drawBitmap(watermark, 0, 0, paint);
        }
        return result;
    }
}
