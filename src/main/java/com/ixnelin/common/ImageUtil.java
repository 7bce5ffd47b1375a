/*
 * Draws a watermark bitmap onto a new copy of a source bitmap at its bottom-right corner and
 * leaves the source untouched.
 */
package com.ixnelin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 给图片加水印
 */
public class ImageUtil {

    /**
     * 水印画在右下角，边距单位为 dp
     */
    public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap watermark,
                                                    int paddingRight, int paddingBottom) {
        // The paddings are in dp and are converted to pixels by the density. For example, a
        // padding of 10 at density 3 puts the mark 30 px from the right and bottom edges.
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth() - paddingRight * density,
                src.getHeight() - watermark.getHeight() - paddingBottom * density, null);
        return newBitmap;
    }
}
