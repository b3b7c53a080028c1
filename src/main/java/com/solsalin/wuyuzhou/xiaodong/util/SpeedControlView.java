package com.solsalin.wuyuzhou.xiaodong.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed dial: an arc filled in proportion to the speed (0 .. 39) and the gear text in its
 * middle. The setters may be called from any thread.
 */
public class SpeedControlView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile int speed;
    private volatile String str = "";
    private volatile boolean start;
    private volatile int type;

    public SpeedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        postInvalidate();
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
        postInvalidate();
    }

    /** The arc is drawn once the dial is started. */
    public void setStart(boolean start) {
        this.start = start;
        postInvalidate();
    }

    /** 0 when the gear went up (the arc is green), 3 when it went down (red). */
    public void setType(int type) {
        this.type = type;
    }

    /** Takes the speed of the shown gear from the gear table, and redraws. */
    public void run() {
        setSpeed(Integer.parseInt(SaveData.getString(getContext(), str)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 8);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 135, 270, false, paint);
        if (start) {
            paint.setColor(type == 3 ? Color.RED : Color.rgb(0, 160, 0));
            canvas.drawArc(oval, 135, 270 * speed / 39f, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(r / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(str, cx, cy + r / 6, paint);
    }
}
