/*
 * Draws one fixed-colour ring centred in the view.
 */
package com.solsalin.wuyuzhou.xiaodong.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The ring drawn around the speed dial. */
public class CustomCircleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(30, 90, 160));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke straddles the circle, so its outer edge reaches about 0.974 of the shorter
        // half-side: a 400 by 300 view gives centre 200,150, r 142.5, stroke 7.125.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.95f;
        paint.setStrokeWidth(r / 20);
        canvas.drawCircle(cx, cy, r, paint);
    }
}
