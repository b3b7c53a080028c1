/*
 * Supplies the bitmap drawing to the generic picker.
 */
package com.solsalin.wuyuzhou.xiaodong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/** The picker of pictures, each drawn to fill its step. */
public class BitmapScrollPicker extends ScrollPickerView<Bitmap> {

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawItem(Canvas canvas, Bitmap item, RectF bounds) {
        // A null source rectangle takes the whole bitmap and scales it into bounds, without
        // keeping its aspect ratio.
        canvas.drawBitmap(item, null, bounds, null);
    }
}
