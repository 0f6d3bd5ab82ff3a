package com.dorvodex.llonline.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers.
 */
public class ImageTools {

    /**
     * Returns a new bitmap of width x height holding the scaled source; the source is untouched,
     * so the caller may recycle it.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbmp);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
        return newbmp;
    }
}
